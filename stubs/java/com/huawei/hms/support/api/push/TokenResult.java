// Plain stand-in for Huawei HMS (a push service, not rebuilt): the push token asked for.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
