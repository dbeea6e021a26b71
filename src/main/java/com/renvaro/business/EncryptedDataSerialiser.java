/*
 * Saves a string to a file and loads it back. The string is encrypted with the current user's
 * cipher when that user has an encryption key, and kept as plain text otherwise. Both directions
 * look up the current credentials from NewAuthenticator at call time, so a file reads back
 * correctly only under the same key state it was written with. Loading without any credentials
 * throws AuthenticationException unless anonymous tasks are allowed, while saving without
 * credentials simply writes plain text.
 */
package com.renvaro.business;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.common.FileUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class EncryptedDataSerialiser {


    /**
     * Declares every checked exception the decryption path can raise; it adds nothing beyond
     * loadEncryptedData.
     */
    public static String load(File file) throws AuthenticationException,
            EncryptionUnavailableException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {


        return loadEncryptedData(file);
    }

    private static String loadEncryptedData(File file) throws AuthenticationException,
            EncryptionUnavailableException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException
    {

            NewUserCredentials credentials = NewAuthenticator.getInstance()
                    .getCurrentCredentials();
            if (credentials == null) {
                if (NewAuthenticator.getInstance().getAuthenticationConfig()
                        .isAnonymousTasksAllowed()) {
                    return FileUtility.readAllText(file);
                } else {
                    throw new AuthenticationException();
                }
            } else if (!credentials.isEncryptionKeyAvailable()) {
                return FileUtility.readAllText(file);
            } else {
                Cipher cipher = credentials.getDataDecryptor();

                FileInputStream inputStream = new FileInputStream(file);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    // The output buffer is sized for the whole file and at least one block, so any
                    // single update fits; for example, with 16-byte blocks a 5-byte file is
                    // treated as 16 bytes.
                    int fileSize = (int) file.length();
                    if (fileSize < cipher.getBlockSize()) {
                        fileSize = cipher.getBlockSize();
                    }

                    byte[] inputBuffer = new byte[cipher.getBlockSize()];
                    byte[] outputBuffer = new byte[cipher.getOutputSize(fileSize)];

                    int bytesRead;
                    // Feeds the cipher one block-sized read at a time; update may hold back bytes,
                    // which doFinal then emits along with the final block.
                    while ((bytesRead = inputStream.read(inputBuffer)) != -1) {
                        int bytesWritten = cipher.update(inputBuffer, 0, bytesRead,
                                outputBuffer);
                        outputStream.write(outputBuffer, 0, bytesWritten);
                    }

                    outputStream.write(cipher.doFinal());

                    byte[] encoded = outputStream.toByteArray();
                    return new String(encoded, "UTF-8");
                } finally {
                    // Only the file stream needs closing; the byte array stream holds no resource.
                    inputStream.close();
                }
            }

    }

    public static void save(String data, File file) {
        try {
            NewUserCredentials newUserCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

            if (newUserCredentials != null && newUserCredentials.isEncryptionKeyAvailable()) {
                Cipher encryptor = newUserCredentials.getDataEncryptor();

                byte[] encoded = data.getBytes("UTF-8");
                // The whole payload is encrypted in one doFinal call, so the file holds exactly
                // the cipher output.
                byte[] encrypted = encryptor.doFinal(encoded);

                if (!file.exists()) {
                    file.createNewFile();
                }
                FileUtility.writeAllBytes(file, encrypted);
            } else {
                FileUtility.writeAllText(file, data);
            }

        } catch (Throwable throwable) {
            // Any failure, checked or not, propagates unchanged through sneakyThrow, so save
            // declares no exceptions; the throw keyword only satisfies the compiler, since
            // sneakyThrow never returns.
            throw EncryptedDataSerialiser.<RuntimeException>sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
