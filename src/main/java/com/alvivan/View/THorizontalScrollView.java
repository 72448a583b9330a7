/*
 * Horizontal scroll view that never intercepts touches from its children and, while its touch area
 * is active, refuses any gesture whose down lands right of touchArea pixels; subclasses set the
 * area through setTouchArea. Each constructor calls setEnabled(false).
 */
package com.alvivan.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class THorizontalScrollView extends HorizontalScrollView {

	private boolean touchAreaActive;
	private int touchArea;

	public THorizontalScrollView(Context context) {
		super(context);

		disableTouch();
	}

	public THorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		disableTouch();
	}

	public THorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		disableTouch();
	}

	/**
	 * 暂停接受MOTIONEVENT
	 */
	private void disableTouch() {
		setEnabled(false);
	}

	/**
	 * 获得可触摸区域
	 */
	public int getTouchArea() {
		return touchArea;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bTouched = true;

		if ((ev.getAction() == MotionEvent.ACTION_DOWN)
				&& touchAreaActive
				&& (ev.getX() > touchArea)) {
			// Returning false for the down means this view receives none of the rest of that
			// gesture.
			bTouched = false; // 点击区域以外的触摸不会被接受
		} else {
			bTouched = super.onTouchEvent(ev);
		}

		return bTouched;
	}

	/**
	 * 设置可触摸区域
	 */
	public void setTouchArea(boolean bActive, int nArea) {
		touchAreaActive = bActive;
		touchArea = nArea;
	}
}
