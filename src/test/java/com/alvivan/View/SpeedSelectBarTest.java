/*
 * Checks SpeedSelectBar's drawing and dragging. The drag button is a drawable, so after each
 * draw() its bounds show where the button sits; a listener records each (total, node) pair as
 * "total:node". The second test records the order in which the background and the button draw
 * themselves.
 */
package com.alvivan.View;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedSelectBarTest {
    @Test
    public void dragMovesTheButtonReportsItsNodeAndReleaseSnapsToOne() {
        SpeedSelectBar bar = new SpeedSelectBar(RuntimeEnvironment.getApplication());
        ColorDrawable button = new ColorDrawable(Color.WHITE);
        bar.setDragButton(button);
        List<String> nodes = new ArrayList<>();
        bar.setOnNodeChangeListener((total, node) -> nodes.add(total + ":" + node));
        Touch.layout(bar, 340, 100); // nodes every (340 - 40) / 6 = 50 px
        Canvas canvas = new Canvas(Bitmap.createBitmap(340, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // Before any touch the 40 px button starts at 150, node 3 of nodes 0 to 6 (3 × 50), and
        // spans y 30 to 70, centred in the 100 px height.
        assertEquals(new Rect(150, 30, 190, 70), button.getBounds());

        // No node is reported for this drag, so the first entries in nodes come from the next one.
        Touch.drag(bar, 50, 5, 60); // misses the button
        Touch.drag(bar, 50, 160, 210, 222); // node 4 at 200, still 4 at 212, back to 200
        bar.draw(canvas);
        assertEquals(new Rect(200, 30, 240, 70), button.getBounds());
        // 1000 is far past the 340 px width; the left edge stops at 300, node 6, with the button's
        // right edge on the view's edge.
        Touch.drag(bar, 50, 210, 1000); // held at the right end
        bar.draw(canvas);
        assertEquals(new Rect(300, 30, 340, 70), button.getBounds());
        // Drag two never nears 300 and drag three ends there, so each reports its node twice: 4,
        // then 6.
        assertEquals(Arrays.asList("6:4", "6:4", "6:6", "6:6"), nodes);
    }

    @Test
    public void theBackgroundIsPaintedUnderTheButton() {
        List<String> drawn = new ArrayList<>();
        SpeedSelectBar bar = new SpeedSelectBar(RuntimeEnvironment.getApplication());
        bar.setBackground(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawn.add("background");
            }
        });
        bar.setDragButton(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawn.add("button");
            }
        });
        Touch.layout(bar, 340, 100);
        bar.draw(new Canvas(Bitmap.createBitmap(340, 100, Bitmap.Config.ARGB_8888)));
        // The order of the list shows the background drawn first, under the button.
        assertEquals(Arrays.asList("background", "button"), drawn);
    }
}
