package com.base.infoc.crypto;

import javax.crypto.SecretKey;

/**
 * A session key and the same key wrapped for the server.
 */
public class KeyMaterial {
    public SecretKey secretKey;
    public byte[] encodedKey;
}
