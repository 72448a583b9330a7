package com.alvivan.storage;

import com.alvivan.core.AppConfig;

import java.io.File;

/**
 * Deletes folders and hands out the temporary folder under the work directory.
 */
public class StorageManager {
    private static StorageManager instance = null;

    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * Deletes a folder with everything in it, or a plain file.
     */
    public void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * A hidden folder, so that the media scanner passes over the cached bitmaps.
     */
    public String getTempDir() {
        File dir = new File(AppConfig.getInstance().getWorkDir(), ".temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
