/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB blocks, so a large file
 * needs no more memory than the buffer.
 */
package com.wellatro.huasheng.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File checksums.
 */
public class Md5Hash {

    /**
     * @return the file's MD5 as 32 lower-case hex digits, or null when it can't be read
     */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // BigInteger with signum 1 reads the digest as a positive number. %032x pads with
            // leading zeros, because a digest starting with a zero byte would otherwise print
            // fewer than 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
