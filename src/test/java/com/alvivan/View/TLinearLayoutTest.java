/*
 * Checks that TLinearLayout's onInterceptTouchEvent returns false for down, move and up.
 */
package com.alvivan.View;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TLinearLayoutTest {
    @Test
    public void neverInterceptsItsChildrensTouches() {
        TLinearLayout layout = new TLinearLayout(RuntimeEnvironment.getApplication());
        // The three actions go to one layout in gesture order, so a down seen earlier cannot make
        // a later event intercepted.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0)));
        }
    }
}
