// Replacement for xUtils (com.lidroid.xutils), written for this project: the HTTP verbs.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
