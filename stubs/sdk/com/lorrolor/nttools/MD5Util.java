// Stand-in for the maker's SDK (com.lorrolor.nttools): lower-case hex MD5.
package com.lorrolor.nttools;

import java.security.MessageDigest;

public class MD5Util {
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
