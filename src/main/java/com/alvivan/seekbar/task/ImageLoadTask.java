/*
 * Extracts evenly spaced frame thumbnails from one video file on a background thread and feeds
 * them to an ImageListSeekBar. The file path is params[0]; extractFrames opens it, waits for the
 * bar to report its tile count, then takes one frame more than that count from start to end,
 * reusing bitmaps from BitmapCache by path and time. Each frame is published and added through
 * addImage as it is made, and the finished list is then passed to setImageList and the listener.
 * cancel sets a volatile flag that stops the loops and suppresses delivery.
 */
package com.alvivan.seekbar.task;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import com.alvivan.cache.BitmapCache;
import com.alvivan.View.ImageListSeekBar;
import com.alvivan.tools.tools.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads frame thumbnails of a video into the seek bar.
 * Waits until the seek bar reports a size greater than zero, or until it is cancelled.
 */
public class ImageLoadTask extends ListTask {
    private ImageListSeekBar seekBar;
    private volatile boolean cancelled;
    private int thumbSize = 200;

    public ImageLoadTask(ImageListSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Sleeps 100 ms after every read, including the one that succeeds; returns 0 at once when
     * seekBar is null or when cancelled first.
     */
    private int waitForMaxSize(MediaMetadataRetriever retriever) throws InterruptedException {
        int maxSize = 0;
        if (seekBar != null) {
            // Polls every 100 ms until the view is laid out and reports a tile count above zero, or
            // the task is cancelled.
            while (maxSize <= 0 && !cancelled) {
                maxSize = seekBar.getMaxSize();
                Thread.sleep(100l);
            }
        }
        return maxSize;
    }

    private Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    private List<Drawable> extractFrames(String filePath) throws IOException {
        if (cancelled) {
            return null;
        }
        List<Drawable> drawables = new ArrayList<Drawable>();
        File file = new File(filePath);
        if (!file.exists()) {
            return drawables;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            retriever.release();
            return null;
        }
        int maxSize = 0;
        try {
            maxSize = waitForMaxSize(retriever);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An interrupted wait also leaves maxSize at 0, so the result is null, as with cancel or a
        // missing duration.
        if (maxSize == 0) {
            drawables = null;
        } else {
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // The duration metadata is in milliseconds; frame times are in microseconds.
                long durationMicros = Long.valueOf(duration) * 1000;
                long interval = durationMicros / maxSize;

                // The inclusive bound takes maxSize + 1 frames: a 10,000 ms video with 6 tiles has
                // an interval of 1,666,666 and times 0, 1,666,500, 3,333,500 and so on up to
                // 10,000,000.
                for (int i = 0; i <= maxSize; i++) {
                    if (cancelled) {
                        retriever.release();
                        return null;
                    }
                    Long time = null;
                    if (i == 0) {
                        time = 0l;
                    } else {
                        time = i * interval;
                        // round to the nearest 500
                        long ramp = time % 500;
                        if (ramp >= 250) {
                            time = (long) (time - ramp + 500.0);
                        } else {
                            time = (long) (time - ramp);
                        }
                    }
                    // Rounding up near the end can pass the duration, so the time is clamped.
                    if (time > durationMicros) {
                        time = durationMicros;
                    }
                    // Same key form as BlockNodeLoadTask, so both share cached frames.
                    String cacheKey = filePath + time + "temp-preview.png";
                    Bitmap cachedBitmap = BitmapCache.getBitmap(cacheKey);
                    if (cachedBitmap == null) {
                        cachedBitmap = BitmapCache.findBitmap(cacheKey, -1);
                        if (cachedBitmap == null) {
                            Bitmap bit = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (bit == null) {
                                // Undecodable frames are skipped and not published, so the list
                                // can be shorter than maxSize + 1.
                                continue;
                            }
                            if (rotation != null && (rotation.equals("90") || rotation.equals("270"))) {
                                bit = ImageUtils.cropAndScale(bit, bit.getHeight(), bit.getWidth());
                            }
                            cachedBitmap = ImageUtils.resampleBitmap(bit, thumbSize);
                            BitmapCache.putBitmap(cacheKey, cachedBitmap);
                        }
                    }
                    Drawable drawable = toDrawable(cachedBitmap);
                    // Each frame reaches the bar through onProgressUpdate before the whole list is
                    // delivered.
                    publishProgress(drawable);
                    drawables.add(drawable);
                }
            } else {
                drawables = null;
            }
        }
        retriever.release();
        return drawables;
    }

    @Override
    protected List<Drawable> load(String... params) {
        List<Drawable> result = null;
        if (!cancelled) {
            long d = System.currentTimeMillis();
            // Only the first parameter is used.
            String filePath = params[0];
            if (filePath == null) {
                return null;
            }
            List<Drawable> drawables = null;
            try {
                drawables = extractFrames(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a non-null result prints the elapsed milliseconds.
            if (drawables != null) {
                long usertime = System.currentTimeMillis() - d;
                System.out.println("usertime=" + usertime);
                result = drawables;
            }
        }
        return result;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs on the UI thread through onPostExecute; a null list is still passed to setImageList and
     * the listener.
     */
    protected void deliver(List<Drawable> drawables) {
        if (cancelled) {
            return;
        }
        if (seekBar != null) {
            seekBar.setImageList(drawables);
        }
        if (listener != null) {
            listener.onResultList(drawables);
        }
        super.onPostExecute(drawables);
    }

    public boolean isActive() {
        return !cancelled;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return load((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((List) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Drawable d = (Drawable) values[0];
        if (d != null && !cancelled) {
            seekBar.addImage(d);
        }
        // The listener is called even for null drawables and after cancel.
        if (listener != null) {
            listener.onResult(values[0]);
        }
        super.onProgressUpdate(values);
    }
}
