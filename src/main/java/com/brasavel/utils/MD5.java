package com.brasavel.utils;

/**
 * The MD5 of a password, as the server keeps it.
 */
public class MD5 {

    /** The lowercase hex MD5 of the text. */
    public static String MD5Hash(String text) {
        return CommonUtils.Md5(text);
    }
}
