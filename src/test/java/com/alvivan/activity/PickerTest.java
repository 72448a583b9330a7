/*
 * Robolectric tests for picking local files: LocalSelectFileParentActivity lists folders on
 * external storage, LocalSelectFilectivity shows one folder in a grid and numbers each check, and
 * PhotoPreviewSelectActivity pages through files and returns one select flag per file. The
 * selection lives in the static FileSelectActivity.checkedFiles, which is shared by every picker
 * instance, so numbers continue across folders and must be cleared before each test. Helpers write
 * real PNG files, register them as frames with the shadow media retriever, and poll the main
 * looper until asynchronous loading shows the expected items.
 */
package com.alvivan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivan.adapter.FileListAdapter;
import com.alvivan.adapter.node.AppVideo;
import com.alvivan.adapter.node.BaseFile;
import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.cache.BitmapCache;
import com.xplore.alvivan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Before
    public void clearSelection() {
        // checkedFiles is static; without this, picks from an earlier test would shift the numbers
        // and results of the next.
        FileSelectActivity.clearCheckedFiles();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time, then asserts so
     * a timeout fails the test instead of continuing on stale views.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** An image (or, for a video name, a video with a first frame) written in folder. */
    private static String file(String folder, String name) throws Exception {
        // folder is relative to external storage, so the folder name doubles as the name the
        // picker shows.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // The content is always an 8 by 6 PNG whatever the extension, so a ".mp4" file holds PNG
        // data.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Registering the bitmap as the frame at time 0 lets video names get a thumbnail from the
        // shadow retriever.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, bitmap);
        return file.getPath();
    }

    /**
     * Waits for both the adapter count and the laid-out child count, so every position has a view
     * holder for mark to find.
     */
    private static LocalSelectFilectivity picker(Intent intent, final int count) throws Exception {
        LocalSelectFilectivity picker = Robolectric.buildActivity(LocalSelectFilectivity.class, intent).setup().get();
        final RecyclerView grid = picker.findViewById(R.id.activity_local_file_select_recycleview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == count && grid.getChildCount() == count;
            }
        });
        return picker;
    }

    /**
     * Builds the same "parent_path" and "STRING" extras the parent activity sends, as the first
     * test checks for "STRING".
     */
    private static LocalSelectFilectivity picker(String folder, int count) throws Exception {
        return picker(new Intent().putExtra("parent_path", new File(Environment.getExternalStorageDirectory(), folder).getPath())
                .putExtra("STRING", folder), count);
    }

    private static TextView mark(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.activity_local_file_select_recycleview);
        // Works only for a position that is laid out; otherwise findViewHolderForAdapterPosition
        // returns null.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.file_list_item_mark);
    }

    private static String nextText(Activity picker) {
        return ((TextView) picker.findViewById(R.id.activity_local_file_select_next_button)).getText().toString();
    }

    /**
     * Reduces nodes to file paths so lists can be compared with assertEquals.
     */
    private static List<String> paths(List<LocalFileNode> nodes) {
        List<String> paths = new ArrayList<String>();
        for (LocalFileNode node : nodes) {
            paths.add(node.file.filePath);
        }
        return paths;
    }

    @Test
    public void parentListsFoldersAndReturnsTheFilesCheckedInOne() throws Exception {
        String image = file("A", "a.png");
        file("B", "b.mp4");
        LocalSelectFileParentActivity parent = Robolectric.buildActivity(LocalSelectFileParentActivity.class).setup().get();
        // The parent's list is the first child of its content view.
        final ListView list = (ListView) ((ViewGroup) parent.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Both folders that hold a written file are listed, in the order A then B.
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        // Clicking row 0 starts the picker for folder A for a result.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals("A", open.intent.getStringExtra("STRING"));
        // The picker is built from the parent's own intent so it sees exactly what the parent
        // sent.
        LocalSelectFilectivity picker = picker(open.intent, 1);
        mark(picker, 0).performClick();
        picker.findViewById(R.id.back_button).performClick();
        // Backing out of the picker returns a result that leaves the parent open.
        shadowOf(parent).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(parent.isFinishing());
        // The reopened folder shows its held pick.
        list.performItemClick(null, 0, 0);
        open = shadowOf(parent).getNextStartedActivityForResult();
        picker = picker(open.intent, 1);
        // The pick made before backing out is held in checkedFiles, so the reopened folder shows
        // it numbered 1.
        assertEquals("1", mark(picker, 0).getText().toString());
        assertEquals(picker.getString(R.string.ok) + "(1)", nextText(picker));
        picker.findViewById(R.id.activity_local_file_select_next_button).performClick();
        shadowOf(parent).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Confirming with OK makes the parent finish and pass the picked files on in
        // "LOCAL_SELECTED_FILES".
        assertTrue(parent.isFinishing());
        List<LocalFileNode> files = shadowOf(parent).getResultIntent().getParcelableArrayListExtra("LOCAL_SELECTED_FILES");
        assertEquals(Arrays.asList(image), paths(files));
    }

    @Test
    public void pickerShowsImagesThenVideosAndNumbersTheSelection() throws Exception {
        String video = file("DCIM", "a.mp4");
        String first = file("DCIM", "b.png");
        String second = file("DCIM", "c.jpg");
        file("Other", "d.png");
        // Three items, not four: the file in "Other" is not listed.
        LocalSelectFilectivity picker = picker("DCIM", 3);
        RecyclerView grid = picker.findViewById(R.id.activity_local_file_select_recycleview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Images come before videos even though a.mp4 sorts first by name.
        assertEquals(Arrays.asList(first, second, video), paths(((FileListAdapter) grid.getAdapter()).getFiles()));
        // The video at position 2 gets a thumbnail from the frame registered by file.
        assertTrue(((ImageView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.file_list_item_image)).getDrawable() != null);
        assertEquals("DCIM", ((TextView) picker.findViewById(R.id.activity_local_file_select_title_textview)).getText().toString());
        // Clicking position 2 and then 0 numbers them by click order, not grid order.
        mark(picker, 2).performClick();
        mark(picker, 0).performClick();
        assertEquals("1", mark(picker, 2).getText().toString());
        assertEquals("2", mark(picker, 0).getText().toString());
        // The OK button shows the number of checked files in parentheses.
        assertEquals(picker.getString(R.string.ok) + "(2)", nextText(picker));
        picker.findViewById(R.id.activity_local_file_select_next_button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The OK result carries "BOOLEAN" set to true.
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("BOOLEAN", false));
    }

    @Test
    public void numbersContinueAcrossFoldersAndCancelAllUnchecksTheFolder() throws Exception {
        String kept = file("A", "a.png");
        file("B", "b.png");
        LocalSelectFilectivity first = picker("A", 1);
        // The check survives the back button, since the second folder then numbers its first pick
        // 2.
        mark(first, 0).performClick();
        first.findViewById(R.id.back_button).performClick();
        assertTrue(first.isFinishing());
        LocalSelectFilectivity second = picker("B", 1);
        mark(second, 0).performClick();
        assertEquals("2", mark(second, 0).getText().toString());
        // Cancel all finishes the picker and unchecks only this folder's file, so A's pick
        // remains.
        second.findViewById(R.id.activity_local_file_select_cancel_all).performClick();
        assertTrue(second.isFinishing());
        assertEquals(Arrays.asList(kept), paths(FileSelectActivity.checkedFiles));
    }

    @Test
    public void previewFlagsApplyOnlyWhenTheirCountMatches() throws Exception {
        file("C", "a.png");
        String kept = file("C", "b.png");
        file("C", "c.png");
        LocalSelectFilectivity picker = picker("C", 3);
        ((RecyclerView) picker.findViewById(R.id.activity_local_file_select_recycleview))
                .findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.file_list_item_image).performClick();
        Intent all = shadowOf(picker).getNextStartedActivity();
        assertEquals(2, all.getIntExtra("integer", -1));
        assertEquals(3, all.getParcelableArrayListExtra("app_file_show_photo_list").size());
        mark(picker, 0).performClick();
        mark(picker, 1).performClick();
        // The view button previews only the two checked files.
        picker.findViewById(R.id.activity_local_file_view_button).performClick();
        Intent selected = shadowOf(picker).getNextStartedActivity();
        assertEquals(2, selected.getParcelableArrayListExtra("app_file_show_photo_list").size());
        // Three flags do not match the two previewed files, so the result is ignored and the count
        // stays 2.
        shadowOf(picker).receiveResult(selected, Activity.RESULT_OK,
                new Intent().putExtra("booleanArray", new boolean[] {false, true, true}));
        assertEquals(picker.getString(R.string.ok) + "(2)", nextText(picker));
        // Two flags match: the first checked file, a.png, is unchecked and b.png stays, leaving
        // one.
        shadowOf(picker).receiveResult(selected, Activity.RESULT_OK,
                new Intent().putExtra("booleanArray", new boolean[] {false, true}));
        assertEquals(picker.getString(R.string.ok) + "(1)", nextText(picker));
        assertEquals(Arrays.asList(kept), paths(FileSelectActivity.checkedFiles));
    }

    /**
     * Wraps each path in a LocalFileNode with select left at its default.
     */
    private static ArrayList<LocalFileNode> nodes(String... paths) {
        ArrayList<LocalFileNode> nodes = new ArrayList<LocalFileNode>();
        for (String path : paths) {
            nodes.add(new LocalFileNode(new BaseFile(path)));
        }
        return nodes;
    }

    @Test
    public void previewTogglesTheShownFileAndReturnsTheFlags() throws Exception {
        ArrayList<LocalFileNode> files = nodes(file("P", "a.png"), file("P", "b.png"), file("P", "c.mp4"));
        // The first file starts selected, so its flag must come back true.
        files.get(0).select = true;
        ActivityController<PhotoPreviewSelectActivity> controller = Robolectric.buildActivity(PhotoPreviewSelectActivity.class,
                new Intent().putExtra("app_file_show_photo_list", files).putExtra("integer", 1)).setup();
        // Recreating the activity checks that the list and start index survive; the pager is then
        // on item 1.
        controller.recreate();
        PhotoPreviewSelectActivity preview = controller.get();
        ViewPager pager = preview.findViewById(R.id.photo_preview_viewpager);
        // The page for b.png is one of the pager's attached children.
        assertNotNull(page(pager, "b.png"));
        CheckBox select = preview.findViewById(R.id.photo_preview_select_checkbox);
        assertEquals(1, pager.getCurrentItem());
        // The click selects b.png; moving to page 0 shows a.png's preset checked state.
        select.performClick();
        pager.setCurrentItem(0);
        assertTrue(select.isChecked());
        preview.findViewById(R.id.photo_preview_done_button).performClick();
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        // One flag per file in order: a.png preset, b.png toggled on, c.mp4 untouched.
        assertArrayEquals(new boolean[] {true, true, false}, result.getBooleanArrayExtra("booleanArray"));
        assertTrue(result.getBooleanExtra("BOOLEAN", false));
    }

    /**
     * Searches the attached pages by title; returns null when that page is not attached.
     */
    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView titleView = pager.getChildAt(i).findViewById(R.id.photo_title);
            if (titleView.getText().toString().equals(title)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageShowsTheFileAndAVideoPlaysFromItsMark() throws Exception {
        // file registers a blank frame; a striped frame is then registered for the same time.
        final String video = file("V", "clip.mp4");
        // A frame of one-pixel stripes as wide as the screen keeps them only if it is not drawn
        // from the grid's smaller thumbnail.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // width * 60 pixels alternating red and blue, so pixel (1, 0) is blue in the full frame.
        int[] stripes = new int[width * 60];
        for (int i = 0; i < stripes.length; i++) {
            stripes[i] = i % 2 == 0 ? Color.RED : Color.BLUE;
        }
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(stripes, width, 60, Bitmap.Config.ARGB_8888));
        // Puts a smaller bitmap for the video into BitmapCache first, so the blue check below
        // passes only if the preview draws the full frame instead.
        BitmapCache.loadBitmap(video, 240);
        Activity preview = Robolectric.buildActivity(PhotoPreviewSelectActivity.class, new Intent()
                .putExtra("app_file_show_photo_list", nodes(file("V", "a.png"), video))).setup().get();
        final ViewPager pager = preview.findViewById(R.id.photo_preview_viewpager);
        // Both pages load their pictures asynchronously, so this waits until each has a drawable.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) page(pager, "a.png").findViewById(R.id.scale_image_layout_image)).getDrawable() != null
                        && ((ImageView) page(pager, "clip.mp4").findViewById(R.id.scale_image_layout_image)).getDrawable() != null;
            }
        });
        // An image page hides the video mark.
        assertEquals(View.GONE, page(pager, "a.png").findViewById(R.id.photo_view_video_mark).getVisibility());
        ImageView picture = page(pager, "clip.mp4").findViewById(R.id.scale_image_layout_image);
        assertEquals(Color.BLUE, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 0));
        View mark = page(pager, "clip.mp4").findViewById(R.id.photo_view_video_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Tapping the mark starts LocalPlayVideoActivity with only this one video.
        mark.performClick();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(LocalPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        List<AppVideo> videos = play.getParcelableArrayListExtra("app_file_play_video_list");
        assertEquals(video, videos.get(0).filePath);
        assertEquals("clip.mp4", videos.get(0).fileShowName);
        assertEquals(1, videos.size());
    }
}
