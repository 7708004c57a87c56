/*
 * Encrypts a string with AES in CBC mode without cipher padding, zero-padding the plaintext itself
 * to a whole block. It returns the raw ciphertext bytes, or null if any step throws.
 */
package com.weltatra.android.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    public static byte[] encrypt(String src, String secretKey) {
        byte[] rs = null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = c.getBlockSize();
            byte[] dataBytes = src.getBytes();
            int plaintextLength = dataBytes.length;
            // The length rounds up to the next block; for example, 20 bytes with a 16-byte block
            // become 32, while 32 or 0 stay as they are.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            // A new byte array starts zero-filled, so the bytes after the copied text are the
            // padding.
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            // The key string's bytes are used directly, so they must be 16, 24 or 32 bytes long,
            // or init throws and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec("1236547887654123".getBytes());
            c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            rs = c.doFinal(plaintext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rs;
    }
}
