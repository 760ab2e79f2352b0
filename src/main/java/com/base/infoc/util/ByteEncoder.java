/*
 * Turns primitive values into byte arrays, lowest byte first.
 */
package com.base.infoc.util;

/**
 * Fixed-width values, little-endian.
 */
public final class ByteEncoder {

    public static byte[] encode(byte value) {
        return new byte[]{value};
    }

    public static byte[] encode(short value) {
        // For example, 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] encode(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] encode(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i holds bits 8i to 8i+7, and the cast keeps only those low eight bits.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
