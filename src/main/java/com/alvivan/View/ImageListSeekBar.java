package com.alvivan.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.List;

/**
 * The player's strip of video frames, with a drag button that follows playback.
 */
public class ImageListSeekBar extends DoubleSeekBar {

    public ImageListSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Seek model 3 is the one left drag button that follows playback: ClipSeekBar's progress
     * model.
     */
    public void setSeekModel(int seekModel) {
        if (seekModel == 3) {
            setModel(SEEK_BAR_PROGRESS_BAR);
        }
    }

    public void setLeftDragButtonBg(Drawable drawable) {
        setSeekBar(drawable);
    }

    /**
     * Moves the button to position / duration of the width: 1 of 1 fills the bar.
     */
    public void updateProgress(int duration, int position) {
        updateProgress((float) position / duration);
    }

    /**
     * Frames are 16:9 at the bar's height, as VideoClipSeekBar draws them. Before layout the
     * height comes from the layout params, so the width is known once the bar is inflated.
     */
    public int getImageWidth() {
        int height = getHeight() > 0 ? getHeight() : getLayoutParams().height;
        return height / 9 * 16;
    }

    public void setImageList(List<Drawable> images) {
        setImages(images);
    }
}
