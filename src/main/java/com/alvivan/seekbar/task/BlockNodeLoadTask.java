/*
 * Builds thumbnail blocks for a sequence of clips on a background thread and hands them to a
 * VideoClipBlockSeekBar. buildNodes totals the clip durations, waits until the seek bar reports
 * how many tiles fit, and shares those tiles among the clips by length. It then extracts video
 * frames through a shared bitmap cache, or repeats one thumbnail for an image clip. With
 * showProgress each frame is also published as it is made, so onProgressUpdate grows the bar's
 * nodes live, and deliver later replaces them with the final list. A volatile cancelled flag stops
 * the background work and suppresses results on the UI thread.
 */
package com.alvivan.seekbar.task;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.cache.BitmapCache;
import com.alvivan.seekbar.VideoClipBlockSeekBar;
import com.alvivan.seekbar.task.model.BlockNode;
import com.alvivan.tools.tools.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the thumbnail blocks of the clip nodes into the block seek bar.
 * Waits until the seek bar reports a size greater than zero, or until it is cancelled.
 */
public class BlockNodeLoadTask extends ListTask {
    private VideoClipBlockSeekBar seekBar;
    private List<VideoClipItemNode> clipNodes;
    /**
     * Written by cancel on one thread and read by the background loops, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Target size given to the resampling and decoding helpers.
     */
    private int thumbSize = 200;
    private boolean showProgress = false;
    
    public BlockNodeLoadTask(VideoClipBlockSeekBar seekBar, List<VideoClipItemNode> clipNodes, boolean showProgress) {
        this.seekBar = seekBar;
        this.clipNodes = clipNodes;
        this.showProgress = showProgress;
    }
    
    /**
     * Returns 0 if cancelled before the bar reports a size.
     */
    private int waitForMaxSize(String videoPath) throws InterruptedException {
        int maxSize = 0;
        boolean zero = true;
        // Polls every 100 ms until the view reports a size or the task is cancelled. seekBar must
        // not be null here.
        while(zero && !cancelled){
            maxSize = seekBar.getMaxSize();
            if(maxSize > 0){
                zero = false;
            }else{
                Thread.sleep(100l);
            }
        }
        return maxSize;
    }
    
    private Drawable toDrawable(Bitmap bitmap){
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }
    
    /**
     * Returns null when cancelled, when count is not positive or when the file cannot be opened,
     * and buildNodes then drops the clip; a missing file gives an empty list, so the clip keeps an
     * empty block.
     */
    private List<Drawable> extractFrames(VideoClipItemNode node, int count, int nodeIndex, float startRatio, float endRatio) throws IOException {
        if(cancelled) return null;
        List<Drawable> drawables = null;
        if(count <= 0){
            return drawables;
        }
        drawables = new ArrayList<Drawable>();
        String filePath = node.filePath;
        File file = new File(filePath);
        if(!file.exists()){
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
        
        // Trimmed span in microseconds split into count steps: duration 10000 with begin 0.2 and
        // end 0.6 spans 4,000,000, giving 1,000,000 per frame for count 4.
        long interval = (long) (node.duration * 1000l * ((node.endTime - node.beginTime)))/count;
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        // Scaling by 1000 gives the microseconds that getFrameAtTime takes.
        long startTime = (long) (node.duration * node.beginTime) * 1000l;
        long maxValue = (long) (node.duration * node.endTime);
        long endTime = 1000 * maxValue;
        
        for (int i = 0; i < count; i++) {
            if (cancelled) {
                retriever.release();
                return null;
            }
            Long time = startTime + i * interval;
            // round to the nearest 500
            long ramp = time % 500;
            // For example 1,333,333 has remainder 333 and becomes 1,333,500, while 1,000,200
            // becomes 1,000,000; frames that round to the same time share a cache key.
            if (ramp >= 250) {
                time = (long) (time - ramp + 500.0);
            } else {
                time = (long) (time - ramp);
            }
            
            // Rounding up can pass the clip's end, so the time is clamped.
            if (time > endTime) {
                time = endTime;
            }
            // Same key form as ImageLoadTask, so both loaders reuse each other's cached frames.
            String cacheKey = filePath + time + "temp-preview.png";
            Bitmap cachedBitmap = BitmapCache.getBitmap(cacheKey);
            if (cachedBitmap == null) {
                cachedBitmap = BitmapCache.findBitmap(cacheKey, - 1);
                if(cachedBitmap == null){
                    // Decoding runs only when both cache lookups miss.
                    Bitmap bit = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bit == null) {
                        // A frame that cannot be decoded is skipped, so the list can hold fewer
                        // than count drawables and nothing is published for it.
                        continue;
                    }
                    
                    if (rotation != null && (rotation.equals("90") || rotation.equals("270"))) {
                        // For 90 or 270 degree rotation the width and height are swapped before
                        // scaling.
                        bit = ImageUtils.cropAndScale(bit, bit.getHeight(), bit.getWidth());
                    }
                    cachedBitmap = ImageUtils.resampleBitmap(bit, thumbSize);
                    BitmapCache.putBitmap(cacheKey, cachedBitmap);
                }
            }
            Drawable drawable = toDrawable(cachedBitmap);
            if(showProgress){
                // Runs onProgressUpdate on the UI thread with the drawable, clip index and
                // provisional ratios, in that order.
                publishProgress(drawable, nodeIndex, startRatio, endRatio);
            }
            drawables.add(drawable);
        }
        retriever.release();
        return drawables;
    }
    
