/*
 * A horizontal touch bar built on RelativeLayout that runs in one of four models chosen by
 * setModel: one draggable handle (1, and 4, which code can also position), two clip handles
 * bounding a range (2), or a draggable range rectangle with text (3). Each handle is a Button
 * inside a padded container child. A ViewDragHelper moves the containers, and its clamp callback
 * bounds each new left, turns it into fractions and reports them to the matching listener; release
 * reports the final values. The draw override paints shadows or the range rectangle over the
 * children, and onLayout places children only after layoutDone is cleared, which the repositioning
 * methods do. An optional timer thread posts to a handler that enlarges the view when a drag
 * pauses, and release restores the size.
 */
package com.alvivan.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ClipSeekBar extends RelativeLayout {
    /**
     * setModel, tryCaptureView and draw switch on these raw values. Models 1 and 4 share the
     * single-handle code, and only 4 accepts updateProgress from outside.
     */
    public static final int SEEK_BAR_MODEL_CLIP_SEEK_RANGE = 2;
    public static final int SEEK_BAR_MODEL_CLIP_TRANK_RANGE = 3;
    public static final int SEEK_BAR_MODEL_SIMPLE = 1;
    public static final int SEEK_BAR_PROGRESS_BAR = 4;
    /**
     * Clip fractions of the width less two clip buttons. Drags write them through
     * updateClipPositions, and updataClipProgress sets them directly; building the handles starts
     * them at 0 and 1.
     */
    private float clipEnd;
    private float clipStart;
    /**
     * Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas in draw.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * currentView and previousView name the containers tryCaptureView accepts; each add method
     * points them at its new container and removeViews clears them.
     */
    private RelativeLayout currentView;
    private final int defaultOffset = 50;
    private final int defaultRange = 3;
    private RelativeLayout previousView;
    /**
     * Both start as one shared drawable; each draw sets its bounds just before drawing, so each
     * side still lands in its own place.
     */
    private Drawable leftShadow;
    private Drawable rightShadow;
    private float progressValue;
    /**
     * Range start, end and length as fractions of the view width, kept in step by updateTrankRect
     * and the programmatic trank setters.
     */
    private float trankPosition;
    private float trankEnd;
    private float trankLength;
    /**
     * Size taken at the first layout only; the long-touch handler scales from it and release
     * restores it.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Multiplier that onMeasure applies to the width spec: 3 while a long touch is active, 1
     * otherwise.
     */
    private int widthScale = 1;
    /**
     * Each container reaches this many pixels past its button on both sides through negative
     * margins plus padding, so a touch up to that distance beside a button still lands on its
     * container.
     */
    private int handleOffset = 100;
    private boolean isBarCreated = false;
    private boolean isBarHidden = false;
    private ViewDragHelper dragHelper = null;
    protected int model = -1;
    protected int seekBarWidth = 50;
    protected int clipBarSize = 50;
    protected Button seekBarButton = null;
    private RelativeLayout seekBarLayout = null;
    protected Button trankButton = null;
    private RelativeLayout trankLayout = null;
    protected Button clipStartButton = null;
    private RelativeLayout clipStartLayout = null;
    protected Button clipEndButton = null;
    private RelativeLayout clipEndLayout = null;
    private Drawable seekBarDrawable = null;
    private Drawable clipStartDrawable = null;
    private Drawable clipEndDrawable = null;
    private Drawable trankDrawable = null;
    private Drawable unusedDrawable = null;
    /**
     * Null until the first updateTrankRect, which addTrankLayout triggers.
     */
    private Rect trankRect = null;
    /**
     * When false, clampTrankLeft returns any left unchanged and the range can leave the view.
     */
    private boolean limitBorder = true;
    private boolean trankCallbackEnabled = true;
    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * view. The timer thread therefore only posts here and never changes layout itself.
     */
    private Handler longTouchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A release that came before this message has already restored the size, so nothing
            // widens then. The message code carries the model but is not used. The size is always
            // scaled from the size recorded at first layout; onMeasure triples the width by
            // widthScale.
            if (!isCaptured) {
                return;
            }
            widthScale = 3;
            setSize(measuredWidth, measuredHeight * 3);
        }
    };
    private Paint textPaint = new Paint();
    private String trankText = "";
    private int trankTextColor = Color.BLACK;
    /**
     * Gate for onLayout: while true, children keep their current places and drag offsets.
     */
    private boolean layoutDone = false;
    private Thread longTouchThread = null;
    /**
     * Set by capture and by each timer start, cleared on release; the timer thread and the handler
     * read it to abandon a long touch that has ended.
     */
    private boolean isCaptured = false;
    private boolean isLongPressed = false;
    private boolean longTouchEnabled = false;
    private OnProgressChangeListener progressListener = null;
    private OnTrankChangeListener trankListener = null;
    private OnClipBarChangeListener clipBarListener = null;

    /**
     * Changed fires on each clamp of either clip handle during a drag, and released fires once
     * when either handle is let go. Both carry the current fractions, and neither fires from
     * updataClipProgress.
     */
    public interface OnClipBarChangeListener {
        void onClipBarChanged(float clipStartFloat, float clipEndFloat);

        void onClipBarReleased(float clipStartFloat, float clipEndFloat);
    }

    /**
     * Changed fires on each clamp of the handle during a drag and not from updateProgress;
     * released fires when the handle is let go.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(float progressValueFloat);

        void onProgressReleased(float progressValueFloat);
    }

    /**
     * Changed fires from updateTrankRect on drags and on the programmatic length and edge setters,
     * only while enableTrankCallback allows it; released fires when a drag ends, whatever that
     * flag says.
     */
    public interface OnTrankChangeListener {
        void onTrankChanged(float trankPositionFloat, float trankLengthFloat);

        void onTrankReleased(float trankPositionFloat, float trankLengthFloat);
    }

    /**
     * No handle exists until setModel; with model -1, draw paints nothing and tryCaptureView
     * refuses every touch.
     */
    public ClipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void initResources() {
        this.leftShadow = this.rightShadow = new ColorDrawable(0x33008888);
        this.unusedDrawable = new ColorDrawable(0xAAFFFFFF);
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initDragHelper();
    }

    private void initDragHelper() {
        // The callback sees every drag of every container and tells them apart by identity against
        // the stored container fields.
        this.dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                startLongTouchTimer();
                if (child == seekBarLayout) {
                    left = clampProgress(left);
                } else if (child == clipStartLayout) {
                    left = clampClipStart(left);
                } else if (child == clipEndLayout) {
                    left = clampClipEnd(left);
                } else if (child == trankLayout) {
                    left = clampTrankLeft(left);
                }
                // The helper moves the container after this returns; the scheduled redraw then
                // shows the overlays at the new place.
                invalidate();
                return left;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth() - child.getMeasuredHeight();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                isLongPressed = false;
                isCaptured = false;
                widthScale = 1;
                setSize(measuredWidth, measuredHeight);
                if (releasedChild == seekBarLayout) {
                    if (progressListener != null) {
                        progressListener.onProgressReleased(progressValue);
                    }
                } else if (releasedChild == clipStartLayout) {
                    if (clipBarListener != null) {
                        clipBarListener.onClipBarReleased(clipStart, clipEnd);
                    }
                } else if (releasedChild == clipEndLayout) {
                    if (clipBarListener != null) {
                        clipBarListener.onClipBarReleased(clipStart, clipEnd);
                    }
                } else if (releasedChild == trankLayout && trankListener != null) {
                    trankListener.onTrankReleased(trankPosition, trankLength);
                }
                super.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public boolean tryCaptureView(View capturedView, int activePointerId) {
                boolean capture = false;
                switch (model) {
                    case 1:
                    case 4:
                        capture = isSeekBarActive();
                        break;
                    case 2:
                        capture = isClipStartActive();
                        break;
                    case 3:
                        capture = isTrankActive();
                        break;
                }
                isCaptured = capture;
                return capture;
            }
        });
    }

    /**
     * Start comes first because addClipEndLayout records the start container as previousView,
     * which isClipStartActive needs before model 2 will accept a drag.
     */
    private void setupClipModel() {
        addClipStartLayout();
        addClipEndLayout();
    }

    private boolean isClipStartActive() {
        // In model 2 both fields end up pointing at the start container, so either test succeeds.
        return this.currentView != null && this.currentView == this.clipStartLayout || this.previousView != null && this.previousView == this.clipStartLayout;
    }

    private boolean isTrankActive() {
        return this.currentView != null && this.currentView == this.trankLayout;
    }

    private boolean isSeekBarActive() {
        return this.currentView != null && this.currentView == this.seekBarLayout;
    }

    /**
     * Needs layout params, so the view must already sit in a parent. setLayoutParams asks for a
     * new measure and layout, and onMeasure then applies widthScale.
     */
    private void setSize(int width, int height) {
        ViewGroup.LayoutParams currentParams = getLayoutParams();
        currentParams.width = width;
        currentParams.height = height;
        setLayoutParams(currentParams);
    }

    /**
     * Unlike the other handles, the margins are on the transparent button inside the container,
     * and the visible part is the rectangle drawTrank paints. The container stays WRAP_CONTENT
     * until a trank setter gives it a pixel width.
     */
    private void addTrankLayout() {
        this.trankLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = -this.handleOffset;
        params.rightMargin = -this.handleOffset;
        this.trankLayout.setLayoutParams(params);
        this.trankLayout.setGravity(Gravity.CENTER);
        this.trankButton = new Button(getContext());
        this.trankButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        msgParams.leftMargin = this.handleOffset;
        msgParams.rightMargin = this.handleOffset;
        this.trankButton.setLayoutParams(msgParams);
        this.trankLayout.addView(this.trankButton);
        addView(this.trankLayout);
        this.currentView = this.trankLayout;
        this.trankPosition = 0.0f;
        updateTrankRect(this.trankLayout.getLeft());
    }

    /**
     * Container padding equals the negative margins, so at leftMargin -handleOffset the button
     * starts at x 0. Without a drawable from setClipBar, the button is plain blue.
     */
    private void addClipStartLayout() {
        this.clipStartLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = -this.handleOffset;
        params.rightMargin = -this.handleOffset;
        this.clipStartLayout.setLayoutParams(params);
        this.clipStartLayout.setPadding(this.handleOffset, 0, this.handleOffset, 0);
        this.clipStartLayout.setGravity(Gravity.CENTER);
        this.clipStartButton = new Button(getContext());
        if (this.clipStartDrawable == null) {
            this.clipStartButton.setBackground(new ColorDrawable(Color.BLUE));
        } else {
            this.clipStartButton.setBackground(this.clipStartDrawable);
        }
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(this.clipBarSize, LayoutParams.MATCH_PARENT);
        this.clipStartButton.setLayoutParams(startParams);
        this.clipStartLayout.addView(this.clipStartButton);
        addView(this.clipStartLayout);
        this.currentView = this.clipStartLayout;
        this.clipStart = 0.0f;
    }

    /**
     * Aligned to the parent's right, so the end button starts at the far edge. Example: width
     * 1000, handleOffset 100, clipBarSize 50 gives a 250-wide container from 850 to 1100 and a
     * button from 950 to 1000.
     */
    private void addClipEndLayout() {
        this.clipEndLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = -this.handleOffset;
        params.leftMargin = -this.handleOffset;
        this.clipEndLayout.setLayoutParams(params);
        this.clipEndLayout.setPadding(this.handleOffset, 0, this.handleOffset, 0);
        this.clipEndLayout.setGravity(Gravity.CENTER);
        this.clipEndButton = new Button(getContext());
        if (this.clipEndDrawable == null) {
            this.clipEndButton.setBackground(new ColorDrawable(Color.BLUE));
        } else {
            this.clipEndButton.setBackground(this.clipEndDrawable);
        }
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(this.clipBarSize, LayoutParams.MATCH_PARENT);
        this.clipEndButton.setLayoutParams(endParams);
        this.clipEndLayout.addView(this.clipEndButton);
        addView(this.clipEndLayout);
        this.previousView = this.clipStartLayout;
        this.clipEnd = 1.0f;
    }

    /**
     * Same padded-container layout as the clip handles, with a button seekBarWidth wide starting
     * at x 0.
     */
    private void addSeekBarLayout() {
        this.seekBarLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = -this.handleOffset;
        params.rightMargin = -this.handleOffset;
        this.seekBarLayout.setLayoutParams(params);
        this.seekBarLayout.setPadding(this.handleOffset, 0, this.handleOffset, 0);
        this.seekBarLayout.setGravity(Gravity.CENTER);
        this.seekBarButton = new Button(getContext());
        if (this.seekBarDrawable == null) {
            this.seekBarButton.setBackground(new ColorDrawable(Color.BLUE));
        } else {
            this.seekBarButton.setBackground(this.seekBarDrawable);
        }
        RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(this.seekBarWidth, LayoutParams.MATCH_PARENT);
        this.seekBarButton.setLayoutParams(seekParams);
        this.seekBarLayout.addView(this.seekBarButton);
        addView(this.seekBarLayout);
        this.currentView = this.seekBarLayout;
        this.progressValue = 0.0f;
    }

    /**
     * Drawables, sizes, listeners and model survive, so the next build reuses them. Clearing
     * layoutDone lets the new containers be laid out.
     */
    private void removeViews() {
        removeAllViews();
        this.layoutDone = false;
        this.currentView = null;
        this.previousView = null;
        if (this.seekBarLayout != null) {
            this.seekBarLayout.removeAllViews();
            this.seekBarLayout = null;
            if (this.seekBarButton != null) {
                this.seekBarButton.setBackground(null);
                this.seekBarButton = null;
            }
        }
        if (this.trankLayout != null) {
            this.trankLayout.removeAllViews();
            this.trankLayout = null;
            if (this.trankButton != null) {
                this.trankButton.setBackground(null);
                this.trankButton = null;
            }
        }
        if (this.clipStartLayout != null) {
            this.clipStartLayout.removeAllViews();
            this.clipStartLayout = null;
            if (this.clipStartButton != null) {
                this.clipStartButton.setBackground(null);
                this.clipStartButton = null;
            }
        }
        if (this.clipEndLayout != null) {
            this.clipEndLayout.removeAllViews();
            this.clipEndLayout = null;
            if (this.clipEndButton != null) {
                this.clipEndButton.setBackground(null);
                this.clipEndButton = null;
            }
        }
    }

    /**
     * Rebuilds the visible bar rectangle and its fractions from the given container left and its
     * params width. While dragging, that is the new left, since the drag helper moves the container
     * only after the clamp returns. Example: handleOffset 100, container left 100, params width
     * 500, view width 1000 gives a rect from 200 to 500, position 0.2, length 0.3 and end 0.5. The
     * params width must be a pixel value for the length to mean anything.
     */
    private void updateTrankRect(int containerLeft) {
        int left = containerLeft + this.handleOffset;
        if (this.trankRect == null) {
            // Allocated once; the fields are overwritten just below, so these arguments only size
            // the first instance.
            this.trankRect = new Rect(left, getTop(), (this.trankLayout.getRight() + left) - this.handleOffset, getBottom());
        }
        this.trankRect.left = left;
        this.trankRect.right = (this.trankLayout.getLayoutParams().width + left) - (this.handleOffset * 2);
        this.trankRect.top = 0;
        this.trankRect.bottom = getHeight();
        this.trankPosition = (float) left / getWidth();
        this.trankLength = (float) (this.trankLayout.getLayoutParams().width - (this.handleOffset * 2)) / getWidth();
        this.trankEnd = this.trankPosition + this.trankLength;
        invalidate();
        if (this.trankListener != null && this.trankCallbackEnabled) {
            this.trankListener.onTrankChanged(this.trankPosition, this.trankLength);
        }
    }

    /**
     * Falls back to plain blue if setTrankBar was never called.
     */
    private void drawTrank(Canvas canvas) {
        if (this.trankDrawable == null) {
            this.trankDrawable = new ColorDrawable(Color.BLUE);
        }
        if (this.trankRect != null) {
            this.trankDrawable.setBounds(this.trankRect);
            this.trankDrawable.draw(canvas);
            drawText(canvas, this.trankText, this.trankRect.left, this.trankRect.right, this.trankTextColor);
        }
    }

    /**
     * The left shadow covers up to the start button's left edge and the right shadow from the end
     * button's right edge. Example: width 1000, handleOffset 100, clipBarSize 50, start container
     * at 200 and end at 600 shade 0 to 300 and 750 to 1000.
     */
    private void drawClipShadows(Canvas canvas) {
        this.leftShadow.setBounds(0, 0, this.clipStartLayout.getLeft() + this.handleOffset, getHeight());
        this.leftShadow.draw(canvas);
        this.rightShadow.setBounds(this.clipEndLayout.getLeft() + this.handleOffset + this.clipBarSize, 0, getWidth(), getHeight());
        this.rightShadow.draw(canvas);
    }

    /**
     * Shades everything left of the handle button, i.e. the part already passed.
     */
    private void drawProgressShadow(Canvas canvas) {
        this.leftShadow.setBounds(0, 0, this.seekBarLayout.getLeft() + this.handleOffset, getHeight());
        this.leftShadow.draw(canvas);
    }

    /**
     * Font size is the span divided by the character count, capped at two thirds of the height,
     * and the text is centred on that width. Example: span 300, text "abc", height 90 gives 100,
     * capped to 60, leftover 120, x = start + 60, baseline 75.
     */
    private void drawText(Canvas canvas, String text, int startOff, int endOff, int color) {
        if (text != null && text.length() != 0) {
            this.textPaint.setColor(color);
            int textWidth = (endOff - startOff) / text.length();
            if (textWidth > (getHeight() / 3) * 2) {
                textWidth = (getHeight() / 3) * 2;
            }
            this.textPaint.setTextSize(textWidth);
            int remaining = (endOff - startOff) - (textWidth * text.length());
            int offset = textWidth < 0 ? 0 : remaining;
            canvas.drawText(text, 0, text.length(), offset / 2 + startOff, (getHeight() / 2) + (textWidth / 2), this.textPaint);
        }
    }

    /**
     * Keeps the rectangle inside the view. Example: width 1000, handleOffset 100, params width 500
     * (a 300-pixel rectangle) allows lefts from -100 to 600, i.e. a rectangle from 0 to 300 up to
     * one from 700 to 1000.
     */
    private int clampTrankLeft(int left) {
        int max;
        if (!this.limitBorder) {
            updateTrankRect(left);
            return left;
        }
        if (left < (-this.handleOffset)) {
            max = -this.handleOffset;
        } else {
            max = left;
        }
        int trankWidth = this.trankLayout.getLayoutParams().width - (this.handleOffset * 2);
        if (left > (getWidth() - trankWidth) - this.handleOffset) {
            max = (getWidth() - trankWidth) - this.handleOffset;
        }
        updateTrankRect(max);
        return max;
    }

    /**
     * Keeps the button between x 0 and the right edge. Example: width 1000, handleOffset 100,
     * seekBarWidth 50 allows lefts -100 to 850 and progress 0 to 1.
     */
    private int clampProgress(int left) {
        if (left <= (-this.handleOffset)) {
            left = -this.handleOffset;
        } else if (left > (getWidth() - this.handleOffset) - this.seekBarWidth) {
            left = (getWidth() - this.handleOffset) - this.seekBarWidth;
        }
        this.progressValue = calculateProgress(left);
        if (this.progressListener != null) {
            this.progressListener.onProgressChanged(this.progressValue);
        }
        return left;
    }

    /**
     * Keeps the start button's right edge at or before the end button's left edge. Example: end
     * container at 850 and clipBarSize 50 cap the start container at 800, so the buttons meet at
     * 950.
     */
    private int clampClipStart(int left) {
        if (left <= (-this.handleOffset)) {
            left = -this.handleOffset;
        } else if (this.clipBarSize + left > this.clipEndLayout.getLeft()) {
            left = this.clipEndLayout.getLeft() - this.clipBarSize;
        } else if (left > getWidth() - (this.handleOffset * 2)) {
            left = getWidth() - (this.handleOffset * 2);
        }
        updateClipPositions(left, this.clipEndLayout.getLeft());
        return left;
    }

    /**
     * The right-edge bound is checked first, then the start handle. Example: width 1000,
     * handleOffset 100, clipBarSize 50: the end container stays between the start container's left
     * + 50 and 850.
     */
    private int clampClipEnd(int right) {
        if (right > (getWidth() - this.handleOffset) - this.clipBarSize) {
            right = (getWidth() - this.handleOffset) - this.clipBarSize;
        } else if (right < this.clipStartLayout.getLeft() + this.clipBarSize) {
            right = this.clipStartLayout.getLeft() + this.clipBarSize;
        } else if (right < (-this.handleOffset)) {
            right = -this.handleOffset;
        }
        updateClipPositions(this.clipStartLayout.getLeft(), right);
        return right;
    }

    /**
     * handleOffset + left is the button's left edge, divided by the travel the button has, and
     * anything outside 0 to 1 is pinned.
     */
    private float calculateProgress(int left) {
        float progress = (float) (this.handleOffset + left) / (getWidth() - this.seekBarWidth);
        if (progress < 0.0f) {
            return 0.0f;
        }
        if (progress > 1.0f) {
            return 1.0f;
        }
        return progress;
    }

    /**
     * Takes the containers' new lefts, since the drag helper moves a handle only after its clamp
     * returns. Both fractions use the width minus two clip buttons. Example: width 1000,
     * clipBarSize 50: a start button at 0 gives 0, and an end button at 950 gives (950 − 50) / 900
     * = 1. An end below the start is raised to the start, and a span above 1 resets to the full
     * range.
     */
    private void updateClipPositions(int startLeft, int endLeft) {
        int start = startLeft + this.handleOffset;
        int end = (endLeft + this.handleOffset) - this.clipBarSize;
        this.clipStart = (float) start / (getWidth() - (this.clipBarSize * 2));
        this.clipEnd = (float) end / (getWidth() - (this.clipBarSize * 2));
        if (this.clipEnd - this.clipStart < 0.0f) {
            this.clipEnd = this.clipStart;
        } else if (this.clipEnd - this.clipStart > 1.0f) {
            this.clipStart = 0.0f;
            this.clipEnd = 1.0f;
        }
        if (this.clipBarListener != null) {
            this.clipBarListener.onClipBarChanged(this.clipStart, this.clipEnd);
        }
    }

    /**
     * Does nothing unless setLongTouchEnable(true). A running timer from an earlier move is
     * interrupted, so at most one waits at a time.
     */
    private void startLongTouchTimer() {
        if (this.longTouchEnabled) {
            if (this.longTouchThread != null && this.longTouchThread.isAlive()) {
                this.longTouchThread.interrupt();
            }
            this.isCaptured = true;
            // Sleeps 40 steps of 10 ms, about 400 ms, and quits as soon as it is interrupted or
            // capture ends; only a timer that lasts the whole wait posts the message.
            this.longTouchThread = new Thread() {
                @Override
                public void run() {
                    int i = 0;
                    while (!isInterrupted() && !isLongPressed) {
                        try {
                            isLongPressed = false;
                            while (i < 40) {
                                Thread.sleep(10L);
                                if (isInterrupted() || !isCaptured) {
                                    return;
                                }
                                i++;
                            }
                            if (i >= 39 && isCaptured) {
                                isLongPressed = true;
                                Message msg = Message.obtain(longTouchHandler, model);
                                msg.sendToTarget();
                            }
                        } catch (InterruptedException e) {
                            // a newer touch replaced this timer
                        }
                        return;
                    }
                }
            };
            this.longTouchThread.start();
        }
    }

    /**
     * Read when clip buttons are built and by each clip clamp, shadow and fraction. Set it before
     * setModel(2); a later change alters the math while built buttons keep their width.
     */
    public void setClipBarSize(int size) {
        this.clipBarSize = size;
    }

    /**
     * Needs a built seek handle (model 1 or 4). Once layoutDone is cleared, the next layout puts
     * the container back at its params margin, dropping any drag offset.
     */
    protected void setSeekBarWidth(int width) {
        this.seekBarWidth = width;
        this.seekBarButton.getLayoutParams().width = width;
        this.layoutDone = false;
        invalidate();
    }

    /**
     * Applied at once only in model 4 with a built handle; otherwise it is used when setModel next
     * builds the handle.
     */
    protected void setSeekBar(Drawable dra) {
        this.seekBarDrawable = dra;
        if (this.model == 4 && this.seekBarButton != null) {
            this.seekBarButton.setBackground(dra);
        }
    }

    /**
     * Takes effect at the next draw of the rectangle; the redraw is requested only in model 3.
     */
    protected void setTrankBar(Drawable dra) {
        this.trankDrawable = dra;
        if (this.model == 3) {
            invalidate();
        }
    }

    /**
     * Read only when the clip handles are built, so call it before setModel(2).
     */
    public void setClipBar(Drawable startBar, Drawable endBar) {
        this.clipStartDrawable = startBar;
        this.clipEndDrawable = endBar;
    }

    /**
     * One drawable serves both sides; drawClipShadows sets its bounds before each draw.
     */
    public void setShadow(Drawable leftDra) {
        this.leftShadow = leftDra;
        this.rightShadow = leftDra;
    }

    public void setLimitBorder(boolean limitBorder) {
        this.limitBorder = limitBorder;
    }

    /**
     * Gates only onTrankChanged; the release callback is unaffected.
     */
    public void enableTrankCallback(boolean enable) {
        this.trankCallbackEnabled = enable;
    }

    /**
     * A repeated value does nothing, so handles are not reset. Otherwise the old children go and
     * the new model's containers are built. Values other than 1 to 4 leave the bar empty, and then
     * draw paints nothing and no drag is captured.
     */
    public void setModel(int m) {
        if (this.model != m) {
            removeViews();
            this.model = m;
            switch (m) {
                case 1:
                case 4:
                    addSeekBarLayout();
                    break;
                case 2:
                    setupClipModel();
                    break;
                case 3:
                    addTrankLayout();
                    break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.widthScale * MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!this.layoutDone) {
            super.onLayout(changed, l, t, r, b);
            this.layoutDone = true;
            if (this.measuredHeight == 0) {
                this.measuredHeight = getMeasuredHeight();
            }
            if (this.measuredWidth == 0) {
                this.measuredWidth = getMeasuredWidth();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.setDrawFilter(this.drawFilter);
        switch (this.model) {
            case 1:
            case 4:
                drawProgressShadow(canvas);
                return;
            case 2:
                drawClipShadows(canvas);
                return;
            case 3:
                drawTrank(canvas);
                return;
            default:
                return;
        }
    }

    public void clearCover() {
        invalidate();
    }

    public void updateProgress(float persent) {
        // Only model 4 is driven from outside. Example: width 1000, seekBarWidth 50, persent 0.5
        // gives (1000 − 50) × 0.5 = 475, a margin of 375, and a button left edge at 475, which
        // calculateProgress maps back to 0.5.
        if (this.model == 4) {
            this.progressValue = persent;
            int offset = ((int) ((getWidth() - this.seekBarWidth) * persent)) - this.handleOffset;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.seekBarLayout.getLayoutParams();
            params.leftMargin = offset;
            this.seekBarLayout.setLayoutParams(params);
            // Without clearing the flag, onLayout would ignore the new margin.
            this.layoutDone = false;
            invalidate();
        }
    }

    /**
     * Needs the clip handles built by setModel(2); fractions are stored as given and no listener
     * fires. Example: width 1000, clipBarSize 50, handleOffset 100, start 0.5, end 0.75 give a
     * start margin of 350 and an end right margin of 125, which updateClipPositions maps back to
     * 0.5 and 0.75.
     */
    public void updataClipProgress(float start, float end) {
        this.clipStart = start;
        this.clipEnd = end;
        int offset = ((int) ((getWidth() - (this.clipBarSize * 2)) * start)) - this.handleOffset;
        if (offset < (-this.handleOffset)) {
            offset = -this.handleOffset;
        }
        int endOffset = ((int) ((1.0f - end) * (getWidth() - (this.clipBarSize * 2)))) - this.handleOffset;
        if (endOffset < (-this.handleOffset)) {
            endOffset = -this.handleOffset;
        }
        RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) this.clipStartLayout.getLayoutParams();
        startParams.leftMargin = offset;
        this.clipStartLayout.setLayoutParams(startParams);
        RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) this.clipEndLayout.getLayoutParams();
        endParams.rightMargin = endOffset;
        this.clipEndLayout.setLayoutParams(endParams);
        this.layoutDone = false;
        invalidate();
    }

    /**
     * Needs the rectangle built by setModel(3). The length is set first with the old position (its
     * listener call happens then), and then the container moves. The rectangle is rebuilt from the
     * fractions: width 1000, position 0.25, length 0.5 gives 250 to 750.
     */
    public void updateTrankBar(float position, float length) {
        setTrankLength(length);
        setTrankBarPosition(position);
        this.trankRect.left = (int) (getWidth() * position);
        this.trankRect.right = this.trankRect.left + ((int) (getWidth() * length));
        this.trankRect.top = 0;
        this.trankRect.bottom = getHeight();
        invalidate();
    }

    /**
     * Keeps the position unless the range would pass the right edge, then shifts it left. Example:
     * position 0.8, length 0.3, width 1000, handleOffset 100 gives position 0.7, margin 600,
     * params width 500 and a rectangle from 700 to 1000.
     */
    public void setTrankLength(float length) {
        if (this.model == 3) {
            this.trankLength = length;
            if (length > 1.0f) {
                this.trankPosition = 0.0f;
            } else {
                this.trankEnd = this.trankPosition + length;
                if (this.trankEnd > 1.0f) {
                    this.trankPosition -= this.trankEnd - 1.0f;
                }
            }
            this.trankLength = length;
            int lengthOff = (int) (getWidth() * length);
            if (lengthOff < 0) {
                lengthOff = 0;
            }
            int position = (int) (this.trankPosition * getWidth());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.trankLayout.getLayoutParams();
            layoutParams.leftMargin = position - this.handleOffset;
            // Moves the container now, so updateTrankRect below reads the new left without waiting
            // for a layout pass.
            this.trankLayout.setLeft(position - this.handleOffset);
            layoutParams.width = lengthOff + (this.handleOffset * 2);
            this.trankLayout.setLayoutParams(layoutParams);
            this.layoutDone = false;
            updateTrankRect(this.trankLayout.getLeft());
        }
    }

    /**
     * No bounds check, no rectangle update and no listener call; updateTrankBar rebuilds the
     * rectangle afterwards.
     */
    private void setTrankBarPosition(float position) {
        if (this.model == 3) {
            int positionOff = (int) (getWidth() * position);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.trankLayout.getLayoutParams();
            layoutParams.leftMargin = positionOff - this.handleOffset;
            this.trankLayout.setLayoutParams(layoutParams);
            this.trankPosition = position;
            this.layoutDone = false;
            this.trankLayout.setLeft(positionOff - this.handleOffset);
            invalidate();
        }
    }

    public float getTrankPosition() {
        return this.trankPosition;
    }

    public float getTrankLangthPre() {
        return this.trankLength;
    }

    /**
     * Keeps the right end fixed and moves the left edge. Example: end 0.9, length 0.4, width 1000
     * gives position 0.5, margin 400, params width 600 and a rectangle from 500 to 900. A length
     * at or above the end starts the range at 0.
     */
    public void updateTrankLeftPosition(float position, float length) {
        if (this.model == 3) {
            if (length < this.trankEnd) {
                this.trankPosition = this.trankEnd - length;
            } else if (length <= 1.0f) {
                this.trankPosition = 0.0f;
                this.trankEnd = length;
            } else if (length > 1.0f) {
                this.trankPosition = 1.0f - length;
            }
            this.trankLength = length;
            int lengthOff = (int) (getWidth() * length);
            if (lengthOff < 0) {
                lengthOff = 0;
            }
            int positionOff = (int) (this.trankPosition * getWidth());
            // Fresh params replace the old ones, keeping only this left margin and width.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = positionOff - this.handleOffset;
            this.trankLayout.setLeft(positionOff - this.handleOffset);
            layoutParams.width = lengthOff + (this.handleOffset * 2);
            this.trankLayout.setLayoutParams(layoutParams);
            this.layoutDone = false;
            updateTrankRect(this.trankLayout.getLeft());
        }
    }

    /**
     * Keeps the left edge and moves the right end, shifting left only past the view edge. Example:
     * position 0.2, length 0.5 gives end 0.7.
     */
    public void updateTrankRightPosition(float position, float length) {
        if (this.model == 3) {
            if (length > 1.0f) {
                this.trankPosition = 0.0f;
            } else {
                this.trankEnd = this.trankPosition + length;
                if (this.trankEnd > 1.0f) {
                    this.trankPosition -= this.trankEnd - 1.0f;
                }
            }
            this.trankLength = length;
            int lengthOff = (int) (getWidth() * length);
            if (lengthOff < 0) {
                lengthOff = 0;
            }
            int positionOff = (int) (this.trankPosition * getWidth());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.trankLayout.getLayoutParams();
            layoutParams.leftMargin = positionOff - this.handleOffset;
            this.trankLayout.setLeft(positionOff - this.handleOffset);
            layoutParams.width = lengthOff + (this.handleOffset * 2);
            this.trankLayout.setLayoutParams(layoutParams);
            this.layoutDone = false;
            updateTrankRect(this.trankLayout.getLeft());
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        this.progressListener = l;
    }

    public void setOnClipBarChangeListener(OnClipBarChangeListener l) {
        this.clipBarListener = l;
    }

    public void setOnTrankChangeListener(OnTrankChangeListener l) {
        this.trankListener = l;
    }

    /**
     * When on, a drag that pauses about 400 ms triples the view's width and height until release.
     */
    public void setLongTouchEnable(boolean enabled) {
        this.longTouchEnabled = enabled;
    }

    /**
     * A null text keeps the previous text, while the color always changes. The text is drawn only
     * in model 3, over the range rectangle.
     */
    public void updateTrankText(String text, int color) {
        if (text != null) {
            this.trankText = text;
        }
        this.trankTextColor = color;
        invalidate();
    }
}
