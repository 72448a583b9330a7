/*
 * Draws a seek bar track as a single row of thumbnail tiles across the whole view, then lets the
 * superclass draw over it. Images arrive one at a time through addImage or as a list through
 * setImages, and each call redraws; with no images the row is white tiles. Tile width and count
 * are cached in fields that getMaxSize sets after layout, or that the first draw derives from a
 * 16:9 tile of the view height.
 */
package com.alvivan.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class VideoClipSeekBar extends ClipSeekBar {
    /**
     * Drawn left to right, one per tile; setImages can replace it with a caller's list or with
     * null.
     */
    private List<Drawable> images = new ArrayList<Drawable>();
    private Drawable currentDrawable;
    private int maxCount;
    private int blockWidth;
    
    public VideoClipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    private void drawTrank(Canvas canvas){
        // Integer division comes first, so a 100-pixel height gives 11 * 16 = 176.
        if(blockWidth == 0){
            blockWidth = (getHeight() / 9) * 16;
        }
        // Under 9 pixels high there is no tile width to draw with.
        if(blockWidth == 0){
            return;
        }
        if(maxCount == 0){
            maxCount = getWidth() / blockWidth;
        }
        
        if(images != null && images.size() > 0){
            int size = images.size();
            for (int i = 0; i < size; i++) {
                currentDrawable = images.get(i);
                // Tile i covers i * blockWidth + 1 to (i + 1) * blockWidth, cut at the view width.
                int right = (i + 1) * blockWidth;
                if(right > getWidth()){
                    right = getWidth();
                }
                currentDrawable.setBounds(
                        blockWidth * i + 1
                        , 0
                        , right
                        , getHeight());
                currentDrawable.draw(canvas);
            }
            //最后一帧填充剩余空白
            while(currentDrawable.getBounds().right < getWidth()){
                currentDrawable.setBounds(
                        currentDrawable.getBounds().right + 1
                        , 0
                        , currentDrawable.getBounds().right + blockWidth 
                        , getHeight());
                currentDrawable.draw(canvas);
            }
        }else{
            // maxCount + 1 tiles cover the part left after the whole tiles. A frame drawn before
            // the images were cleared is dropped, so the tiles are white.
            currentDrawable = null;
            for (int i = 0; i < maxCount + 1; i++) {
                int right = (i + 1) * blockWidth;
                if(right > getWidth()){
                    right = getWidth();
                }
                if(currentDrawable == null){
                    currentDrawable = new ColorDrawable(Color.WHITE);
                }
                currentDrawable.setBounds(
                        blockWidth * i + 1
                        , 0
                        , right
                        , getHeight());
                currentDrawable.draw(canvas);
            }
        }
    }
    
    public void addImage(Drawable imgae){
        if(imgae != null){
            if(images == null){
                images = new ArrayList<Drawable>();
            }
            images.add(imgae);
            invalidate();
        }
    }
    
    /**
     * Stored as given, not copied; null gives the white tiles.
     */
    public void setImages(List<Drawable> images){
        this.images = images;
        invalidate();
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The track goes first so superclass content appears over the tiles.
        drawTrank(canvas);
        super.draw(canvas);
    }
    
    public int getMaxSize() {
        if(getWidth() == 0 || getHeight() < 9) return 0;
        // A 1080 x 90 view gives 160-pixel tiles and 6 of them.
        blockWidth = (getHeight() / 9) * 16;
        maxCount = getWidth() / blockWidth;
        return maxCount;
    }
    
    public int getMaxSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0){
            float r = (float)videoWidth / (float)videoHeight;
            // Tile width follows the video's aspect ratio: 1280 x 720 at a 90-pixel height gives
            // 160.
            int itemWidth = (int) (r * getHeight());
            if(itemWidth == 0){
                return 0;
            }
            maxCount = getWidth() / itemWidth;
            blockWidth = itemWidth;
            return maxCount;
        } else {
            return 0;
        }
    }
    
}
