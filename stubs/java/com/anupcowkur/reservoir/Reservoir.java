// Replacement for Reservoir (com.anupcowkur.reservoir), written for this project: a key-value store keeping each
// object as Gson JSON in a file under the app's cache folder; async calls answer on the main looper.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Reservoir {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Gson GSON = new Gson();
    private static File dir;

    public static synchronized void init(Context context, long maxSize) throws IOException {
        dir = new File(context.getCacheDir(), "Reservoir");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    private static File file(String key) throws IOException {
        if (dir == null) {
            throw new IllegalStateException("Reservoir.init was not called");
        }
        dir.mkdirs();
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static synchronized boolean contains(String key) throws IOException {
        return file(key).exists();
    }

    public static synchronized void put(String key, Object object) throws IOException {
        Files.write(file(key).toPath(), GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized <T> T get(String key, Type typeOfT) throws IOException {
        File f = file(key);
        if (!f.exists()) {
            throw new IOException("Object with key " + key + " not found");
        }
        return GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), typeOfT);
    }

    public static synchronized void delete(String key) throws IOException {
        file(key).delete();
    }

    public static void putAsync(final String key, final Object object, final ReservoirPutCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                put(key, object);
                main(callback::onSuccess);
            } catch (Exception e) {
                main(() -> callback.onFailure(e));
            }
        });
    }

    public static <T> void getAsync(final String key, final Type typeOfT, final ReservoirGetCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                T value = get(key, typeOfT);
                main(() -> callback.onSuccess(value));
            } catch (Exception e) {
                main(() -> callback.onFailure(e));
            }
        });
    }

    public static void deleteAsync(final String key, final ReservoirDeleteCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                delete(key);
                main(callback::onSuccess);
            } catch (Exception e) {
                main(() -> callback.onFailure(e));
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
