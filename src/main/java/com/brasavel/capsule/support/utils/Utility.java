package com.brasavel.capsule.support.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for building request addresses.
 */
public class Utility {

    /** The query string of the parameters, "?k=v&k2=v2" (URL-encoded), "" when there are none. */
    public static String encodeUrl(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : param.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sb.length() == 0 ? '?' : '&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
