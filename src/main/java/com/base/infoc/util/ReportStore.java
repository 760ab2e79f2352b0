package com.base.infoc.util;

import android.content.Context;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Encoded packets that wait for an upload, one file a kind ("urgent", "batch", "encrypt") under
 * the app's files. A load takes out all that is stored for the kind.
 */
public final class ReportStore {
    /** What each loaded block was loaded from, so that a failed upload goes back there. */
    private static final Map<byte[], String> loadedKinds = new WeakHashMap<>();

    public static synchronized void save(Context context, String kind, String tableName, byte[] data) {
        if (context == null || data == null || data.length == 0) {
            return;
        }
        File file = file(context, kind);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(data);
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            close(out);
        }
    }

    public static synchronized byte[] load(Context context, String kind) {
        if (context == null) {
            return null;
        }
        File file = file(context, kind);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            byte[] data = new byte[(int) file.length()];
            in = new FileInputStream(file);
            new DataInputStream(in).readFully(data);
            file.delete();
            loadedKinds.put(data, kind);
            return data;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /** Stores a loaded block again under the kind it was loaded from. */
    public static synchronized void restore(Context context, byte[] data) {
        String kind = loadedKinds.get(data);
        save(context, kind == null ? "urgent" : kind, null, data);
    }

    private static void close(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    private static File file(Context context, String kind) {
        return new File(new File(context.getFilesDir(), "infoc"), kind);
    }
}
