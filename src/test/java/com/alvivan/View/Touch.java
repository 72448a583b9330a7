package com.alvivan.View;

import android.view.MotionEvent;
import android.view.View;

/** Sends one-finger touch events to a view, as its window would. */
public final class Touch {
    private Touch() {
    }

    public static boolean send(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** Down at the first x, a move to each next one, up at the last. */
    public static void drag(View view, float y, float... xs) {
        send(view, MotionEvent.ACTION_DOWN, xs[0], y);
        for (int i = 1; i < xs.length; i++) {
            send(view, MotionEvent.ACTION_MOVE, xs[i], y);
        }
        send(view, MotionEvent.ACTION_UP, xs[xs.length - 1], y);
    }

    /** Measures and lays out the view at exactly this size. */
    public static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
