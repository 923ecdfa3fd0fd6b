/*
 * Computes a lowercase hex SHA-1 digest of a string after replacing its slashes with underscores.
 */
package net.r401.mediawiki.browser.database;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String sha1Hex(String text) {
        // As a result, "a/b" and "a_b" hash the same.
        text = text.replaceAll("/", "_");
        // Returned unchanged if the SHA algorithm is unavailable.
        String sha1 = "NO_VALUE";
        MessageDigest hashEngine = null;
        try {
            hashEngine = MessageDigest.getInstance("SHA");
            hashEngine.update(text.getBytes());
            sha1 = toHex(hashEngine.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return sha1;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Values below 0x10 get a leading zero so that each byte gives two digits: 0x0a
            // becomes "0a", and a SHA-1 digest gives 40 characters.
            if ((aByte & 0xff) < 0x10) {
                sb.append("0");
                sb.append(Integer.toHexString(aByte & 0xff));
            } else {
                sb.append(Integer.toHexString(aByte & 0xff));
            }
        }
        return sb.toString();
    }
}
