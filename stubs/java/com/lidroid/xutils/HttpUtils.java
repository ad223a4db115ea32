// Replacement for xUtils (com.lidroid.xutils), written for this project: real HTTP through HttpURLConnection on a
// background thread, answering on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<Future<?>> RUNNING = ConcurrentHashMap.newKeySet();
    private int timeout = 15000;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * For the host (a test): whether a request still runs. A request that has ended has posted its answer to the
     * main looper.
     */
    public static boolean busy() {
        return !RUNNING.isEmpty();
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        return start(callBack, handler -> {
            HttpURLConnection conn = open(method, url, params);
            byte[] data = readAll(conn.getInputStream());
            @SuppressWarnings("unchecked")
            T text = (T) new String(data, "UTF-8");
            return new ResponseInfo<T>(text, conn.getResponseCode());
        });
    }

    public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callBack) {
        return start(callBack, handler -> {
            HttpURLConnection conn = open(HttpMethod.GET, url, null);
            long total = conn.getContentLengthLong();
            File file = new File(target);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long current = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    current += n;
                    final long done = current;
                    post(handler, () -> callBack.onLoading(total, done, false));
                }
            }
            return new ResponseInfo<File>(file, conn.getResponseCode());
        });
    }

    private interface Work<T> {
        ResponseInfo<T> run(HttpHandler<T> handler) throws Exception;
    }

    private <T> HttpHandler<T> start(final RequestCallBack<T> callBack, final Work<T> work) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        post(handler, callBack::onStart);
        FutureTask<Void> running = new FutureTask<Void>(() -> {
            try {
                final ResponseInfo<T> info = work.run(handler);
                post(handler, () -> callBack.onSuccess(info));
            } catch (final Exception e) {
                post(handler, () -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
            }
        }, null) {
            @Override
            protected void done() {
                RUNNING.remove(this);
            }
        };
        RUNNING.add(running);
        handler.attach(running);
        EXECUTOR.execute(running);
        return handler;
    }

    private static void post(final HttpHandler<?> handler, final Runnable r) {
        MAIN.post(() -> {
            if (!handler.isCancelled()) {
                r.run();
            }
        });
    }

    private HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws Exception {
        if (params == null) {
            params = new RequestParams();
        }
        StringBuilder full = new StringBuilder(url);
        String query = params.queryString();
        if (method == HttpMethod.GET) {
            String body = params.formBody();
            query = query.isEmpty() ? body : body.isEmpty() ? query : query + "&" + body;
        }
        if (!query.isEmpty()) {
            full.append(url.contains("?") ? '&' : '?').append(query);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        for (java.util.Map.Entry<String, String> h : params.getHeaders().entrySet()) {
            if (h.getValue() != null) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (method != HttpMethod.GET) {
            conn.setDoOutput(true);
            byte[] body;
            if (params.hasFiles()) {
                String boundary = "----xutils" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = params.multipartBody(boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                body = params.formBody().getBytes("UTF-8");
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        if (conn.getResponseCode() >= 400) {
            throw new HttpException(conn.getResponseCode(), conn.getResponseMessage());
        }
        return conn;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
