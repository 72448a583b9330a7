/*
 * Side-menu container: a horizontal scroll view whose one LinearLayout child holds a menu panel
 * and a content panel, and which snaps between a closed scroll position (maxScrollX) and an open
 * one (openScrollX). onMeasure sizes the two panels from the screen width and fixes these
 * positions, onLayout jumps to the closed position, and touch handling moves between the two. Each
 * open or close, whether from a release, openMenu, closeMenu or toggle, also resizes the touchable
 * strip kept by the base class and tells the state listener if one is set. The drag-button
 * listener hears presses inside that strip and short taps inside its last dp_40.
 */
package com.alvivan.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xplore.alvivan.R;

public class SlidingView extends THorizontalScrollView {

    /**
     * 滑动状态改变监听器
     */
    public static interface OnSlidingViewStateChangeListener {
        public void onStateChanged(boolean menuOpen);
    }

    /**
     * 拖动按钮监听
     */
    public static interface OnClickDragButtonListener {
        public void onDragButtonClick();

        public void onDragButtonTouch(boolean istouch);
    }

    /**
     * Scroll X when closed, screenWidth minus dragButtonWidth; the menu panel is given this same
     * width, so scrolling this far brings the content panel's left edge to the view's left edge.
     */
    private int maxScrollX; // 菜单关闭状态下X滚动值
    /**
     * Half of maxScrollX, rounded down; it is the fallback open position and part of the release
     * threshold in handleTouchUp.
     */
    private int midScrollX; // X滚动值中间值
    /**
     * Scroll X when open: the menu's layout width if positive, else midScrollX, or 2 * midScrollX
     * - menuWidth once setMenuWidth runs after the first measure.
     */
    private int openScrollX; // 正常状态下打开菜单X滚动值
    private boolean menuOpen; // 菜单打开标志
    /**
     * Set again on every measure pass before the first changed layout, and cleared by every
     * openMenu call.
     */
    private boolean firstOpen; // 第一次打开标志
    /**
     * Set by the first layout that reports a change; from then on onMeasure no longer rewrites the
     * panel widths.
     */
    private boolean laidOut; // 页面布局已确定标志
    private boolean menuWidthRead; // the menu's own width has been read

    private Drawable dragDrawable = null; // 拖动按钮图片
    private int dragButtonWidth; // 拖动按钮宽度

    /**
     * Stays 0 until setMenuWidth; while open the touchable strip is menuWidth plus dp_40 wide.
     */
    private int menuWidth; // 菜单宽度
    /**
     * Where the latest ACTION_DOWN landed, in view coordinates; handleTouchUp compares the release
     * point against it.
     */
    private Point touchPoint = new Point(); // 点中位置
    /**
     * Taken once in the constructor and never updated afterwards.
     */
    private int screenWidth; // 屏幕宽度
    private OnSlidingViewStateChangeListener stateChangeListener = null; // 滑动状态改变监听器
    private OnClickDragButtonListener clickListener = null;

