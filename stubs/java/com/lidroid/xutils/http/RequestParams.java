// Replacement for xUtils (com.lidroid.xutils), written for this project: query, body and file parameters and headers
// of a request, and their encodings (form, multipart) that HttpUtils sends.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private final Map<String, Object> body = new LinkedHashMap<String, Object>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        query.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        body.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        body.put(name, file);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean hasFiles() {
        return body.values().stream().anyMatch(v -> v instanceof File);
    }

    public String queryString() {
        return encode(query);
    }

    public String formBody() {
        Map<String, Object> texts = new LinkedHashMap<String, Object>(body);
        texts.values().removeIf(v -> v instanceof File);
        return encode(texts);
    }

    public byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> e : body.entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String encode(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
