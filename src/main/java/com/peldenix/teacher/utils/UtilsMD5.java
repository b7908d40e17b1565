/*
 * Computes MD5 digests as lowercase hex strings for a string, a single file, or every file in a
 * directory. fromString hashes the string's bytes in the given charset, and fromFile streams a
 * file through the digest in 1024-byte chunks. dirToMD5 walks a directory and calls fromFile for
 * each non-directory entry, recursing into subdirectories only when asked. The class holds no
 * state and has a private constructor.
 */
package com.peldenix.teacher.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class UtilsMD5 {

    private static final String MD5 = "MD5";

    private UtilsMD5() {
    }

    /**
     * 返回字符串的MD5值
     */
    public static String fromString(String content, String charset)
            throws Exception {

        if (content == null || charset == null) {
            throw new IllegalArgumentException("content may not be null");
        }

        MessageDigest md = MessageDigest.getInstance(MD5);
        byte[] digest = md.digest(content.getBytes(charset));

        StringBuilder hash = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xFF turns the signed byte into 0 to 255. Values below 0x10 give a
            // single digit from toHexString, so a "0" is prepended. For example, 0x0A becomes
            // "0a", which keeps the 16-byte digest at 32 characters.
            if ((b & 0xFF) < 0x10) {
                hash.append("0");
            }
            hash.append(Integer.toHexString(b & 0xFF));
        }
        return hash.toString();
    }

    /**
     * 返回文件的MD5值
     */
    public static String fromFile(String file)
            throws Exception {

        if (file == null) {
            throw new IllegalArgumentException("content may not be null");
        }

        String md5 = null;
        FileInputStream fis = null;
        try {
            File f = new File(file);
            if (f.exists() && f.isFile()) {

                byte[] buffer = new byte[1024];
                int length;
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(f);

                while ((length = fis.read(buffer)) != -1) {
                    md5Digest.update(buffer, 0, length);
                }
                BigInteger bigInt = new BigInteger(1, md5Digest.digest());
                // The signum of 1 makes the digest an unsigned number, and "%032x" pads it to 32
                // hex digits. Without that padding, leading zero bytes would be lost from the
                // numeric form.
                md5 = String.format("%032x", bigInt);
            } else {
                throw new IllegalArgumentException("file not found");
            }
        } catch (Exception e) {
            throw e;
        } finally {

            if (fis != null) {
                fis.close();
            }
        }
        return md5;
    }

    /**
     * 文件夹中所有文件的MD5值
     */
    public static HashMap<String, String> dirToMD5(String dir, boolean isContainSubDir) throws Exception {

        File f2 = new File(dir);
        if (!f2.exists() || !f2.isDirectory()) {
            throw new IllegalArgumentException("file not found");
        }

        HashMap<String, String> md5Map = new HashMap<String, String>();
        File[] fileArray = f2.listFiles();
        for (File f : fileArray) {
            if (f.isDirectory() && isContainSubDir) {
                // Keys are absolute paths, so entries merged from subdirectories stay distinct
                // from this level's entries. When isContainSubDir is false, directories match
                // neither branch and are skipped.
                md5Map.putAll(dirToMD5(f.getAbsolutePath(), isContainSubDir));
            } else if (!f.isDirectory()) {
                String md5String = fromFile(f.getAbsolutePath());
                if (md5String != null) {
                    md5Map.put(f.getAbsolutePath(), md5String);
                }
            }
        }
        return md5Map;
    }

}
