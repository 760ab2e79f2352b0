package com.base.infoc.base;

import android.content.Context;

import com.base.infoc.model.EventInfo;
import com.base.infoc.util.LogUtil;
import com.base.infoc.util.StringKeyMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the event table, kfmt.dat: a table a line, "name id field:type ...", with types string,
 * int and long; blank lines and lines starting with # are skipped. Without a stream it opens the
 * asset. {@link #result} stays null when the table can't be read.
 */
public class DatLoader {
    public StringKeyMap<String, EventInfo> result;

    public DatLoader(Context context, InputStream stream) {
        InputStream in = stream;
        try {
            if (in == null) {
                in = context.getAssets().open("kfmt.dat");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringKeyMap<String, EventInfo> tables = new StringKeyMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || parts[0].startsWith("#")) {
                    continue;
                }
                EventInfo event = new EventInfo();
                event.eventName = parts[0];
                event.id = Integer.parseInt(parts[1]);
                for (int i = 2; i < parts.length; i++) {
                    String[] field = parts[i].split(":");
                    event.fields.add(field[0]);
                    event.types.add(field[1]);
                }
                tables.put(event.eventName, event);
            }
            result = tables;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
