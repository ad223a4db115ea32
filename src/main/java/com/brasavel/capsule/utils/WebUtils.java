package com.brasavel.capsule.utils;

/**
 * The older version's name for the blocking HTTP helper of the main version.
 */
public class WebUtils extends com.brasavel.utils.WebUtils {
}
