package com.renvaro.business;

import java.security.GeneralSecurityException;

/**
 * Thrown when data must be encrypted or decrypted but the credentials hold no data key.
 */
public class EncryptionUnavailableException extends GeneralSecurityException {
    private static final long serialVersionUID = 1L;

    public EncryptionUnavailableException(String message) {
        super(message);
    }
}
