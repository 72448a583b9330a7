/*
 * Checks, under Robolectric, the welcome guide: its three-page pager, the dot indicator that
 * follows the current page, and the two ways out to MainActivity, which are the start button on a
 * page and a swipe past the last page. Leaving the guide stores false under "first_insert", so a
 * later launch goes straight to MainActivity without showing the pages.
 */
package com.alvivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvivan.core.Preferences;
import com.xplore.alvivan.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Checks both halves of leaving: MainActivity was started and this activity is finishing;
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only a
     * later start.
     */
    private static void assertOpensHome(WelcomeActivity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideFollowsItsPagesAndItsButtonOpensHomeOnce() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.fragment_guide_viewpager);
        LinearLayout dots = activity.findViewById(R.id.welcome_indicator_layout);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(2);
        // Drains the main looper so any work the page change posted has run before the dots are
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        ArrayList<View> buttons = new ArrayList<View>();
        // The start button is found by its text rather than an id, and the first match is clicked.
        pager.findViewsWithText(buttons, activity.getString(R.string.start_experiencing), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertOpensHome(activity);
        // The default of true means an unset flag counts as a first start; after the button it
        // must read false.
        assertFalse(Preferences.getInstance(activity).getBoolean("first_insert", true));
        // a later start skips the guide
        assertOpensHome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    @Test
    public void swipingPastTheLastPageOpensHome() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.fragment_guide_viewpager);
        // Jumps to the last page without animation, so the swipe below begins there.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        // The drag starts at 80% of the width and half the height, then five moves step left 40 px
        // every 10 ms and the up lands 200 px left of the start, a fast leftward fling past the
        // last page.
        float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
        ShadowLooper.idleMainLooper();
        assertOpensHome(activity);
    }
}
