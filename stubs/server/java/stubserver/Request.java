// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One parsed request: parameters from query string and body (form or multipart), files, headers. */
public class Request {
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    /** Route key: the path without its leading and trailing slashes, e.g. "api/oauth2_login". */
    public final String key;
    /** Server root, e.g. "http://127.0.0.1:8686/". */
    public final String root;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, Upload> files = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    /** Set by the router once the token is checked. */
    public Store.Member member;

    Request(HttpExchange ex, String root) throws IOException {
        this.root = root;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        key = path.replaceAll("^/+|/+$", "");
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = header("Content-Type");
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A header value, "" when absent. */
    public String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v.trim();
    }

    /** A parameter, null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** A non-empty parameter, or a "40000" answer. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw new Reply.Failure(Reply.BAD_REQUEST, "missing parameter " + name);
        return v;
    }

    public long needLong(String name) {
        String v = need(name);
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Reply.Failure(Reply.BAD_REQUEST, "parameter " + name + " is not a number");
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String type) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = null, filename = null, contentType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) files.put(name, new Upload(filename, contentType, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String attr) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) return p.substring(attr.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        for (int i = from; i <= hay.length - needle.length; i++) {
            if (Arrays.equals(hay, i, i + needle.length, needle, 0, needle.length)) return i;
        }
        return -1;
    }
}
