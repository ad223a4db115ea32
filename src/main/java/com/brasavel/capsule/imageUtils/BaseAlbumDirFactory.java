package com.brasavel.capsule.imageUtils;

import android.os.Environment;

import java.io.File;

/**
 * The folders the older screens keep their photos in, under the pictures folder of the storage.
 */
public class BaseAlbumDirFactory {

    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
