/*
 * Hex-encodes MD5 digests and decodes Base64 strings. md5Hex feeds bytes into one shared
 * MessageDigest created in the static initializer and finishes the digest. It then turns the 16
 * digest bytes into 32 lowercase hex characters through toHex, toHexRange and appendHexByte.
 */
package com.dralerio.base.support;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    protected static MessageDigest md5Digest;
    protected static MessageDigest spareDigest;

    protected static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    static
    {
        try
        {
            md5Digest = MessageDigest.getInstance("MD5");

            spareDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            System.err.println(HashUtils.class.getName() + "failure");
            e.printStackTrace();
        }
    }


    public static synchronized String md5Hex(byte[] bytes)
    {
        // The method is synchronized because md5Digest is shared static state; digest() also
        // resets it for the next call.
        md5Digest.update(bytes);

        byte[] digest = md5Digest.digest();

        return toHex(digest);
    }

    private static String toHex(byte[] bytes)
    {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int offset, int length)
    {
        // Each byte becomes two characters, so 2 * length is the exact final size.
        StringBuffer sb = new StringBuffer(2 * length);

        for (int index = offset, end = offset + length; index < end; index++)
            appendHexByte(bytes[index], sb);

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb)
    {
        // Masking with 0xf0 before shifting stops a negative byte from sign-extending: (byte) 0xA7
        // gives high index 10 ('a') and low index 7, so the output is "a7".
        char highNibble = HEX_DIGITS[(b & 0xf0) >> 4];

        char lowNibble = HEX_DIGITS[b & 0x0f];

        sb.append(highNibble).append(lowNibble);
    }

    /**
     * 解码Base64格式的字符串
     *
     * @param encoderStr
     *          Base64编码的字符串
     *
     * @return 解码后的字符串
     */
    public static String base64Decode(String encoderStr) {
        // A null encoderStr throws at getBytes, and the decoded bytes are turned into text with
        // the platform default charset.
        byte[] dataBytes = Base64.decode(encoderStr.getBytes(), Base64.DEFAULT);
        return new String(dataBytes);
    }

}
