package com.alvivan.tools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.alvivan.adapter.node.BaseFile;
import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.core.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the images and videos on external storage by walking its folders, and makes video
 * thumbnails.
 */
public class MediaScanner {

    public static List<LocalFileNode> getImages(Context context) {
        List<LocalFileNode> files = new ArrayList<LocalFileNode>();
        scan(Environment.getExternalStorageDirectory(), false, files);
        return files;
    }

    public static List<LocalFileNode> getVideos(Context context) {
        List<LocalFileNode> files = new ArrayList<LocalFileNode>();
        scan(Environment.getExternalStorageDirectory(), true, files);
        return files;
    }

    /**
     * Adds every image (or video) under dir to files, folder by folder in name order. Hidden
     * files and folders are passed over.
     */
    private static void scan(File dir, boolean video, List<LocalFileNode> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            } else if (child.isDirectory()) {
                scan(child, video, files);
            } else if (video ? AppConfig.getInstance().isVideo(child.getPath())
                    : AppConfig.getInstance().isImage(child.getPath())) {
                files.add(new LocalFileNode(new BaseFile(child.getPath())));
            }
        }
    }

    /**
     * The video's first frame scaled to width, keeping its ratio; null when there is none.
     */
    public static Bitmap createVideoThumbnail(String path, int width) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return ImageUtils.scaleToWidth(retriever.getFrameAtTime(0), width);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
