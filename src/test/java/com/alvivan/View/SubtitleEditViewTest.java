/*
 * Checks SubtitleEditView inside an activity. setUp gives it a subtitle with text, position,
 * colour, size and a typeface, records the listener's calls, and finds the draggable box and the
 * text field by id. Tests read these back, click the box's children by index (1 delete, 2 OK, 3
 * zoom, as used here) and send touches to the outer view. The third test builds its own view in
 * code and checks that reset() centres the box.
 */
package com.alvivan.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvivan.adapter.node.Subtitle;
import com.xplore.alvivan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubtitleEditViewTest {
    /**
     * The listener's calls, in order.
     */
    private final List<String> calls = new ArrayList<>();
    private SubtitleEditView view;
    private ViewGroup box;
    private EditText text;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SubtitleEditView(activity, null);
        view.onFinishInflate(); // as LayoutInflater does for a view built from XML
        view.setOnItemButtonClickListener(new SubtitleEditView.OnItemButtonClickListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        activity.setContentView(view);
        Subtitle subtitle = new Subtitle();
        subtitle.subtitle = "Hello";
        subtitle.locationX = 30;
        subtitle.locationY = 40;
        subtitle.color = Color.RED;
        subtitle.textSize = 30;
        view.setInitSubtitle(subtitle, Typeface.MONOSPACE);
        // Runs what setContentView and setInitSubtitle posted to the main looper before the views
        // are looked up and their positions asserted.
        ShadowLooper.idleMainLooper();
        box = view.findViewById(R.id.subtitle_edit_view_drag_id);
        text = view.findViewById(R.id.subtitle_edit_view_text_id);
    }

    @Test
    public void showsTheSubtitleAndItsOkAndDeleteButtonsReachTheListener() {
        assertEquals("Hello", view.getText());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Typeface.MONOSPACE, text.getTypeface());
        // The box's left and top are the subtitle's locationX 30 and locationY 40.
        assertEquals(30, box.getLeft());
        assertEquals(40, box.getTop());
        box.getChildAt(2).performClick(); // OK
        // 200 ms of main-looper time lets whatever the click posted or delayed run before its
        // effect is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After OK the text field is disabled, so it no longer takes edits.
        assertFalse(text.isEnabled());
        box.getChildAt(1).performClick(); // delete
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Each button reaches the listener once: OK as confirm, delete as cancel.
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }

    @Test
    public void draggingTheZoomButtonResizesTheText() {
        View zoom = box.getChildAt(3);
        // 25 px inside the zoom button, in the outer view's coordinates: the box's offset plus the
        // button's offset within the box.
        float x = box.getLeft() + zoom.getLeft() + 25;
        float y = box.getTop() + zoom.getTop() + 25;
        Touch.send(view, MotionEvent.ACTION_DOWN, x, y);
        Touch.send(view, MotionEvent.ACTION_MOVE, x + 5, y + 5); // down-right: +0.5 each
        Touch.send(view, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        Touch.send(view, MotionEvent.ACTION_MOVE, x + 8, y + 6); // up-left: -0.5
        Touch.send(view, MotionEvent.ACTION_UP, x + 8, y + 6);
        // From 30: +0.5, +0.5, then -0.5 gives 30.5. The 5 px and 10 px steps each count 0.5, so
        // the change depends on each move's direction, not its length.
        assertEquals(30.5f, view.getTextSize(), 0f);
        assertEquals(30.5f, text.getTextSize(), 0f);
    }

    @Test
    public void aViewBuiltInCodeLaysOutItsBoxAndResetCentresIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with the one-argument constructor and no onFinishInflate, unlike setUp, so the box
        // must come from code alone.
        SubtitleEditView built = new SubtitleEditView(activity);
        activity.setContentView(built);
        ShadowLooper.idleMainLooper();
        built.reset();
        ShadowLooper.idleMainLooper();
        View box = built.getChildAt(0);
        // Centred means half the parent's size less half the box's; a 480 px parent and a 200 px
        // box give 240 - 100 = 140.
        assertEquals(built.getWidth() / 2 - box.getWidth() / 2, box.getLeft());
        assertEquals(built.getHeight() / 2 - box.getHeight() / 2, box.getTop());
    }
}
