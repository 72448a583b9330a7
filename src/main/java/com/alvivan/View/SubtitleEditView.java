/*
 * Subtitle editor overlay: a movable box, held inside this RelativeLayout, that contains an
 * EditText and three 50 px handle buttons for delete, confirm and resize. A ViewDragHelper moves
 * the box, its clamp callbacks record the box position in locationX and locationY, and onLayout
 * places the box there. While the resize handle is held, events passing through
 * onInterceptTouchEvent change the text size in 0.5 steps. Confirm and delete hide the keyboard
 * and, 200 ms later through a Handler, call onConfirm or onCancel; confirm first freezes the text
 * and hides the handles, and reset restores them.
 */
package com.alvivan.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alvivan.adapter.node.Subtitle;
import com.xplore.alvivan.R;

public class SubtitleEditView extends RelativeLayout {
    /**
     * 编辑字幕项按下监听器
     */
    public static interface OnItemButtonClickListener {
        public void onConfirm();

        public void onCancel();
    }
    private Typeface typeface; // 字幕字体

    /**
     * Passed to EditText.setTextSize(float), which reads the value as scaled pixels (sp).
     */
    private int defaultTextSize = 25; // 字幕文字的缺省大小
    private float textSize; // 字幕文字的大小
    private int textColor; // 字幕文字的颜色
    private String text; // 字幕文字

    /**
     * Top-left of the box in this view's coordinates; written by the drag clamps, reset and
     * setInitSubtitle, and read by onLayout.
     */
    private int locationX; // 字幕框在母视图中的位置
    private int locationY; // 字幕框在母视图中的位置

    /**
     * Side of each handle in pixels; half of it is the margin around the text and how far the box
     * may stick out of this view on each side.
     */
    private int handleSize; // 编辑按钮的大小

    private View dragTarget; // 视图
    private RelativeLayout dragLayout; // 布局
    private EditText editText; // 编辑文字
    private Button okButton, deleteButton, zoomButton; // 按钮
    private Drawable okDrawable, deleteDrawable, zoomDrawable; // 编辑按钮的背景图片

    private ViewDragHelper dragHelper = null; // 用于拖动

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the view.
     * Message 1 means confirm, 2 means cancel.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (itemButtonListener != null) {
                        itemButtonListener.onConfirm();
                    }
                    break;

