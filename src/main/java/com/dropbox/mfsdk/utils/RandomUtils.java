/*
 * Builds random strings of letters and digits, each character drawn on its own by SecureRandom
 * from the 62-character alphabet.
 */
package com.dropbox.mfsdk.utils;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * length random letters and digits.
     */
    public static String randomString(int length) {
        // A length of zero gives an empty string; a negative length makes this constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
