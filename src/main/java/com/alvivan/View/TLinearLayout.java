/*
 * LinearLayout whose onInterceptTouchEvent always returns false, so each touch reaches the child
 * under it first and this layout sees a gesture only when no child handles it.
 */
package com.alvivan.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TLinearLayout extends LinearLayout {

	public TLinearLayout(Context context) {
		super(context);
	}

	public TLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 不接受MotionEvent
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

}