    private Drawable loadThumbnail(String path){
        Bitmap cachedBitmap = BitmapCache.loadBitmap(path, thumbSize);
        Bitmap bitmap = cachedBitmap != null ? cachedBitmap : ImageUtils.decodeSampledFile(
                path, thumbSize, 112.0F);
        return new BitmapDrawable(bitmap);
    }
    
    /**
     * Returns null for no clips, on cancel or on interrupt; otherwise one node per image clip and
     * per video clip whose frames were extracted.
     */
    private List<BlockNode> buildNodes(List<VideoClipItemNode> clipNodes) throws IOException {
        if(clipNodes == null || clipNodes.size() == 0){
            return null;
        }
        List<BlockNode> nodes = new ArrayList<BlockNode>();
        // Denominator of every ratio: image clips add their full duration, video clips only the
        // trimmed part.
        long durationCount = 0;
        for (int i = 0; i < clipNodes.size(); i++) {
            if(clipNodes.get(i).nodeType == VideoClipItemNode.NODE_TYPE_IMAGE){
                durationCount += clipNodes.get(i).duration;
            }else{
                durationCount += clipNodes.get(i).duration * (clipNodes.get(i).endTime - clipNodes.get(i).beginTime);
            }
        }
        int maxSize = 0;
        
        try {
            // Blocks this background thread until the seek bar has been laid out or the task is
            // cancelled.
            maxSize = waitForMaxSize(clipNodes.get(0).filePath);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait has no size to share tiles by, so no nodes are built.
            Thread.currentThread().interrupt();
            return null;
        }
        long durationIndex = 0;
        
        for (int i = 0; i < clipNodes.size(); i++) {
            if(cancelled) return null;
            VideoClipItemNode clipNode = clipNodes.get(i);
            long duration = (long)(clipNode.duration * (clipNode.endTime - clipNode.beginTime));
            durationIndex += duration;
            // Share of the tiles, rounded up only for a fraction above 0.5, and at least 1 for any
            // share between 0 and 1: with 6 tiles, shares 0.3, 0.25 and 0.05 give 1.8 to 2, 1.5 to
            // 1 and 0.3 to 1.
            double avgCount = (double)(clipNode.duration * (clipNode.endTime - clipNode.beginTime))/durationCount * (double)maxSize;
            int count = (int) avgCount;
            if(avgCount - count > 0.5){
                count += 1;
            }
            if(avgCount > 0 && avgCount < 1){
                count = 1;
            }
            // Provisional ratios from the running total, used only for progress updates: trimmed
            // lengths 4000 and 6000 give 0 to 0.4 and 0.4 to 1.0.
            float endRatio = (float)durationIndex / (float)durationCount;
            float startRatio = endRatio - (float)duration / (float)durationCount;
            
            if(clipNode.nodeType == VideoClipItemNode.NODE_TYPE_VIDEO){
                List<Drawable> drawables = extractFrames(clipNode, count, i, startRatio, endRatio);
                if(drawables != null){
                    BlockNode node = new BlockNode();
                    node.images = drawables;
                    
                    // Final ratios are recomputed from a double sum over clips 0 to i and capped
                    // at 1.
                    double d = 0;
                    for (int j = 0; j < (i + 1); j++) {
                        if(clipNodes == null || clipNodes.size() <= j){
                            break;
                        }
                        d += (clipNodes.get(j).endTime - clipNodes.get(j).beginTime) * clipNodes.get(j).duration;
                    }
                    float endRatioFinally = (float)d / (float)durationCount > 1 ? 1 : (float)d / (float)durationCount;
                    float startRatioFinally = (float) (endRatioFinally - ((clipNode.endTime - clipNode.beginTime) * clipNode.duration) / (double)durationCount);
                    
                    node.startRatio = startRatioFinally;
                    node.endRatio = endRatioFinally;
                    nodes.add(node);
                }
            } else if(clipNode.nodeType == VideoClipItemNode.NODE_TYPE_IMAGE){
                // One thumbnail, taken from BitmapCache.loadBitmap or else decoded from the file,
                // is added count times as the same instance.
                Drawable drawable = loadThumbnail(clipNode.filePath);
                BlockNode node = new BlockNode();
                node.images = new ArrayList<Drawable>();
                for (int j = 0; j < count; j++) {
                    if (cancelled) {
                        return null;
                    }
                    node.images.add(drawable);
                }
                double d = 0;
                for (int j = 0; j < (i + 1); j++) {
                    d += (clipNodes.get(j).endTime - clipNodes.get(j).beginTime) * clipNodes.get(j).duration;
                }
                float endRatioFinally = (float)d / (float)durationCount > 1 ? 1 : (float)d / (float)durationCount;
                float clipSpan = (float) (clipNode.endTime - clipNode.beginTime);
                float startRatioFinally = endRatioFinally - clipNode.duration * clipSpan / durationCount;
                node.startRatio = startRatioFinally;
                node.endRatio = endRatioFinally;
                nodes.add(node); 
            }
        }
        return nodes;
    }

