package com.alvivan.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.alvivan.seekbar.VideoClipSeekBarTest.Tile;
import com.alvivan.seekbar.task.model.BlockNode;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoClipBlockSeekBarTest {
    private static BlockNode node(float start, float end, Drawable... images) {
        BlockNode node = new BlockNode();
        node.startRatio = start;
        node.endRatio = end;
        node.images = Arrays.asList(images);
        return node;
    }

    private static VideoClipBlockSeekBar bar() {
        return new VideoClipBlockSeekBar(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void drawsEachBlockNodeFromItsStartRatioFillingItWithTheLastImage() {
        Tile a = new Tile();
        Tile b = new Tile();
        Tile c = new Tile();
        VideoClipBlockSeekBar bar = bar();
        bar.setBlockNodes(Arrays.asList(node(0f, 0.25f, a, b), node(0.5f, 1f, c)));
        VideoClipSeekBarTest.draw(bar);
        assertEquals(Arrays.asList(new Rect(1, 0, 160, 90)), a.drawn);
        assertEquals(Arrays.asList(new Rect(161, 0, 320, 90)), b.drawn);
        assertEquals(Arrays.asList(new Rect(501, 0, 660, 90), new Rect(661, 0, 820, 90),
                new Rect(821, 0, 980, 90), new Rect(981, 0, 1140, 90)), c.drawn);
    }

    @Test
    public void framesAddedOneByOneBuildTheirBlocksInOrder() {
        Tile a = new Tile();
        Tile b = new Tile();
        Tile c = new Tile();
        VideoClipBlockSeekBar bar = bar();
        bar.addImageToNodes(0, a, 0.5f, 1f);
        bar.addImageToNodes(0, b, 0f, 0f); // same block: its ratios stay
        bar.addImageToNodes(2, c, 0f, 1f); // no block 1 yet: dropped
        VideoClipSeekBarTest.draw(bar);
        assertEquals(Arrays.asList(new Rect(501, 0, 660, 90)), a.drawn);
        assertEquals(new Rect(661, 0, 820, 90), b.drawn.get(0));
        assertTrue(c.drawn.isEmpty());
    }
}
