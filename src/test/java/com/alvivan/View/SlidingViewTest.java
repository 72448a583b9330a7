/*
 * Checks SlidingView's menu through its public calls and through drags. setUp builds the view with
 * a 100 px drag button and a row of two panes, records each state the change listener reports and
 * each drag-button event, then measures and lays it out at 320 by 200. Moves are animated, so each
 * test calls settle() after starting one and only then reads getScrollX(). Both lists are compared
 * whole, so an extra or missing report fails a test.
 */
package com.alvivan.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xplore.alvivan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingViewTest {
    /**
     * Each state the view reports, in order of arrival.
     */
    private final List<Boolean> states = new ArrayList<>();
    private final List<String> button = new ArrayList<>();
    private SlidingView view;

    /** On the 320 px screen a 100 px drag button gives closed scroll 220, open scroll 110. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new SlidingView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dragButtonWidth, "100px").build());
        LinearLayout row = new LinearLayout(context);
        // Each pane is MATCH_PARENT (-1) in both directions.
        row.addView(new FrameLayout(context), new LinearLayout.LayoutParams(-1, -1));
        row.addView(new FrameLayout(context), new LinearLayout.LayoutParams(-1, -1));
        view.addView(row);
        view.setOnSlidingViewStateChangeListener(states::add);
        view.setOnClickDragButtonListener(new SlidingView.OnClickDragButtonListener() {
            @Override
            public void onDragButtonClick() {
                button.add("click");
            }

            @Override
            public void onDragButtonTouch(boolean touch) {
                button.add("touch " + touch);
            }
        });
        // A host measures twice before the first layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        Touch.layout(view, 320, 200);
    }

    /** Runs a second of frames; each frame's draw would let the view compute its scroll. */
    private void settle() {
        for (int frame = 0; frame < 60; frame++) {
            // SystemClock.sleep moves the clock 17 ms per frame, 60 frames making 1020 ms, so a
            // started scroll has time to reach its end.
            SystemClock.sleep(17);
            view.computeScroll();
        }
    }

    @Test
    public void openCloseAndToggleSnapTheMenuAndTellTheListenerOfEachChange() {
        assertEquals(220, view.getScrollX());
        view.openMenu();
        // The menu is already open, and states still gets a single true for both calls, so an open
        // while open reports nothing.
        view.openMenu();
        settle();
        assertTrue(view.isMenuOpen());
        assertEquals(110, view.getScrollX());
        view.toggle();
        // toggle has already closed the menu, so this closeMenu adds no second false.
        view.closeMenu();
        settle();
        assertEquals(220, view.getScrollX());
        view.toggle();
        settle();
        assertEquals(110, view.getScrollX());
        // One entry per real change: open, then the toggle's close, then the last toggle's open.
        assertEquals(Arrays.asList(true, false, true), states);
    }

    @Test
    public void releaseSnapsToTheNearerSideAndATapOnTheDragButtonClicks() {
        // A 180 px drag to the right at y 50, from 20 through 100 to 200; on release it snaps
        // open.
        Touch.drag(view, 50, 20, 100, 200);
        settle();
        assertEquals(110, view.getScrollX());
        // The same distance to the left, ending at -150, snaps the menu closed again.
        Touch.drag(view, 50, 30, -50, -150);
        settle();
        assertEquals(220, view.getScrollX());
        button.clear();
        // Down and up at x 20 with no move between them count as a tap on the drag button.
        Touch.drag(view, 50, 20);
        assertEquals(Arrays.asList("touch true", "click", "touch false"), button);
        // After the two drags the tap adds a third entry, false, though the menu was already
        // closed.
        assertEquals(Arrays.asList(true, false, false), states);
    }
}
