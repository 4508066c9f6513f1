/*
 * Streams the file through the digest, then turns the 16 digest bytes into two hex digits each.
 * checkMD5 compares that result with the expected text without regard to case.
 */
package net.elvotro.jinjin.xcop.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as 32 lower-case hex digits, as the camera reports it.
 */
public class Md5CheckSum {

    /**
     * Returns null when the file cannot be read.
     */
    public static String calculateMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Reads in 8 KB chunks, so even a large file never has to fit in memory.
                while ((read = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                // The finally closes the stream even when a read fails.
                is.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask turns a signed byte into 0..255, so -1 prints "ff" instead of a
                // sign-extended value. %02x pads 0x0a to "0a", so 16 bytes always give 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * False for an empty md5 or a file that cannot be read.
     */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || md5.isEmpty() || file == null) {
            return false;
        }
        String calculated = calculateMD5(file);
        // equalsIgnoreCase lets an upper-case expected value match the lower-case result.
        return calculated != null && calculated.equalsIgnoreCase(md5);
    }
}
