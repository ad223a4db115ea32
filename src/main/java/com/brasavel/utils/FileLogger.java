package com.brasavel.utils;

import android.util.Log;

import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs a line and appends it, with its time, to capsule.log in the app's files folder.
 */
public class FileLogger {
    private static final String TAG = "FileLogger";

    public static synchronized void e(String text) {
        Log.e(TAG, text);
        if (App.appContext == null) {
            return;
        }
        File file = new File(App.appContext.getFilesDir(), "capsule.log");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        }
    }
}
