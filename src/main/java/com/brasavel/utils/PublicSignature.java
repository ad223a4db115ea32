package com.brasavel.utils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request: the lowercase hex HMAC-SHA256, keyed with the client secret, of
 * "METHOD&k1=v1&k2=v2..." over the parameters in key order.
 */
public class PublicSignature {

    public static String generate(String method, TreeMap<String, String> params, String secret) throws Exception {
        StringBuilder text = new StringBuilder(method);
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