                case 2:
                    if (itemButtonListener != null) {
                        itemButtonListener.onCancel();
                    }
                    break;
            }
        }
    };

    /**
     * True from a down on the zoom handle until the next up on that handle or the next event this
     * view's own onTouchEvent receives.
     */
    private boolean resizing; // 字幕编辑框尺寸重新设定标志
    private Point lastTouch; // 前次拖动位置

    private InputMethodManager inputMethodManager = null; // 软键盘管理器

    private OnItemButtonClickListener itemButtonListener = null; // 编辑字幕项按钮监听器

    public SubtitleEditView(Context context) {
        super(context);
        // createDragHelper comes after init because its callbacks read dragTarget, which
        // buildLayout sets.
        init();
        createDragHelper();
    }

    //    在xml加载时需要该构造函数，取消则不正常显示
    public SubtitleEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        createDragHelper();
    }

    /**
     * 初始化
     */
    private void init() {
        text = getContext().getResources().getString(R.string.subtitle); // 获得字幕文字
        textSize = defaultTextSize;
        textColor = Color.GREEN;
        resizing = false;

        handleSize = 50;
        lastTouch = new Point();

        okDrawable = getContext().getResources().getDrawable(R.mipmap.subtitle_ok);
        zoomDrawable = getContext().getResources().getDrawable(R.mipmap.subtitle_zoom);
        deleteDrawable = getContext().getResources().getDrawable(R.mipmap.subtitle_delete);

        // The drawables above must be loaded first because buildLayout applies them, and
        // bindListeners needs the buttons that buildLayout creates.
        buildLayout();
        bindListeners();
    }

    private void resizeText(MotionEvent event) {
        Point ev = new Point((int) event.getX(), (int) event.getY());
        // Only the sign of dx + dy matters: moving from (100, 100) to (103, 98) gives 1 and adds
        // 0.5, so each event changes the size by 0.5 whatever the distance, and a move where dx
        // equals -dy changes nothing.
        int offset = (ev.x - lastTouch.x) + (ev.y - lastTouch.y);

        if (offset > 0) {
            textSize += 0.5;
        } else if (offset < 0) {
            textSize -= 0.5;
        }
        // Keeps the size from dropping below 5.
        if (textSize <= 5) {
            textSize = 5;
        }

        lastTouch = ev;
        editText.setTextSize(textSize);
    }

    /**
     * 创建拖拉辅助对象
     */
    private void createDragHelper() {
        // A sensitivity of 1f keeps the platform's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The box may stick out by up to handleSize / 2 on each side. With this view 1000
                // wide, a box 300 wide and handleSize 50, left ranges from -25 to 725: a request
                // of 800 returns 725 and one of -40 returns -25. Storing the result lets onLayout
                // keep the box where the drag left it.
                locationX = left;

                if (left < -handleSize / 2) {
                    locationX = -handleSize / 2;
                } else if ((left + dragTarget.getWidth() - handleSize / 2) > getMeasuredWidth()) {
                    locationX = getWidth() - dragTarget.getWidth() + handleSize / 2;
                }

                return locationX;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Same rule as the horizontal clamp, applied to heights.
                locationY = top;

                if (top < -handleSize / 2) {
                    locationY = -handleSize / 2;
                } else if ((top + dragTarget.getHeight() - handleSize / 2) > getMeasuredHeight()) {
                    locationY = getHeight() - dragTarget.getHeight() + handleSize / 2;
                }

                return locationY;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // When deciding whether a move starts a drag, the helper only counts movement
                // along an axis whose range is above 0; a box as wide as this view gives 0 here.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return (child == dragTarget);
            }
        });
    }

    /**
     * 画Relative Layout以及里面的所有VIEW
     */
    private void buildLayout() {
        dragLayout = new RelativeLayout(getContext());

        editText = new EditText(getContext());
        editText.setTextSize(textSize);
        editText.setTextColor(textColor);
        editText.setText(text);
        if (typeface != null) {
            editText.setTypeface(typeface);
        }
        // 75 px at the default handle size, so the box is never narrower than one and a half
        // handles.
        editText.setMinWidth(handleSize / 2 * 3);

        //TextAlign
        editText.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Half-handle margins leave room for the corner handles to overlap the text border.
        lParam.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);

        editText.setLayoutParams(lParam);
        editText.setId(R.id.subtitle_edit_view_text_id);
        editText.setBackgroundResource(R.drawable.edit_text_border);
        dragLayout.addView(editText);

        // With no position rules it sits at the box's top-left, so its center falls on the text's
        // top-left corner.
        deleteButton = new Button(getContext());
        deleteButton.setBackground(deleteDrawable);
        deleteButton.setWidth(handleSize);
        deleteButton.setHeight(handleSize);
        lParam = new RelativeLayout.LayoutParams(handleSize, handleSize);
        deleteButton.setLayoutParams(lParam);
        dragLayout.addView(deleteButton);

        okButton = new Button(getContext());
        okButton.setBackground(okDrawable);
        okButton.setWidth(handleSize);
        okButton.setHeight(handleSize);
        lParam = new RelativeLayout.LayoutParams(handleSize, handleSize);
        lParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.subtitle_edit_view_text_id);
        // A negative right margin of half a handle centers the button on the text's right edge;
        // with no vertical rule it stays at the top like the delete button.
        lParam.rightMargin = -handleSize / 2;
        okButton.setLayoutParams(lParam);
        dragLayout.addView(okButton);

        zoomButton = new Button(getContext());
        zoomButton.setBackground(zoomDrawable);
        zoomButton.setWidth(handleSize);
        zoomButton.setHeight(handleSize);
        lParam = new RelativeLayout.LayoutParams(handleSize, handleSize);
        // Placed under the text's bottom margin and, like the confirm button, centered on the
        // text's right edge.
        lParam.addRule(RelativeLayout.BELOW, R.id.subtitle_edit_view_text_id);
        lParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.subtitle_edit_view_text_id);
        lParam.rightMargin = -handleSize / 2;
        zoomButton.setLayoutParams(lParam);
        dragLayout.addView(zoomButton);

        dragLayout.setId(R.id.subtitle_edit_view_drag_id);
        addView(dragLayout);
        dragTarget = dragLayout;

        // The box has not been laid out yet, so these read 0 and it starts at this view's top-left
        // corner.
        locationX = dragLayout.getLeft();
        locationY = dragLayout.getTop();
    }

    /**
     * 给UI中的各个VIEW添加监听器
     */
    private void bindListeners() {
        // 按删除按钮
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The keyboard is hidden at once; onCancel runs 200 ms later on the handler's
                // thread.
                messageHandler.sendEmptyMessageDelayed(2, 200); // 延迟200ms
            }
        });

        // 按OK按钮
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The box is already frozen when onConfirm runs.
                finishEditing();
                messageHandler.sendEmptyMessageDelayed(1, 200);
            }
        });

        // 按放大按钮
        zoomButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resizing = true;
                        lastTouch.x = (int) event.getX();
                        lastTouch.y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        resizing = false;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 隐藏软件盘
     */
    private void hideKeyboard() {
        // The service is fetched on first use and then cached.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 结束文字编辑
     */
    private void finishEditing() {
        // reset undoes each of these steps.
        editText.setBackground(null);
        deleteButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        editText.setEnabled(false);
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the helper reports that a settle is still in progress.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    /**
     * 获得字幕框的X位置
     */
    public int getLocationX() {
        return locationX;
    }

    /**
     * 获得字幕框的Y位置
     */
    public int getLocationY() {
        return locationY;
    }

    /**
     * 获得字幕文字
     */
    public String getText() {
        // Reads the EditText's live content; the text field holds only the initial, reset or
        // restored string.
        return editText.getText().toString();
    }
    /**
     * 获得字幕文字的颜色
     */
    public int getTextColor() {
        return textColor;
    }
    /**
     * 获得字幕文字的大小
     */
    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Called only for XML inflation. The constructor already added dragLayout and made it
        // dragTarget, and it is child 0, so this sets the same view.
        dragTarget = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptTouchEvent = false;

        // While resizing, each event on its way to the zoom handle also resizes the text, and the
        // result of this view's own onTouchEvent becomes the intercept decision.
        if (resizing) {
            resizeText(ev); // 重置文字大小
            interceptTouchEvent = super.onTouchEvent(ev);
        } else {
            // Once the helper returns true, the rest of the gesture goes to onTouchEvent instead
            // of the children.
            interceptTouchEvent = dragHelper.shouldInterceptTouchEvent(ev);
        }

        return interceptTouchEvent;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only dragTarget is placed, at locationX and locationY with its measured size; other
        // children get no layout call here, and the RelativeLayout rules of this view are not
        // applied.
        int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);

            if (child == dragTarget) {
                child.layout(locationX, locationY,
                        locationX + child.getMeasuredWidth(),
                        locationY + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;


        // Both branches clear the flag, so any event that reaches here while resizing ends it.
        if (resizing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    resizing = false;
                    break;
                default:
                    resizing = false;
                    break;
            }

            handled = super.onTouchEvent(event);
        } else {
            // Feeds every event to the helper and returns true, so this view keeps receiving the
            // gesture the helper is tracking.
            dragHelper.processTouchEvent(event);
        }

        return handled;
    }

    /**
     * 重置UI
     */
    public void reset() {
        editText.setEnabled(true);
        text = getResources().getString(R.string.subtitle); // 字幕文字重置为缺省文字
        // Centers the box using sizes from the last layout: a 1000 x 600 view and a 300 x 100 box
        // give (350, 250).
        locationX = getWidth() / 2 - dragTarget.getWidth() / 2;
        locationY = getHeight() / 2 - dragTarget.getHeight() / 2;
        editText.setBackgroundResource(R.drawable.edit_text_border);
        deleteButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        textColor = Color.WHITE;
        textSize = defaultTextSize;
        typeface = null;

        editText.setTextSize(textSize);
        editText.setTypeface(Typeface.DEFAULT);
        editText.setText(text);
        editText.setTextColor(textColor);

        // The margins mirror the new position, and setLayoutParams requests a layout in which
        // onLayout moves the box to locationX and locationY.
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) dragTarget.getLayoutParams();
        lParams.leftMargin = locationX;
        lParams.topMargin = locationY;
        dragTarget.setLayoutParams(lParams);
    }

    /**
     * 设置字幕编辑界面按钮的背景图标
     *
     * @param ok,delete,zoom 接钮的背景图标
     */
    public void setEditView(Drawable ok, Drawable delete, Drawable zoom) {
        okDrawable = ok;
        deleteDrawable = delete;
        zoomDrawable = zoom;
        okButton.setBackground(okDrawable);
        deleteButton.setBackground(deleteDrawable);
        zoomButton.setBackground(zoomDrawable);
    }

    /**
     * 设置初始字幕
     */
    public void setInitSubtitle(Subtitle subtitle, Typeface typeface) {
        // Copies the saved text, position, colour and size; a null typeface is stored but leaves
        // the EditText's current typeface in place.
        text = subtitle.subtitle;

        locationX = subtitle.locationX;
        locationY = subtitle.locationY;

        textColor = subtitle.color;
        textSize = subtitle.textSize;
        this.typeface = typeface;

        editText.setTextSize(textSize);
        if (typeface != null) {
            editText.setTypeface(typeface);
        }
        editText.setText(text);
        editText.setTextColor(textColor);

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) dragTarget.getLayoutParams();
        lParams.leftMargin = locationX;
        lParams.topMargin = locationY;
        dragTarget.setLayoutParams(lParams);
    }

    /**
     * 设置编辑字幕项按钮监听器
     */
    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        itemButtonListener = listener;
    }

    /**
     * 设置字幕文字颜色
     */
    public void setTextColor(int color) {
        textColor = color;
        editText.setTextColor(textColor);
    }

    /**
     * 设置字幕文字字体
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        if (this.typeface != null) {
            editText.setTypeface(this.typeface);
        }
    }

    /**
     * 设置字幕文字字体
     */
    public void setTypeface(Typeface typeface) {
        // Only stores the value; the EditText keeps its current typeface, since only setTypeFace
        // and setInitSubtitle apply one to it.
        this.typeface = typeface;
    }
}
