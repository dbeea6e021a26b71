package com.renvaro.business.auth;

import com.renvaro.common.ByteArrayStringConverter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user's data key encrypts the task, event and message files (AES). The data key itself is
 * kept in the account, encrypted with a key derived from the user's password.
 */
public final class EncryptionUtils {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int AES_BLOCK_SIZE = 16;

    /**
     * The accounts hold no salt of their own, so the same password always gives the same key.
     */
    private static final byte[] PASSWORD_KEY_SALT = "com.renvaro.UserCredentials".getBytes(StandardCharsets.UTF_8);
    private static final int PASSWORD_KEY_ITERATIONS = 10000;
    private static final int PASSWORD_KEY_LENGTH_BITS = 256;

    private EncryptionUtils() {
    }

    /**
     * Creates an AES cipher for the key. The files carry no IV, so it is taken from the key.
     *
     * @param key The AES key (16, 24 or 32 bytes)
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     */
    public static Cipher createCipher(byte[] key, int mode) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, AES_BLOCK_SIZE)));
        return cipher;
    }

    /**
     * Encrypts the data key with the key derived from the password.
     */
    public static byte[] encryptKey(byte[] passwordDerivedKey, byte[] dataKey) throws GeneralSecurityException {
        return createCipher(passwordDerivedKey, Cipher.ENCRYPT_MODE).doFinal(dataKey);
    }

    /**
     * Encrypts the data key with the key derived from the password, as the string that the
     * account stores.
     */
    public static String encryptKeyToString(String hashAlgorithm, String password, byte[] dataKey)
            throws GeneralSecurityException {
        return ByteArrayStringConverter.toString(encryptKey(getKeyFromPassword(hashAlgorithm, password), dataKey));
    }

    /**
     * Derives an AES key from the password (PBKDF2 with the HMAC of the given hash algorithm,
     * e.g. "SHA-1" or "SHA-256").
     *
     * @return The key, or null when there is no password
     */
    public static byte[] getKeyFromPassword(String hashAlgorithm, String password) throws GeneralSecurityException {
        if (password == null) {
            return null;
        }
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hashAlgorithm.replace("-", ""));
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), PASSWORD_KEY_SALT, PASSWORD_KEY_ITERATIONS,
                PASSWORD_KEY_LENGTH_BITS);
        try {
            return factory.generateSecret(spec).getEncoded();
        } finally {
            spec.clearPassword();
        }
    }
}
