package com.brasavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.util.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads pictures (URLs or file paths) with Glide.
 */
public class GlideUtil {

    public interface OnDownloadListener {
        void onDownloadComplete(String path);
    }

    public static void showImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /** defRes shows while loading and when the load fails. */
    public static void showImage(Context context, String url, ImageView view, int defRes) {
        Glide.with(context).load(url).placeholder(defRes).error(defRes).into(view);
    }

    public static void showImage(Context context, String url, ImageView view, Drawable def) {
        Glide.with(context).load(url).placeholder(def).error(def).into(view);
    }

    /** The bitmap goes to target; on failure the view shows errorRes. */
    public static void loadImageAsBitmap(Context context, String url, final ImageView view, final int errorRes,
                                         final SimpleTarget<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                target.onResourceReady(resource, glideAnimation);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                view.setImageResource(errorRes);
                target.onLoadFailed(e, errorDrawable);
            }
        });
    }

    /** Saves the picture as <fileId>.jpg in the public pictures folder. */
    public static void downloadImage(Context context, final String fileId, String url,
                                     final OnDownloadListener listener) {
        Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                File out = new File(dir, fileId + ".jpg");
                InputStream in = null;
                OutputStream os = null;
                try {
                    in = new FileInputStream(resource);
                    os = new FileOutputStream(out);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                    in.close();
                    os.close();
                    listener.onDownloadComplete(out.getPath());
                } catch (Exception e) {
                    LogUtils.e("downloadImage", e);
                } finally {
                    closeQuietly(in);
                    closeQuietly(os);
                }
            }
        });
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
