package com.alvivan.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.alvivan.core.AppConfig;
import com.alvivan.storage.StorageManager;
import com.alvivan.tools.tools.ImageUtils;
import com.alvivan.tools.tools.MediaScanner;

import java.io.File;

/**
 * Bitmaps kept in memory by key, with a copy of each as a PNG in the temporary folder.
 */
public class BitmapCache {
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static File diskFile(String key) {
        return new File(StorageManager.getInstance().getTempDir(), "cache-" + Integer.toHexString(key.hashCode()) + ".png");
    }

    public static Bitmap getBitmap(String key) {
        return memory.get(key);
    }

    /**
     * Looks in memory, then on disk. A width above 0 scales the bitmap to that width.
     */
    public static Bitmap findBitmap(String key, int width) {
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            File file = diskFile(key);
            if (!file.exists()) {
                return null;
            }
            bitmap = ImageUtils.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                return null;
            }
            memory.put(key, bitmap);
        }
        return width > 0 ? ImageUtils.scaleToWidth(bitmap, width) : bitmap;
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memory.put(key, bitmap);
        ImageUtils.savePng(bitmap, diskFile(key).getAbsolutePath());
    }

    /**
     * An image file decoded to the given width, or a video's thumbnail of that width, cached under
     * its path and that width, apart from the full pictures cached under the bare path.
     */
    public static Bitmap loadBitmap(String path, int size) {
        String key = path + "@" + size;
        Bitmap bitmap = findBitmap(key, size);
        if (bitmap == null) {
            bitmap = AppConfig.getInstance().isVideo(path) ? MediaScanner.createVideoThumbnail(path, size)
                    : ImageUtils.decodeFileToWidth(path, size);
            putBitmap(key, bitmap);
        }
        return bitmap;
    }
}
