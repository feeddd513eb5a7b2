/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or ""
 * when the runtime offers no MD5 algorithm.
 */
package com.nordavex.chat.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so the same text hashes the same only
            // under the same charset.
            digest.update(s.getBytes());

            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0..255, so byte -1 gives "ff", and
                // byte 10 gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
