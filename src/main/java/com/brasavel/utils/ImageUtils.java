package com.brasavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.FileOutputStream;

/**
 * Image files: scaling down, writing, and showing a picture on any view.
 */
public class ImageUtils {

    /** Steps of a picture load into container. */
    public interface ImageLoadCallback<T> {
        void onLoadingStarted(String uri, View view);

        void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

        void onLoadFailed(T container, String uri, Drawable failDrawable);
    }

    /** Writes src as a JPEG at most maxWidth pixels wide to dst. */
    public static boolean resampleImage(String src, String dst, int maxWidth, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, opts);
        if (opts.outWidth <= 0) {
            return false;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
        if (bitmap == null) {
            return false;
        }
        if (bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
                    bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        }
        return writeToFile(dst, bitmap, quality);
    }

    /** An ImageView shows the picture; any other view gets it as background. */
    public static void displayImage(Context context, final View view, String url) {
        if (view instanceof ImageView) {
            GlideUtil.showImage(context, url, (ImageView) view);
            return;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), resource));
            }
        });
    }

    public static boolean writeToFile(String path, Bitmap bitmap, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return ok;
        } catch (Exception e) {
            LogUtils.e("writeToFile", e);
            return false;
        }
    }
}
