/*
 * Drives the drafts grid that LocalFileActivity hosts under the tag "drafts". Each test writes
 * draft folders with a clips.config, starts the activity, and waits out the load that runs behind
 * a loading dialog before reading the grid. The fields are reassigned by findGrid after each start
 * or recreate, so they always refer to the latest activity and its fragment. The tests cover
 * listing, sorting and pruning of folders, column count by orientation, opening a draft or a new
 * project in VideoClipActivity, and deletion from edit mode or from an item's own button.
 */
package com.alvivan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.GridView;

import com.alvivan.activity.LocalFileActivity;
import com.alvivan.activity.VideoClipActivity;
import com.alvivan.adapter.ProjectGridAdapter;
import com.alvivan.adapter.node.ClipProject;
import com.alvivan.adapter.node.NodeTags;
import com.alvivan.core.AppConfig;
import com.alvivan.tools.tools.ClipsConfigFile;
import com.xplore.alvivan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DraftsFragmentTest {
    private ActivityController<LocalFileActivity> controller;
    private View root;
    private GridView grid;
    private ProjectGridAdapter adapter;

    /**
     * A draft folder whose clips.config holds one image clip at clipPath, its width saved as no
     * value, and one audio clip with no values.
     */
    static void writeDraft(String name, String clipPath) throws IOException {
        // Each draft is a folder named after the project under the drafts path; the mkdirs result
        // is ignored, so an existing folder is reused.
        File dir = new File(AppConfig.getInstance().getDraftsPath(), name);
        dir.mkdirs();
        ClipsConfigFile config = new ClipsConfigFile();
        config.open(new File(dir, "clips.config").getPath());
        Map<String, String> clip = new HashMap<String, String>();
        clip.put(NodeTags.NODE_TYPE, "1");
        clip.put(NodeTags.DURATION, "3000");
        clip.put(NodeTags.FILE_PATH, clipPath);
        // A null value, so the saved width entry carries no value and the loader has to cope with
        // it.
        clip.put(NodeTags.WIDTH, null);
        config.writeNodes(clip, 1);
        config.writeNodes(new HashMap<String, String>(), 2);
        config.close();
    }

    public static String writeFile(String name) throws IOException {
        // One byte is enough: drafts only record the path, and whether the file exists decides if
        // a draft reads as damaged.
        File file = new File(AppConfig.getInstance().getWorkDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        return file.getPath();
    }

    /** Waits for the task that LoadingDialog2 runs on its thread, then for its messages. */
    public static void waitForTask() throws InterruptedException {
        // Takes the most recently shown dialog, which is the loading dialog opened when the task
        // began.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls up to 500 times at 10 ms, about 5 s, draining the main looper each round so
        // results posted from the task's thread are delivered and the dialog can close.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(loading.isShowing());
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(LocalFileActivity.class).setup();
        findGrid();
    }

    private void findGrid() throws InterruptedException {
        waitForTask();
        // The fragment is looked up again because a recreate replaces it and its views along with
        // the activity.
        root = controller.get().getSupportFragmentManager().findFragmentByTag("drafts").getView();
        grid = root.findViewById(R.id.fragment_drafts_fragment_gridview);
        adapter = (ProjectGridAdapter) grid.getAdapter();
    }

    private ClipProject project(int position) {
        return (ClipProject) adapter.getItem(position);
    }

    /** Presses a MessageDialog button and waits for the task it starts. */
    private void press(int index) throws InterruptedException {
        // Dialog buttons are found by their integer tag; in these tests 0 on the damaged-file
        // dialog opens the editor and 1 on a delete dialog confirms.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(index).performClick();
        waitForTask();
    }

    @Test
    public void hostsDraftsAndBackLeavesEditModeFirst() throws Exception {
        writeDraft("a", writeFile("a.png"));
        start();
        controller.recreate();
        // Recreating must restore the single drafts fragment rather than add a second one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        findGrid();
        // Position 1 is the first real draft, after the create item at 0; a long click enters edit
        // mode and shows the edit layout.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        assertTrue(adapter.isEditMode());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_drafts_edit_layout).getVisibility());

        // Back is consumed twice in order: first it only leaves edit mode, then it finishes the
        // activity.
        controller.get().onBackPressed();
        assertFalse(adapter.isEditMode());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void gridListsDraftsAfterCreateItemOrShowsEmptyText() throws Exception {
        start();
        // With no drafts the grid holds just the create item and the empty text is shown.
        assertEquals(1, adapter.getCount());
        assertTrue(project(0).isCreateItem);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_drafts_no_file_textview).getVisibility());

        String clip = writeFile("clip.png");
        writeDraft("b", clip);
        writeDraft("a", clip);
        // A folder with no clips.config, which the load removes, as the exists check below shows.
        File stray = new File(AppConfig.getInstance().getDraftsPath(), "stray");
        stray.mkdirs();
        start();
        assertEquals(3, adapter.getCount());
        // Drafts follow the create item sorted by name, so "a" comes first although it was written
        // after "b".
        assertEquals("a", project(1).name);
        assertEquals("b", project(2).name);
        assertEquals(clip, project(1).videoFiles.get(0).filePath);
        assertFalse(stray.exists());
        assertEquals(View.GONE, root.findViewById(R.id.fragment_drafts_no_file_textview).getVisibility());

        // Two columns upright and four in landscape.
        assertEquals(2, grid.getNumColumns());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(4, grid.getNumColumns());

        // Shown first in landscape, the grid turns to 2 columns when the device turns upright.
        RuntimeEnvironment.setQualifiers("+land");
        start();
        assertEquals(4, grid.getNumColumns());
        turn(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(2, grid.getNumColumns());
    }

    private void turn(int orientation) {
        // Copies the current configuration so only the orientation differs, then drains the looper
        // so the grid applies the change.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = orientation;
        controller.configurationChange(turned);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingDraftsAndCreateItemStartTheEditor() throws Exception {
        // The clip path names a file that was never written, which makes this draft damaged.
        writeDraft("damaged", new File(AppConfig.getInstance().getWorkDir(), "gone.png").getPath());
        start();
        grid.performItemClick(null, 1, 1);
        // Clicking a damaged draft starts nothing yet; it shows a dialog titled with
        // file_is_damaged instead.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        ArrayList<View> title = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(title,
                controller.get().getString(R.string.file_is_damaged), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.get(0).isShown());
        press(0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), intent.getComponent().getClassName());
        // Opening a draft passes clips_model 1 with its name and clip lists; the create item opens
        // the same editor with clips_model 2.
        assertEquals(1, intent.getIntExtra("clips_model", 0));
        assertEquals("damaged", intent.getStringExtra("project_name"));
        assertEquals(1, intent.getParcelableArrayListExtra("VIDEO_CLIP_FILES").size());
        // The damaged draft still opens with one video clip and one audio clip, matching the two
        // node groups writeDraft stores.
        assertEquals(1, intent.getParcelableArrayListExtra("AUDIO_CLIP_FILES").size());

        grid.performItemClick(null, 0, 0);
        intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("clips_model", 0));
    }

    @Test
    public void editModeDeletesSelectedDraftsAndItemDeletesOne() throws Exception {
        String clip = writeFile("clip.png");
        writeDraft("a", clip);
        writeDraft("b", clip);
        writeDraft("c", clip);
        start();
        // Edit mode entered with nothing selected, so the delete button only shows the
        // no_file_selected toast.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        root.findViewById(R.id.fragment_drafts_edite_delete_button).performClick();
        assertEquals(controller.get().getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());

        // In edit mode an item click marks the draft selected instead of opening it; position 2 is
        // "b".
        grid.performItemClick(null, 2, 2);
        assertTrue(project(2).selected);
        root.findViewById(R.id.fragment_drafts_edit_delete_button_layout).performClick();
        press(1);
        assertFalse(new File(AppConfig.getInstance().getDraftsPath(), "b").exists());
        // Create item, "a" and "c" remain, and deleting also leaves edit mode.
        assertEquals(3, adapter.getCount());
        assertFalse(adapter.isEditMode());

        // Outside edit mode each item's own delete button removes that draft after confirmation;
        // position 1 is "a", leaving "c" after the create item.
        adapter.getView(1, null, grid).findViewById(R.id.item_project_delete_button).performClick();
        press(1);
        assertFalse(new File(AppConfig.getInstance().getDraftsPath(), "a").exists());
        assertEquals(2, adapter.getCount());
        assertEquals("c", project(1).name);
    }
}
