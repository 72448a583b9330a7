/*
 * Draws a row of blockSize equal-width rectangles across the view, painting the first litBlocks
 * white and the rest dark gray. Both setters only store their value and invalidate, so the new row
 * shows on the next onDraw.
 */
package com.alvivan.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of blockSize equal blocks whose first ones are lit, showing a level such as brightness
 * or volume.
 */
public class BlockSeekBar extends View {
    /**
     * Pixels cut from the right edge of each block, leaving a 2 px gap after every block, the last
     * one included.
     */
    private static final int GAP = 2;
    private int blockSize = 1;
    private int litBlocks;
    private final Paint litPaint = new Paint();
    private final Paint darkPaint = new Paint();

    public BlockSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        litPaint.setColor(Color.WHITE);
        darkPaint.setColor(Color.DKGRAY);
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
        invalidate();
    }

    public void updateProgress(int litBlocks) {
        this.litBlocks = litBlocks;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a width of 100 and 4 blocks, each block is 25 wide, so block 1 spans 25 to 48. A
        // litBlocks of 0 or less leaves every block dark.
        float blockWidth = (float) getWidth() / blockSize;
        for (int i = 0; i < blockSize; i++) {
            canvas.drawRect(i * blockWidth, 0, (i + 1) * blockWidth - GAP, getHeight(),
                    i < litBlocks ? litPaint : darkPaint);
        }
    }
}
