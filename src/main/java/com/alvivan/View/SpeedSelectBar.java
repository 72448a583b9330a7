/*
 * Hand-drawn horizontal slider: a white scale of nodeCount intervals and a square button that is
 * dragged along it and snaps to the nearest tick on release. onLayout fixes the drawing size and
 * the spacing between ticks, draw paints the scale and then the button, and the touch handler
 * moves the button's rectangle, whose left edge is also the source of the node index. The node
 * listener hears each node change during a drag and once more after every snap.
 */
package com.alvivan.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SpeedSelectBar extends View {
    /**
     * 节点改变监听器
     */
    public static interface OnNodeChangeListener {
        public void onNodeChanged(int totle, int now);
    }

    private Drawable dragButton; // 拖拉按钮
    private Paint paint; // 画笔
    /**
     * Created on the first draw at node nodeOffset and kept afterwards; its left edge divided by
     * nodeSpacing, rounded to nearest, is the current node.
     */
    private Rect dragRect; // 拖拉按钮所在位置
    private Point touchPoint; // 点击位置

    private int viewWidth;
    private int viewHeight;
    /**
     * (viewWidth - dragButtonSize) / nodeCount with integer division, set in onLayout.
     */
    private int nodeSpacing;
    private int nodeOffset;
    private int nodeCount;
    private int dragButtonSize;
    private boolean dragging;
    private OnNodeChangeListener nodeChangeListener = null;

    /**
     * 构造函数
     */
    public SpeedSelectBar(Context context) {
        super(context);
        init();
    }

    public SpeedSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedSelectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        dragButton = new ColorDrawable(Color.WHITE);
        touchPoint = new Point();
        paint = new Paint();

        // Six intervals, starting at node 3, with a 40 px button.
        nodeCount = 6;
        nodeOffset = nodeCount / 2;
        dragButtonSize = 40;

    }

    /**
     * 画刻度
     */
    private void drawScale(Canvas canvas) {

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);

        // Example with viewWidth 400: interval (400 - 40) / 6 = 60, ticks at x 20, 80, ... 320 and
        // a closing tick at 380. When the division leaves a remainder the last gap takes it: width
        // 405 still ticks up to 320 but puts the end tick at 385.
        int interval = (viewWidth - dragButtonSize) / nodeCount;
        int p = dragButtonSize / 2;
        int startY = viewHeight / 2;

        // The baseline runs between the button's center at its leftmost and rightmost positions.
        canvas.drawLine(dragButtonSize / 2, startY, viewWidth - dragButtonSize / 2, startY, paint);

        for (int i = 0; i < nodeCount; i++) {
            canvas.drawLine(i * interval + p, startY - 3,
                    i * interval + p, startY + 3, paint);
        }
        canvas.drawLine(viewWidth - dragButtonSize / 2, startY - 3,
                viewWidth - dragButtonSize / 2, startY + 3, paint);
    }

    /**
     * 将dragButton移到指定位置
     */
    private void dragTo(MotionEvent event) {
        // Adding half a spacing before dividing rounds to the nearest node: spacing 60 and left
        // 215 give 245 / 60 = 4.
        int nPrevNode = (dragRect.left + nodeSpacing / 2) / nodeSpacing;
        // Measured from the previous event's x, which is why touchPoint is updated after each
        // move.
        int offset = (int) event.getX() - touchPoint.x;

        dragRect.left += offset;
        dragRect.right += offset;
        // Only the side the button moved toward is clamped, and the rectangle keeps its
        // dragButtonSize width.
        if (offset > 0) {
            if (dragRect.right > viewWidth) {
                dragRect.right = viewWidth;
                dragRect.left = viewWidth - dragButtonSize;
            }
        } else {
            if (dragRect.left < 0) {
                dragRect.left = 0;
                dragRect.right = dragButtonSize;
            }
        }

        touchPoint.set((int) event.getX(), (int) event.getY());
        // Reports only when rounding lands on a different node: left 180 (node 3) moving to 215
        // (node 4) reports (6, 4).
        if (nodeChangeListener != null) {
            int nNewNode = (dragRect.left + nodeSpacing / 2) / nodeSpacing;

            if (nNewNode != nPrevNode) {
                nodeChangeListener.onNodeChanged(nodeCount, nNewNode);
            }
        }

        invalidate();
    }

    private void snapToNode() {
        // Rounds left to the nearest multiple of nodeSpacing: with spacing 60, left 215 has
        // remainder 35, which is at least 30, so it moves up to 240, while left 200 (remainder 20)
        // moves down to 180. The clamps keep the button inside the view if rounding pushes it past
        // an edge.
        int remainder = dragRect.left % nodeSpacing;

        if (remainder >= nodeSpacing / 2) {
            dragRect.left += nodeSpacing - remainder;
            dragRect.right += nodeSpacing - remainder;
            if (dragRect.right > viewWidth) {
                dragRect.right = viewWidth;
                dragRect.left = viewWidth - dragButtonSize;
            }
        } else {
            dragRect.left -= remainder;
            dragRect.right -= remainder;
            if (dragRect.left < 0) {
                dragRect.left = 0;
                dragRect.right = dragButtonSize;
            }
        }

        // Reports after every snap, even when the node did not change.
        if (nodeChangeListener != null) {
            int nNewNode = (dragRect.left + nodeSpacing / 2) / nodeSpacing;

            nodeChangeListener.onNodeChanged(nodeCount, nNewNode);
        }
        invalidate();
    }

    /**
     * 画dragButton
     */
    private void drawDragButton(Canvas canvas) {
        if (dragRect == null) {
            // Left at nodeOffset * nodeSpacing puts the button's center over tick nodeOffset: with
            // spacing 60, 3 * 60 + 40 / 2 = 200, the fourth tick.
            dragRect = new Rect(nodeOffset * nodeSpacing,
                    viewHeight / 2 - dragButtonSize / 2,
                    nodeOffset * nodeSpacing + dragButtonSize,
                    viewHeight / 2 + dragButtonSize / 2);
        }

        dragButton.setBounds(dragRect);
        dragButton.draw(canvas);
    }

    /**
     * 设置刻度总数
     */
    private void setTotleNode(int tipNum) {
        // nodeSpacing is recomputed only in onLayout, so drawScale uses the new count at once but
        // button positions follow it only after the next layout.
        nodeCount = tipNum;

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The base class paints the background, so it goes first, under the scale and button.
        super.draw(canvas);
        paint.setColor(Color.WHITE);
        drawScale(canvas);
        drawDragButton(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes below 100 x 30 are treated as 100 x 30 for drawing and spacing only; the smallest
        // width gives spacing (100 - 40) / 6 = 10.
        viewWidth = getWidth();
        if (viewWidth < 100) {
            viewWidth = 100;
        }
        viewHeight = getHeight();
        if (viewHeight < 30) {
            viewHeight = 30;
        }
        nodeSpacing = (viewWidth - dragButtonSize) / nodeCount;

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the whole gesture stays here. dragRect is built by the
        // first draw, so the view must have been drawn before a down is tested against it; only a
        // down inside the button starts a drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchPoint == null) {
                    touchPoint = new Point();
                }
                touchPoint.set((int) event.getX(), (int) event.getY());
                if (dragRect.contains(touchPoint.x, touchPoint.y)) {
                    dragging = true;
                }
                break;
            // Snaps only when a drag was under way, then ends it.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snapToNode();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragTo(event);
                }
                break;
        }

        return true;
    }

    /**
     * 设置拖拉按钮
     */
    public void setDragButton(Drawable dragButton) {
        this.dragButton = dragButton;
        invalidate();
    }

    /**
     * 设置刻度改变监听器
     */
    public void setOnNodeChangeListener(OnNodeChangeListener listener) {
        nodeChangeListener = listener;
    }
}
