package com.oplus.nearx.track.internal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** lowercase hex MD5 of the UTF-8 bytes of source ("" for null) */
    public static String getMD5String(String source) {
        if (source == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                chars[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                chars[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            return "";
        }
    }
}