    public SlidingView(Context context) {
        this(context, null, 0);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        // The one-argument constructor goes straight to the three-argument one, so only this
        // constructor sets the black default; the others leave dragDrawable null until
        // setDragDrawable.
        dragDrawable = new ColorDrawable(Color.BLACK); // 缺省拖动按钮为黑色
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingView, defStyle, 0);
        int indexCount = a.getIndexCount();
        // getIndexCount and getIndex visit only attributes that XML or the style actually set, so
        // when dragButtonWidth is absent the field keeps 0 and maxScrollX equals the screen width.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.SlidingView_dragButtonWidth:
                    dragButtonWidth = a.getDimensionPixelSize(attr, (int)
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
                    break;
            }
        }
        // Returns the TypedArray to its shared pool; it must not be read after this.
        a.recycle();
    }

    /**
     * A release that moved less than 2 px on both axes, inside the last dp_40 strip of the touch
     * area, counts as a drag-button click; a cancelled gesture never does. Then the view snaps open
     * or closed.
     */
    private void handleTouchUp(MotionEvent ev) {
        // Example, if dp_40 is 120 px and the view is closed so the touch area is 120: a down at x
        // 50 released at x 51 on the same y counts as a click (50 > 0, 50 < 120, moved 1 px),
        // while a release 2 px away on either axis does not.
        if (ev.getAction() == MotionEvent.ACTION_UP && touchPoint.x > getTouchArea() - (int) getResources().getDimension
                (R.dimen.dp_40) && touchPoint.x < getTouchArea() && Math.abs(touchPoint.x - (int) ev.getX()) < 2 && Math.abs(touchPoint.y - (int) ev.getY()) < 2) {
            if (clickListener != null) {
                clickListener.onDragButtonClick();
            }
        }

        // The threshold is midScrollX + openScrollX / 2: with maxScrollX 980, midScrollX 490 and
        // openScrollX 490 it is 735, so a release at scroll 700 opens and one at 800 closes. The
        // listener hears the state on every release, even when it did not change.
        if (getScrollX() < midScrollX + openScrollX / 2) { //移动小于设定菜单区域宽度的1/2时候，恢复打开状态
            smoothScrollTo(openScrollX, 0);
            setTouchArea(true, (int) (menuWidth + getResources().getDimension(R.dimen
                    .dp_40)));
            menuOpen = true;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(menuOpen);
            }
        } else { // 否则关闭菜单
            smoothScrollTo(maxScrollX, 0);
            setTouchArea(true, (int) getResources().getDimension(R.dimen.dp_40));
            menuOpen = false;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(menuOpen);
            }
        }
    }

    /**
     * True for x strictly left of the base class's touch area, which covers the dp_40 strip when
     * closed and the visible menu plus that strip when open.
     */
    private boolean isInTouchArea(int x) {
        return x < getTouchArea();
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // Does nothing when already closed, so the listener is not told twice.
        if (menuOpen) {
            smoothScrollTo(maxScrollX, 0);
            setTouchArea(true, (int) getResources().getDimension(R.dimen.dp_40));
            menuOpen = false;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(menuOpen);
            }
        }
    }

    /**
     * 是否第一次打开菜单
     */
    public boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * 菜单是否处于打开状态
     */
    public boolean isMenuOpen() {
        return menuOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base class always returns false, so children get each touch first and this view only
        // sees gestures they leave unhandled.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Any changed layout, such as a size change, jumps straight to the closed position
            // without animation.
            scrollTo(maxScrollX, 0);
            laidOut = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Expects child 0 to be a LinearLayout whose children 0 and 1 are ViewGroups; any other
        // child type makes these casts throw ClassCastException.
        if (!laidOut) {
            LinearLayout linearLayout = (LinearLayout) getChildAt(0);
            ViewGroup menu = (ViewGroup) linearLayout.getChildAt(0);
            ViewGroup content = (ViewGroup) linearLayout.getChildAt(1);

            firstOpen = true;

            // Example with screenWidth 1080 and dragButtonWidth 100: maxScrollX 980 and midScrollX
            // 490; the menu becomes 980 wide and the content 1080, so a full-screen view at scroll
            // 0 still shows 100 px of content.
            maxScrollX = screenWidth - dragButtonWidth;
            midScrollX = maxScrollX / 2;

            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive and fall back to
            // midScrollX. The menu's own width is read on the first pass only, since a second
            // pass before layout would read back the maxScrollX assigned just below.
            if (!menuWidthRead) {
                openScrollX = menu.getLayoutParams().width;
                if(openScrollX <= 0) {
                    openScrollX = midScrollX;
                }
                menuWidthRead = true;
            }
            // The widths are written straight into the layout params before super.onMeasure, so
            // this same pass already measures with them.
            menu.getLayoutParams().width = maxScrollX;
            content.getLayoutParams().width = screenWidth;
        }
        // Runs on every measure, so a measure while the menu is open narrows the strip to dp_40
        // until onTouchEvent widens it again on the next event.
        setTouchArea(true, (int) getResources().getDimension(R.dimen.dp_40)); //初始化时，将可点击区域设定为拖动按钮宽度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bTouched = true;
        final int action = ev.getAction();

        // Refreshed before any super call, because the base class uses touchArea to reject an
        // ACTION_DOWN to its right.
        if (menuOpen) {
            setTouchArea(true, menuWidth + (int) getResources().getDimension
                    (R.dimen.dp_40));
        } else {
            setTouchArea(true, (int) getResources().getDimension(R.dimen.dp_40));
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:// 点下
                // Kept for handleTouchUp's click test and movement check.
                touchPoint.set((int) ev.getX(), (int) ev.getY());
                if (clickListener != null && isInTouchArea(touchPoint.x)) {
                    clickListener.onDragButtonTouch(true);
                }
                break;
            // Returns without calling super, so the base scroll view never sees the release; the
            // final position comes only from handleTouchUp's smoothScrollTo.
            case MotionEvent.ACTION_UP:// 松开
                handleTouchUp(ev);
                if (clickListener != null && isInTouchArea((int) ev.getX())) {
                    clickListener.onDragButtonTouch(false);
                }
                return bTouched;
            // Snaps like a release, but handleTouchUp's click test requires ACTION_UP, so a cancel
            // never counts as a click.
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp(ev);
                if (clickListener != null && isInTouchArea((int) ev.getX())) {
                    clickListener.onDragButtonTouch(false);
                }
                return bTouched;
            // This matches only the second pointer's down, as a combined action value. It skips
            // the onDragButtonTouch(false) call and goes straight to super.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                break;
            // Moves and other actions report onDragButtonTouch(false) whenever they are inside the
            // area, then reach super, which scrolls the view.
            default:
                if (clickListener != null && isInTouchArea((int) ev.getX())) {
                    clickListener.onDragButtonTouch(false);
                }
        }

        bTouched = super.onTouchEvent(ev);

        return bTouched;
    }

    /**
     * 打开菜单
     */
    public void openMenu() {
        // firstOpen is cleared even when the menu is already open, while the scroll, touch area
        // and listener call happen only on a real change.
        firstOpen = false;
        if (!menuOpen) {
            smoothScrollTo(openScrollX, 0);
            setTouchArea(true, (int) (menuWidth + getResources().getDimension
                    (R.dimen.dp_40)));
            menuOpen = true;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(menuOpen);
            }
        }
    }

    /**
     * 设置拖动按钮图片
     */
    public void setDragDrawable(Drawable drawable) {
        dragDrawable = drawable;
    }

    /**
     * 设置菜单宽度和打开时的起始X位置
     *
     * @param menuWidth  菜单宽度
     */
    public void setMenuWidth(int menuWidth) {
        // Equals maxScrollX - menuWidth, less 1 when maxScrollX is odd (981 gives 490 + 490 -
        // menuWidth). Before the first onMeasure midScrollX is 0 and the result is negative, and the
        // first onMeasure overwrites it.
        openScrollX = midScrollX + midScrollX - menuWidth;
        this.menuWidth = menuWidth;
    }

    /**
     * 设置点击拖动按钮监听器
     */
    public void setOnClickDragButtonListener(OnClickDragButtonListener listener) {
        clickListener = listener;
    }

    /**
     * 设置滑动状态改变监听器
     */
    public void setOnSlidingViewStateChangeListener(OnSlidingViewStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /**
     * 打开或关闭菜单
     */
    public void toggle() {
        if (menuOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
