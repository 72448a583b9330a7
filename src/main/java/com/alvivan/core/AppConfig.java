/*
 * Folder locations and file-type checks reached through a lazily created singleton. isVideo and
 * isImage compare the text after a path's last dot, lower-cased, against fixed lists. The folder
 * getters create the folders before returning them.
 */
package com.alvivan.core;

import android.os.Environment;

import com.alvivan.storage.StorageManager;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders and its rules for telling images and videos apart by file extension.
 */
public class AppConfig {
    private static final String[] VIDEO_TYPES = {"mp4", "3gp", "mkv", "avi", "mov", "webm"};
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};
    /**
     * Created on the first call to getInstance; the synchronized getter keeps two threads from
     * each making one.
     */
    private static AppConfig instance = null;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private static boolean hasType(String path, String[] types) {
        // A path with no dot, or a null path, counts as neither an image nor a video.
        if (path == null || path.lastIndexOf('.') < 0) {
            return false;
        }
        // Only the text after the last dot counts, so "Clip.MP4" gives "mp4" and is a video.
        // "/my.dir/file" gives "dir/file" and matches nothing.
        String type = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String t : types) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVideo(String path) {
        return hasType(path, VIDEO_TYPES);
    }

    public boolean isImage(String path) {
        return hasType(path, IMAGE_TYPES);
    }

    public File getWorkDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Alvivan");
        // Creates the folder if it is missing and returns it whether or not mkdirs succeeded.
        dir.mkdirs();
        return dir;
    }

    public File getDraftsPath() {
        File dir = new File(getWorkDir(), "drafts");
        dir.mkdirs();
        return dir;
    }

    public void deleteFile(File file) {
        StorageManager.getInstance().deleteDir(file);
    }
}
