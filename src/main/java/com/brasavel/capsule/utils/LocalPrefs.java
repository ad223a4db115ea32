package com.brasavel.capsule.utils;

/**
 * Fixed settings of the older version.
 */
public class LocalPrefs {
    /** The key the Baidu place-suggestion service is asked with. */
    public static final String BAIDU_AK = "capsule-android";
}
