package com.alvivan.View;

import android.content.Context;
import android.util.AttributeSet;

import com.alvivan.seekbar.VideoClipSeekBar;

/**
 * A frame strip whose drag button reports, as a fraction of the width, where it is dragged. The
 * button is ClipSeekBar's progress handle: handler 0, the left one, whose range ends at 1.
 */
public class DoubleSeekBar extends VideoClipSeekBar {

    public interface OnSeekChangeListener {
        void onSeekChanged(int whichHandler, float percent, float end);
    }

    public interface OnTouchDragButtonListener {
        void onDragStart(int whichHandler);

        void onDragStop();
    }

    private OnSeekChangeListener seekChangeListener;
    private OnTouchDragButtonListener dragButtonListener;
    private boolean dragging = false;

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                // The first move of a drag starts it; the release ends it.
                if (!dragging) {
                    dragging = true;
                    if (dragButtonListener != null) {
                        dragButtonListener.onDragStart(0);
                    }
                }
                if (seekChangeListener != null) {
                    seekChangeListener.onSeekChanged(0, progress, 1.0f);
                }
            }

            @Override
            public void onProgressReleased(float progress) {
                dragging = false;
                if (dragButtonListener != null) {
                    dragButtonListener.onDragStop();
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    public void setOnTouchDragButtonListener(OnTouchDragButtonListener listener) {
        dragButtonListener = listener;
    }
}
