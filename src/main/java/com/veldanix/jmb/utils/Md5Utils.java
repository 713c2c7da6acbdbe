/*
 * Hashes a string with MD5 and renders the digest as lowercase hex, two characters per byte, so
 * every result is 32 characters long.
 */
package com.veldanix.jmb.utils;

import java.security.MessageDigest;

/**
 * Md5算法utils
 *
 */
public class Md5Utils {
    private static final String[] HEX_DIGITS = {"0", "1", "2",
            "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String toHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHex(byte b) {
        // Java bytes are signed; adding 256 maps -1 to 255, giving d1 15 and d2 15, so "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String md5(String origin) throws Exception {
        String resultString = new String(origin);
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, so non-ASCII input can hash differently
        // across devices.
        resultString = toHexString(md.digest(resultString.getBytes()));
        return resultString;
    }
}