    @Override
    protected List<BlockNode> load(String... params) {
        List<BlockNode> result = null;
        if (!cancelled) {
            List<BlockNode> nodes = null;
            try {
                nodes = buildNodes(clipNodes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(nodes != null){
                result = nodes;
            }
        }
        return result;
    }

    public void cancel() {
        // Only sets the flag; loops stop at their next check, and deliver and onProgressUpdate
        // stop updating the seek bar.
        cancelled = true;
    }

    /**
     * Runs on the UI thread through onPostExecute.
     */
    protected void deliver(List<BlockNode> nodes) {
        if (cancelled) {
            return;
        }
        // Replaces any nodes built by progress updates; a null list makes the bar draw one
        // whole-width span.
        seekBar.setBlockNodes(nodes);
        if(listener != null){
            listener.onResultList(nodes);
        }
        super.onPostExecute(nodes);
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
        // Values follow the order given to publishProgress: drawable, Integer clip index, then
        // Float start and end ratios.
        if(!showProgress) return;
        Drawable d = (Drawable) values[0];
        int nodeIndex = (Integer) values[1];
        float startRatio = (Float) values[2];
        float endRatio = (Float) values[3];
        if(d != null && !cancelled){
            seekBar.addImageToNodes(nodeIndex, d, startRatio, endRatio);
        }
        // The listener still gets null drawables and updates that arrive after cancel.
        if(listener != null){
            listener.onResult(values[0]);
        }
        super.onProgressUpdate(values);
    }
}
