/*
 * Checks how VideoClipSeekBar tiles its frame images across its width, and holds the Tile recorder
 * and draw helper that VideoClipBlockSeekBarTest reuses. Tile records its bounds at each draw
 * instead of painting, so tests compare exact rectangles, and bars under 9 px high are shown to
 * draw nothing and report a max size of 0.
 */
package com.alvivan.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.alvivan.View.Touch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoClipSeekBarTest {
    /** A frame image that remembers where it was drawn. */
    static class Tile extends ColorDrawable {
        final List<Rect> drawn = new ArrayList<>();

        @Override
        public void draw(Canvas canvas) {
            // copyBounds returns a new Rect, so later setBounds calls on the same drawable leave
            // recorded entries unchanged.
            drawn.add(copyBounds());
        }
    }

    /** Lays the bar out at 1000 x 90, where 16:9 tiles are 160 px wide, and draws it. */
    static void draw(ClipSeekBar bar) {
        // A 90 px height gives 16:9 tiles 90 * 16 / 9 = 160 px wide.
        Touch.layout(bar, 1000, 90);
        bar.draw(new Canvas(Bitmap.createBitmap(1000, 90, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void drawsItsImagesAcrossTheWidthRepeatingTheLast() {
        VideoClipSeekBar bar = new VideoClipSeekBar(RuntimeEnvironment.getApplication(), null);
        Tile first = new Tile();
        Tile last = new Tile();
        bar.setImages(new ArrayList<Drawable>(Arrays.asList(first, last)));
        draw(bar);
        // The first image fills 1 to 160; the last repeats six times from 161 in 160 px steps, the
        // sixth starting at 961 and ending at 1120, past the width.
        assertEquals(Arrays.asList(new Rect(1, 0, 160, 90)), first.drawn);
        assertEquals(6, last.drawn.size());
        assertEquals(new Rect(161, 0, 320, 90), last.drawn.get(0));
        assertEquals(new Rect(961, 0, 1120, 90), last.drawn.get(5));
    }

    @Test
    public void barsUnderNinePixelsHighDrawNoTilesAndHaveNoSize() {
        Tile tile = new Tile();
        VideoClipSeekBar bar = new VideoClipSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setImages(new ArrayList<Drawable>(Arrays.asList(tile)));
        VideoClipBlockSeekBar blocks = new VideoClipBlockSeekBar(RuntimeEnvironment.getApplication(), null);
        for (ClipSeekBar each : Arrays.asList(bar, blocks)) {
            // Both bar kinds at 8 px high, just under the 9 px the test's name gives as the limit.
            Touch.layout(each, 1000, 8);
            each.draw(new Canvas(Bitmap.createBitmap(1000, 8, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(tile.drawn.isEmpty());
        assertEquals(0, bar.getMaxSize());
        assertEquals(0, blocks.getMaxSize());
    }
}
