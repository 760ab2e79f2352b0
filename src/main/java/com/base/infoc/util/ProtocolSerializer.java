package com.base.infoc.util;

import android.content.ContentValues;

import com.base.infoc.model.EventInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A record is the table's id (short) and then its fields in the table's order: a string as a
 * short length and its UTF-8 bytes, an int in 4 bytes, a long in 8. A missing value is empty or
 * 0; a value that is not a number where the table wants one drops the record (null).
 */
public final class ProtocolSerializer {

    public static void writeString(ByteArrayOutputStream out, String value) throws IOException {
        byte[] bytes = value == null ? new byte[0] : value.getBytes("UTF-8");
        out.write(ByteEncoder.encode((short) bytes.length));
        out.write(bytes);
    }

    public static byte[] serialize(EventInfo event, ContentValues values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteEncoder.encode((short) event.id));
        for (int i = 0; i < event.fields.size(); i++) {
            String name = event.fields.get(i);
            String type = event.types.get(i);
            if ("string".equals(type)) {
                writeString(out, values.getAsString(name));
                continue;
            }
            Long number = values.get(name) == null ? Long.valueOf(0) : values.getAsLong(name);
            if (number == null) {
                LogUtil.error(event.eventName + "." + name + " is not a number");
                return null;
            }
            out.write("int".equals(type) ? ByteEncoder.encode(number.intValue()) : ByteEncoder.encode(number.longValue()));
        }
        return out.toByteArray();
    }

    /** The common part when kfmt.dat has no table for it: empty. */
    public static byte[] serializeCommonFields() {
        return new byte[0];
    }
}
