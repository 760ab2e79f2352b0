package com.base.infoc.crypto;

import java.security.SecureRandom;

/**
 * The keys for encrypted records. The app holds no server key, so the manager keeps its init
 * error and an encrypted record is dropped.
 */
public class KeyManager {
    public Exception initError = new IllegalStateException("no server key");
    public KeyProvider keyProvider;
    public final SecureRandom random = new SecureRandom();

    public interface KeyProvider {
        KeyMaterial getKeyMaterial() throws Exception;
    }

    public static final class Holder {
        private static final KeyManager INSTANCE = new KeyManager();

        public static KeyManager getInstance() {
            return INSTANCE;
        }
    }
}
