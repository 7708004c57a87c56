/*
 * XORs strings with a keystream built from a static key in the manner of RC4, and setKey replaces
 * the key for all later calls. encrypt XORs and then hex-encodes the bytes of the result, while
 * decrypt hex-decodes and XORs again, since XOR with the same keystream undoes itself. The
 * keystream is rebuilt from the key on every call, so each string uses the stream from its start.
 */
package com.weltatra.android.sdk.util;

public class Rc4Crypto {
    /**
     * Used until setKey is called; an empty key would make the modulo below divide by zero.
     */
    private static String key = "tandy_fw_20120309172733";

    public static void setKey(String key) {
        Rc4Crypto.key = key;
    }

    public static String encrypt(String sourceString) {
        return toHex(rc4(sourceString));
    }

    public static String decrypt(String sourceString) {
        return rc4(fromHex(sourceString));
    }

    private static String rc4(String inputString) {
        String key = Rc4Crypto.key;

        int[] iS = new int[256];
        byte[] iK = new byte[256];

        for (int i = 0; i < 256; i++) {
            iS[i] = i;
        }

        for (int i = 0; i < 256; i++) {
            // Key characters repeat cyclically to fill 256 slots and are cut to their low byte.
            iK[i] = (byte) key.charAt(i % key.length());
        }

        int j = 0;
        for (int i = 0; i < 255; i++) {
            j = (j + iS[i] + iK[i]) % 256;

            int temp = iS[i];
            iS[i] = iS[j];
            iS[j] = temp;
        }

        int i = 0;
        j = 0;
        char[] iInputChar = inputString.toCharArray();
        char[] iOutputChar = new char[iInputChar.length];
        // Each input character is XORed with one keystream value, so the output has the same
        // length and characters above 0xFF keep their high byte.
        for (int x = 0; x < iInputChar.length; x++) {
            i = (i + 1) % 256;
            j = (j + iS[i]) % 256;

            int temp = iS[i];
            iS[i] = iS[j];
            iS[j] = temp;

            int t = (iS[i] + (iS[j] % 256)) % 256;
            int iY = iS[t];

            char iCY = (char) iY;
            iOutputChar[x] = (char) (iInputChar[x] ^ iCY);
        }

        return new String(iOutputChar);
    }

    private static String toHex(String input) {
        char[] HEX = "0123456789ABCDEF".toCharArray();

        StringBuffer result = new StringBuffer("");
        // The string's bytes in the platform default charset are encoded, not its chars, so
        // decrypt depends on that charset giving the same characters back; for example, byte 0x3C
        // becomes "3C".
        byte[] bytes = input.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            result.append(HEX[(bytes[i] & 0xf0) >> 4]);
            result.append(HEX[(bytes[i] & 0x0f)]);
        }
        return result.toString();
    }

    private static String fromHex(String input) {
        final String HEX = "0123456789ABCDEF";

        char[] chars = input.toCharArray();
        // Two hex characters make one byte, such as "3C" giving 3 * 16 + 12 = 60; only uppercase
        // digits are recognized, and an odd last character is ignored.
        byte[] bytes = new byte[input.length()/2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((HEX.indexOf(chars[2 * i]) * 16 + HEX
                    .indexOf(chars[2 * i + 1])) & 0xff);
        }

        return new String(bytes);
    }
}
