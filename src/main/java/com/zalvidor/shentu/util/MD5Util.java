/*
 * Hashing helpers: one hex formatter is shared by the MD5 of a string.
 */
package com.zalvidor.shentu.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    // UTF-8 字符串的 MD5，小写十六进制
    public static String getStrMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform; rethrowing unchecked spares callers a throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff turns the signed byte into 0..255, so -1 prints "ff"; %02x pads 10 to
            // "0a", two characters per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
