/*
 * Robolectric tests of VideoClipActivity in its two modes. Mode 1 takes clips from
 * "VIDEO_CLIP_FILES" and "AUDIO_CLIP_FILES" and saves them as a draft on back; mode 2, started
 * from the first cell of the drafts grid in LocalFileActivity, opens the folder picker and builds
 * clips from the files it returns. Each saved draft is read back, through ClipsConfigFile or
 * through the drafts grid after a resume. Blocks on the editor's seek bar are read by reflection
 * once they exist.
 */
package com.alvivan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.TextView;

import com.alvivan.adapter.ProjectGridAdapter;
import com.alvivan.adapter.node.AudioClipNode;
import com.alvivan.adapter.node.BaseFile;
import com.alvivan.adapter.node.ClipProject;
import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.core.AppConfig;
import com.alvivan.fragment.DraftsFragmentTest;
import com.alvivan.seekbar.task.model.BlockNode;
import com.alvivan.tools.tools.ClipsConfigFile;
import com.xplore.alvivan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest {

    /**
     * Reads the seek bar's private fields by reflection, polling up to 500 times at 10 ms while
     * idling the main looper until "hasBlockNodes" is true. It then returns "nodes" even if the
     * wait ran out, so the caller's size check is what fails.
     */
    private static List<BlockNode> waitForBlocks(Activity editor) throws InterruptedException {
        Object bar = editor.findViewById(R.id.activity_video_clip_block_seekbar);
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getField(bar, "hasBlockNodes"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ReflectionHelpers.getField(bar, "nodes");
    }

    /**
     * Marshalled parcel bytes compare every parceled field at once, so a loaded node matches only
     * if each field survived saving and loading.
     */
    private static byte[] bytes(Parcelable node) {
        Parcel parcel = Parcel.obtain();
        node.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void modeOneShowsGivenClipsAndSavesThemOnBack() throws Exception {
        VideoClipItemNode video = new VideoClipItemNode();
        video.nodeType = VideoClipItemNode.NODE_TYPE_IMAGE;
        video.filePath = DraftsFragmentTest.writeFile("a.png");
        video.duration = 4000;
        video.beginTime = 0.25;
        video.endTime = 0.75;
        video.speed = 2;
        video.volume = 0.5f;
        video.currentProgress = 0.1f;
        video.width = 640;
        video.height = 360;
        video.filterId = 3;
        video.transferID = 4;
        video.psdTextBitPath = "/text.png";
        video.psdTextLocationX = 5;
        video.psdTextLocationY = 6;
        // The text holds characters that are special in XML, since clips.config is XML, so the
        // save must escape them and the load must restore them.
        video.psdTextText = "a <b> & c";
        video.psdTextSize = 7;
        video.psdTextColor = -8;
        AudioClipNode audio = new AudioClipNode();
        audio.filePath = "/a.mp3";
        audio.start = 0.5f;
        audio.end = 0.9f;
        audio.duration = 9000;
        audio.inVideoStart = 0.1f;
        audio.inVideoEnd = 0.2f;
        audio.fadeIn = true;
        audio.audioType = 2;
        audio.volume = 0.3f;
        ArrayList<VideoClipItemNode> videos = new ArrayList<VideoClipItemNode>();
        videos.add(video);
        ArrayList<AudioClipNode> audios = new ArrayList<AudioClipNode>();
        audios.add(audio);
        // Mode 1 with project name "p1", which the editor must show as its title.
        Intent intent = new Intent().putExtra("clips_model", 1).putExtra("project_name", "p1")
                .putParcelableArrayListExtra("VIDEO_CLIP_FILES", videos)
                .putParcelableArrayListExtra("AUDIO_CLIP_FILES", audios);

        ActivityController<VideoClipActivity> controller = Robolectric.buildActivity(VideoClipActivity.class, intent).setup();
        assertEquals("p1", ((TextView) controller.get().findViewById(R.id.activity_video_clip_name_text)).getText().toString());
        List<BlockNode> blocks = waitForBlocks(controller.get());
        // One video clip gives one block on the seek bar.
        assertEquals(1, blocks.size());

        // The back press and then pause are what write the draft that is read below.
        controller.get().onBackPressed();
        controller.pause();
        List<ClipProject> drafts = new ClipsConfigFile().loadClipsConfigs(AppConfig.getInstance().getDraftsPath());
        assertEquals("p1", drafts.get(0).name);
        assertArrayEquals(bytes(video), bytes(drafts.get(0).videoFiles.get(0)));
        assertArrayEquals(bytes(audio), bytes(drafts.get(0).audioFiles.get(0)));
    }

    @Test
    public void modeTwoTakesPickedFilesAndTheGridListsTheSavedDraft() throws Exception {
        // The drafts grid's first cell starts the editor; once a draft is saved the grid holds two
        // items with the draft at index 1.
        ActivityController<LocalFileActivity> drafts = Robolectric.buildActivity(LocalFileActivity.class).setup();
        DraftsFragmentTest.waitForTask();
        GridView grid = drafts.get().findViewById(R.id.fragment_drafts_fragment_gridview);
        ProjectGridAdapter adapter = (ProjectGridAdapter) grid.getAdapter();
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(drafts.get()).getNextStartedActivity();
        // Pausing now lets the later resume reload the grid.
        drafts.pause();

        ActivityController<VideoClipActivity> controller = Robolectric.buildActivity(VideoClipActivity.class, intent).setup();
        VideoClipActivity editor = controller.get();
        // Started with this intent, the editor immediately opens the folder picker.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocalSelectFileParentActivity.class.getName(), picker.getComponent().getClassName());
        String videoPath = DraftsFragmentTest.writeFile("v.mp4");
        // The shadow retriever reports the video as 12000 ms long, which the draft must keep.
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ArrayList<LocalFileNode> files = new ArrayList<LocalFileNode>();
        files.add(new LocalFileNode(new BaseFile(videoPath)));
        files.add(new LocalFileNode(new BaseFile(DraftsFragmentTest.writeFile("i.png"))));
        // Simulates the picker returning a video and an image.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("LOCAL_SELECTED_FILES", files));
        // Two returned files give two blocks.
        assertEquals(2, waitForBlocks(editor).size());

        editor.onBackPressed();
        controller.pause();
        // The draft folder is named after the name the editor shows, with clips.config inside.
        File saved = new File(AppConfig.getInstance().getDraftsPath(),
                ((TextView) editor.findViewById(R.id.activity_video_clip_name_text)).getText() + "/clips.config");
        assertTrue(saved.exists());
        // Resuming reloads the drafts grid, which then includes the new draft.
        drafts.resume();
        DraftsFragmentTest.waitForTask();
        assertEquals(2, adapter.getCount());
        ClipProject project = (ClipProject) adapter.getItem(1);
        assertEquals(12000, project.videoFiles.get(0).duration);
        assertEquals(VideoClipItemNode.NODE_TYPE_VIDEO, project.videoFiles.get(0).nodeType);
        assertEquals(VideoClipItemNode.NODE_TYPE_IMAGE, project.videoFiles.get(1).nodeType);
        // The image clip gets a duration of 3000 ms, since no length is read for it.
        assertEquals(3000, project.videoFiles.get(1).duration);
        assertNotNull(project.name);
    }
}
