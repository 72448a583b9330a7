/*
 * Checks that THorizontalScrollView, holding a 1000 px child in a 300 px view, takes a down only
 * inside its touch area and does not intercept a move.
 */
package com.alvivan.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class THorizontalScrollViewTest {
    @Test
    public void refusesADownPastItsTouchAreaAndNeverInterceptsAChild() {
        Context context = RuntimeEnvironment.getApplication();
        THorizontalScrollView view = new THorizontalScrollView(context);
        view.addView(new View(context), new FrameLayout.LayoutParams(1000, 100));
        Touch.layout(view, 300, 100);
        view.setTouchArea(true, 120);
        assertFalse(Touch.send(view, MotionEvent.ACTION_DOWN, 121, 50));
        // With the area set to 120, a down at x 121 is refused and one at exactly 120 accepted, so
        // the bound is inclusive.
        assertTrue(Touch.send(view, MotionEvent.ACTION_DOWN, 120, 50));
        // Even after the accepted down, a move is not intercepted.
        assertFalse(view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 50, 0)));
    }
}
