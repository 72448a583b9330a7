/*
 * Checks VideoClipBlockSeekBar, which draws block nodes, each a span of the bar given by start and
 * end ratios with its own frame images, using the Tile recorder and draw helper from
 * VideoClipSeekBarTest at 1000 x 90 with 160 px tiles. Further tests cover how addImageToNodes
 * builds blocks by index, a null node list passed to positionAt, and that block and frame loading
 * tasks end when cancelled before their bars are laid out.
 */
package com.alvivan.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.alvivan.View.ImageListSeekBar;
import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.seekbar.VideoClipSeekBarTest.Tile;
import com.alvivan.seekbar.task.BlockNodeLoadTask;
import com.alvivan.seekbar.task.ImageLoadTask;
import com.alvivan.seekbar.task.model.BlockNode;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoClipBlockSeekBarTest {
    /**
     * Arrays.asList returns a fixed-size list backed by the array, so the node's image list cannot
     * grow here.
     */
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
        // The first block covers 0 to 250 px: a at 1 and b at 161, and the next tile at 321 would
        // start past 250. The second block starts at 500 and repeats c at 501, 661, 821 and 981;
        // the last tile runs past the 1000 px width because only its start must lie within the
        // block.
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
        // Index 0 creates the first block with ratios 0.5 to 1; b joins that block with its ratios
        // ignored, and index 2 is dropped because block 1 does not exist, so c is never drawn.
        bar.addImageToNodes(0, a, 0.5f, 1f);
        bar.addImageToNodes(0, b, 0f, 0f); // same block: its ratios stay
        bar.addImageToNodes(2, c, 0f, 1f); // no block 1 yet: dropped
        VideoClipSeekBarTest.draw(bar);
        assertEquals(Arrays.asList(new Rect(501, 0, 660, 90)), a.drawn);
        // b, as the block's last image, repeats from 661 onward; only its first tile is checked.
        assertEquals(new Rect(661, 0, 820, 90), b.drawn.get(0));
        assertTrue(c.drawn.isEmpty());
    }

    @Test
    public void positionAtFindsNoNodeInANullList() {
        VideoClipBlockSeekBar bar = bar();
        bar.setBlockNodes(null);
        // No assertion: the test passes as long as positionAt returns without throwing.
        bar.positionAt(0);
    }

    @Test
    public void frameLoadsCancelledBeforeTheirBarHasASizeFinish() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reaches zero after two getMaxSize calls in total from either bar, showing the tasks are
        // polling for a size they have not been given.
        CountDownLatch polled = new CountDownLatch(2);
        VideoClipBlockSeekBar blocks = new VideoClipBlockSeekBar(context, null) {
            @Override
            public int getMaxSize() {
                polled.countDown();
                return super.getMaxSize();
            }
        };
        ImageListSeekBar frames = new ImageListSeekBar(context, null) {
            @Override
            public int getMaxSize() {
                polled.countDown();
                return super.getMaxSize();
            }
        };
        // An empty temporary .mp4; the tasks only get its path and a 1000 duration.
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        VideoClipItemNode clip = new VideoClipItemNode();
        clip.filePath = video.getPath();
        clip.duration = 1000;
        BlockNodeLoadTask blockTask = new BlockNodeLoadTask(blocks, Arrays.asList(clip), false);
        ImageLoadTask frameTask = new ImageLoadTask(frames);
        // Two threads, so both tasks run at the same time and each can be stuck waiting when
        // cancel is called.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        blockTask.executeOnExecutor(pool, new String[0]);
        frameTask.executeOnExecutor(pool, new String[] {video.getPath()});
        assertTrue(polled.await(5, TimeUnit.SECONDS)); // both wait for a laid-out bar
        // Cancel must end each task's wait; awaitTermination proves both pool threads returned
        // within 5 s.
        blockTask.cancel();
        frameTask.cancel();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }
}
