/*
 * Holds the project's video and audio clip lists under a given or generated name. In mode 1 the
 * lists come from the intent; in mode 2 the video list grows from the files the picker returns,
 * each made into a clip node with a duration. Every change to the video list is followed by
 * showClips, which cancels the previous BlockNodeLoadTask and starts a new one over the clips that
 * have a path. When the activity is finishing, onPause writes both lists to the project's
 * clips.config as ordered tag maps. onDestroy cancels any load still running.
 */
package com.alvivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alvivan.adapter.node.AudioClipNode;
import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.adapter.node.NodeTags;
import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.core.AppConfig;
import com.alvivan.seekbar.VideoClipBlockSeekBar;
import com.alvivan.seekbar.task.BlockNodeLoadTask;
import com.alvivan.tools.activitytools.XploreFragmentActivity;
import com.alvivan.tools.tools.ClipsConfigFile;
import com.alvivan.tools.tools.NameUtil;
import com.xplore.alvivan.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The clip editor. Mode 1 ("clips_model") opens the clips and name it is given; mode 2 starts an
 * empty project and takes its clips from the picker. The clips show as blocks on the seek bar, and
 * leaving saves a project that has clips as a draft.
 */
public class VideoClipActivity extends XploreFragmentActivity {
    private static final int REQUEST_SELECT_FILES = 1;
    /** Image clips have no duration of their own. */
    private static final long IMAGE_CLIP_DURATION = 3000;
    /**
     * In mode 1 this list is replaced wholesale by the intent's list when that extra is present. A
     * missing extra keeps this empty list.
     */
    private ArrayList<VideoClipItemNode> videoFiles = new ArrayList<VideoClipItemNode>();
    private ArrayList<AudioClipNode> audioFiles = new ArrayList<AudioClipNode>();
    private String projectName;
    private VideoClipBlockSeekBar blockSeekBar;
    private BlockNodeLoadTask loadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip_layout);
        setupViews();
        Intent intent = getIntent();
        // A project without a name (a new one, or the sample) is named after the time it opened.
        projectName = intent.getStringExtra("project_name");
        if (projectName == null) {
            // The pattern gives year, month and day, an underscore, then hours, minutes and
            // seconds. The name also becomes the draft folder name in saveProject.
            projectName = NameUtil.formatNow("yyyyMMdd_HHmmss");
        }
        // A missing mode counts as 2, so an intent with no extras starts a new project through the
        // picker.
        if (intent.getIntExtra("clips_model", 2) == 1) {
            ArrayList<VideoClipItemNode> videos = intent.getParcelableArrayListExtra("VIDEO_CLIP_FILES");
            ArrayList<AudioClipNode> audios = intent.getParcelableArrayListExtra("AUDIO_CLIP_FILES");
            if (videos != null) {
                videoFiles = videos;
            }
            if (audios != null) {
                audioFiles = audios;
            }
            showClips();
        } else {
            // The seek bar stays empty until the picker returns. If the picker is cancelled, no
            // clip is added, and since both lists are then empty, leaving saves nothing.
            startActivityForResult(new Intent(this, LocalSelectFileParentActivity.class), REQUEST_SELECT_FILES);
        }
        findTextView(R.id.activity_video_clip_name_text).setText(projectName);
    }

    @Override
    protected void setupViews() {
        blockSeekBar = find(R.id.activity_video_clip_block_seekbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked files are appended after any clips already present, in the order the returned
        // list holds them.
        if (requestCode == REQUEST_SELECT_FILES && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<LocalFileNode> files = data.getParcelableArrayListExtra("LOCAL_SELECTED_FILES");
            if (files != null) {
                for (LocalFileNode file : files) {
                    videoFiles.add(createClip(file.file.filePath));
                }
                showClips();
            }
        }
    }

    /**
     * A video clip takes its duration from the file, an image clip the fixed one.
     */
    private VideoClipItemNode createClip(String path) {
        VideoClipItemNode node = new VideoClipItemNode();
        node.filePath = path;
        // Any path that isVideo rejects is treated as an image.
        if (AppConfig.getInstance().isVideo(path)) {
            node.nodeType = VideoClipItemNode.NODE_TYPE_VIDEO;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // The duration metadata is a millisecond count as text. A missing value leaves the
                // node's duration as it was. A bad path or an unparseable value is caught below,
                // and the clip is still kept.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    node.duration = Long.parseLong(duration);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The retriever is released on both success and failure, so its native
                    // resources are freed.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            node.nodeType = VideoClipItemNode.NODE_TYPE_IMAGE;
            // 3000 ms, so each image clip counts as three seconds.
            node.duration = IMAGE_CLIP_DURATION;
        }
        return node;
    }

    /**
     * Fills the seek bar with one block per clip. Clips whose file a damaged draft lost have no
     * path and get no block.
     */
    private void showClips() {
        if (loadTask != null) {
            // Stops the load started for the previous list before a new load starts on the same
            // bar.
            loadTask.cancel();
        }
        // This is a filtered copy. videoFiles itself keeps the pathless clips, so saveProject
        // still writes them.
        List<VideoClipItemNode> clips = new ArrayList<VideoClipItemNode>();
        for (VideoClipItemNode node : videoFiles) {
            if (node.filePath != null) {
                clips.add(node);
            }
        }
        loadTask = new BlockNodeLoadTask(blockSeekBar, clips, false);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Writes <drafts path>/<name>/clips.config: one node per video clip, then one per audio clip.
     */
    private void saveProject() {
        // An empty project creates no folder and no file.
        if (videoFiles.isEmpty() && audioFiles.isEmpty()) {
            return;
        }
        File dir = new File(AppConfig.getInstance().getDraftsPath(), projectName);
        // The mkdirs result is not checked. An existing folder, as for a reopened draft, is simply
        // reused.
        dir.mkdirs();
        ClipsConfigFile config = new ClipsConfigFile();
        try {
            config.open(new File(dir, "clips.config").getAbsolutePath());
            for (VideoClipItemNode node : videoFiles) {
                // The second argument is 1 for every video node and 2 for every audio node, and
                // all video nodes are written before any audio node.
                config.writeNodes(videoTags(node), 1);
            }
            for (AudioClipNode node : audioFiles) {
                config.writeNodes(audioTags(node), 2);
            }
            config.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> videoTags(VideoClipItemNode node) {
        // A LinkedHashMap keeps the tags in the order they are put here. The path and text tags go
        // in as they are, possibly null, while the others are converted with String.valueOf.
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put(NodeTags.NODE_TYPE, String.valueOf(node.nodeType));
        tags.put(NodeTags.DURATION, String.valueOf(node.duration));
        tags.put(NodeTags.BEGIN_TIME, String.valueOf(node.beginTime));
        tags.put(NodeTags.END_TIME, String.valueOf(node.endTime));
        tags.put(NodeTags.SPEED, String.valueOf(node.speed));
        tags.put(NodeTags.MENU_OPEN, String.valueOf(node.isMenuOpen));
        tags.put(NodeTags.VOLUME, String.valueOf(node.volume));
        tags.put(NodeTags.CURRENT_PROGRESS, String.valueOf(node.currentProgress));
        tags.put(NodeTags.FILE_PATH, node.filePath);
        tags.put(NodeTags.WIDTH, String.valueOf(node.width));
        tags.put(NodeTags.HEIGHT, String.valueOf(node.height));
        tags.put(NodeTags.FILTER_ID, String.valueOf(node.filterId));
        tags.put(NodeTags.TRANSFER_ID, String.valueOf(node.transferID));
        tags.put(NodeTags.PSD_TEXT_BIT_PATH, node.psdTextBitPath);
        tags.put(NodeTags.PSD_TEXT_LOCATION_X, String.valueOf(node.psdTextLocationX));
        tags.put(NodeTags.PSD_TEXT_LOCATION_Y, String.valueOf(node.psdTextLocationY));
        tags.put(NodeTags.PSD_TEXT_TEXT, node.psdTextText);
        tags.put(NodeTags.PSD_TEXT_SIZE, String.valueOf(node.psdTextSize));
        tags.put(NodeTags.PSD_TEXT_COLOR, String.valueOf(node.psdTextColor));
        return tags;
    }

    private Map<String, String> audioTags(AudioClipNode node) {
        // Uses the same ordered map for an audio clip; both of its paths go in unconverted.
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put(NodeTags.AUDIO_FILE_PATH, node.filePath);
        tags.put(NodeTags.AUDIO_SUB_FILE_PATH, node.subFilePath);
        tags.put(NodeTags.AUDIO_START, String.valueOf(node.start));
        tags.put(NodeTags.AUDIO_END, String.valueOf(node.end));
        tags.put(NodeTags.AUDIO_DURATION, String.valueOf(node.duration));
        tags.put(NodeTags.AUDIO_IN_VIDEO_START, String.valueOf(node.inVideoStart));
        tags.put(NodeTags.AUDIO_IN_VIDEO_END, String.valueOf(node.inVideoEnd));
        tags.put(NodeTags.AUDIO_FADE_IN, String.valueOf(node.fadeIn));
        tags.put(NodeTags.AUDIO_FADE_OUT, String.valueOf(node.fadeOut));
        tags.put(NodeTags.AUDIO_TYPE, String.valueOf(node.audioType));
        tags.put(NodeTags.AUDIO_VOLUME, String.valueOf(node.volume));
        return tags;
    }

    /**
     * Leaving the editor, by back or by finish, saves the project before the drafts grid resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is false when the editor is only covered, for example by the picker, or is
        // being recreated, so those pauses save nothing.
        if (isFinishing()) {
            saveProject();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running seek bar load before the activity is torn down.
        if (loadTask != null) {
            loadTask.cancel();
        }
        super.onDestroy();
    }
}
