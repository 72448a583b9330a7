/*
 * Drives ClipSeekBar in its modes with drags through the Touch helper on a 1000 x 100 bar inside a
 * FrameLayout. Every listener kind writes its reported fractions, formatted to three decimals,
 * into the shared changed and released fields, so assertions compare strings. After any update
 * call the bar is laid out again so the new handle positions are in place before the next drag.
 */
package com.alvivan.seekbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvivan.View.Touch;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bars are 1000 x 100. Each handle reaches 100 px past its button on both sides; a touch there,
 * off the button, goes straight to the bar's drag helper.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipSeekBarTest {
    /**
     * Latest values from any listener during a drag and at release; each report overwrites them.
     */
    private String changed;
    private String released;

    private static String fractions(float... values) {
        StringBuilder text = new StringBuilder();
        for (float value : values) {
            // Locale.ROOT keeps a dot as the decimal mark whatever the default locale, so 0.31578
            // gives "0.316".
            text.append(String.format(Locale.ROOT, " %.3f", value));
        }
        return text.toString().trim();
    }

    private ClipSeekBar bar(int model) {
        Context context = RuntimeEnvironment.getApplication();
        ClipSeekBar bar = new ClipSeekBar(context, null);
        bar.setModel(model);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(bar, new FrameLayout.LayoutParams(1000, 100));
        relayout(bar);
        // All three listener kinds are registered so one bar() serves every mode; they share the
        // two fields.
        bar.setOnProgressChangeListener(new ClipSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                changed = fractions(progress);
            }

            @Override
            public void onProgressReleased(float progress) {
                released = fractions(progress);
            }
        });
        bar.setOnClipBarChangeListener(new ClipSeekBar.OnClipBarChangeListener() {
            @Override
            public void onClipBarChanged(float start, float end) {
                changed = fractions(start, end);
            }

            @Override
            public void onClipBarReleased(float start, float end) {
                released = fractions(start, end);
            }
        });
        bar.setOnTrankChangeListener(new ClipSeekBar.OnTrankChangeListener() {
            @Override
            public void onTrankChanged(float position, float length) {
                changed = fractions(position, length);
            }

            @Override
            public void onTrankReleased(float position, float length) {
                released = fractions(position, length);
            }
        });
        return bar;
    }

    private static void relayout(ClipSeekBar bar) {
        Touch.layout((View) bar.getParent(), 1000, 100);
    }

    @Test
    public void progressHandleDragsWithinTheBarAndReportsItsFraction() {
        ClipSeekBar bar = bar(ClipSeekBar.SEEK_BAR_MODEL_SIMPLE);
        // The button is 50 wide, leaving 950 px of travel; moving from 75 to 375 shifts it 300,
        // and 300 / 950 = 0.3158 reads "0.316".
        Touch.drag(bar, 50, 75, 375); // button from 0 to 300 of 950
        assertEquals("0.316", changed);
        assertEquals("0.316", released);
        // Drags far past either end clamp the fraction to 1 and 0.
        Touch.drag(bar, 50, 375, 5000);
        assertEquals("1.000", released);
        Touch.drag(bar, 50, 900, -5000);
        assertEquals("0.000", released);
    }

    @Test
    public void clipHandlesStopAtEachOtherAndAtTheEdge() {
        ClipSeekBar bar = bar(ClipSeekBar.SEEK_BAR_MODEL_CLIP_SEEK_RANGE);
        // A touch at 900 takes the end handle; pulled far left it stops against the start handle,
        // so both fractions read 0.
        Touch.drag(bar, 50, 900, -5000); // end handle onto the start
        assertEquals("0.000 0.000", released);
        // The end handle's view reaches 100 px left of its button, so a left of -50 puts its
        // button at 50, where the start button, 0 to 50, ends.
        assertEquals(-50, bar.getChildAt(1).getLeft()); // its button begins where the start's ends
        bar = bar(ClipSeekBar.SEEK_BAR_MODEL_CLIP_SEEK_RANGE);
        // Pushed far right, the start handle stops against the end handle at 1.
        Touch.drag(bar, 50, 100, 5000); // start handle onto the end
        assertEquals("1.000 1.000", released);
    }

    @Test
    public void trankBarDragsWithinTheBarKeepingItsLength() {
        ClipSeekBar bar = bar(ClipSeekBar.SEEK_BAR_MODEL_CLIP_TRANK_RANGE);
        // Position 0.2 and length 0.3 put the bar at 200 to 500 px; the drag starts at 150, inside
        // the handle's 100 px reach.
        bar.updateTrankBar(0.2f, 0.3f);
        relayout(bar);
        Touch.drag(bar, 50, 150, 5000);
        // Clamped at the right edge the position is 1 - 0.3 = 0.7 and the length is unchanged.
        assertEquals("0.700 0.300", released);
        Touch.drag(bar, 50, 650, -5000);
        assertEquals("0.000 0.300", released);
    }

    @Test
    public void updatesPlaceTheHandlesWhereTheirFractionsPutThem() {
        ClipSeekBar progress = bar(ClipSeekBar.SEEK_BAR_PROGRESS_BAR);
        progress.updateProgress(0.5f);
        relayout(progress);
        // With 950 px of travel, 0.5 puts the button at 475; one pixel more gives 476 / 950 =
        // 0.501.
        Touch.drag(progress, 50, 600, 601); // button at 475 + 1 of 950
        assertEquals("0.501", changed);

        ClipSeekBar clip = bar(ClipSeekBar.SEEK_BAR_MODEL_CLIP_SEEK_RANGE);
        clip.updataClipProgress(0.25f, 0.75f);
        relayout(clip);
        // Two 50 px buttons leave 900 px of travel; the start sits at 225, one pixel gives 226 /
        // 900 = 0.251, and the end stays at 675 / 900 = 0.75.
        Touch.drag(clip, 50, 150, 151); // start button at 225 + 1 of 900, end at 675
        assertEquals("0.251 0.750", changed);

        ClipSeekBar trank = bar(ClipSeekBar.SEEK_BAR_MODEL_CLIP_TRANK_RANGE);
        trank.updateTrankBar(0.2f, 0.3f);
        relayout(trank);
        // Here the bar's fraction is taken over the full 1000 px, so 201 / 1000 = 0.201.
        Touch.drag(trank, 50, 150, 151); // bar from 200 + 1, 300 long
        assertEquals("0.201 0.300", changed);
    }

    @Test
    public void aClipHandleHeldStillWidensTheBarUntilItIsReleased() throws InterruptedException {
        ClipSeekBar bar = bar(ClipSeekBar.SEEK_BAR_MODEL_CLIP_SEEK_RANGE);
        bar.setLongTouchEnable(true);
        Touch.send(bar, MotionEvent.ACTION_DOWN, 75, 50);
        Touch.send(bar, MotionEvent.ACTION_MOVE, 80, 50);
        // Sleeps and drains the main looper up to 100 times, about 5 s, until the timer's result
        // has set the height to 300.
        for (int i = 0; i < 100 && bar.getLayoutParams().height != 300; i++) {
            Thread.sleep(50); // the 400 ms timer runs on its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        relayout(bar);
        assertEquals(3000, bar.getMeasuredWidth());
        assertEquals(300, bar.getMeasuredHeight());
        // Releasing the handle brings the bar back to its 1000 px width.
        Touch.send(bar, MotionEvent.ACTION_UP, 80, 50);
        relayout(bar);
        assertEquals(1000, bar.getMeasuredWidth());
    }
}
