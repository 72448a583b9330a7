/*
 * Robolectric tests that drive MainActivity's home screen: how the ad image is sized, the button
 * animation, which activity and "clips_model" each entry point launches, and exiting on a second
 * back press. They also cover the sample project area, which reads a "sample" folder under the
 * AppConfig work directory, draws a preview from it and opens it in VideoClipActivity. The helper
 * opened pops the next started intent from the shadow queue, so each launch must be checked in the
 * order it happened.
 */
package com.alvivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.core.AppConfig;
import com.alvivan.fragment.DraftsFragmentTest;
import com.xplore.alvivan.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes the next started intent off the shadow queue and asserts its "clips_model" extra,
     * which reads -1 when the extra is absent. It returns the target class name; because the
     * intent is consumed, a later call sees the following launch.
     */
    private static String opened(Activity activity, int mode) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mode, intent.getIntExtra("clips_model", -1));
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsTheAdOpensItsScreensAndExitsOnASecondBack() {
        // A second MainActivity is built only so the final back press can show that exiting
        // finishes it as well as the current one.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup ad = activity.findViewById(R.id.activity_main_view_1_layout);
        // The ad layout's first child must be an ImageView whose drawable came from ad_bg_1, and
        // it must fill the layout.
        assertEquals(R.drawable.ad_bg_1, shadowOf(((ImageView) ad.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(ad.getWidth(), ad.getChildAt(0).getWidth());
        assertEquals(ad.getHeight(), ad.getChildAt(0).getHeight());
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ad_bg_1);
        // Height must follow the image's aspect ratio, within one pixel for integer division: a
        // width of 1000 over a 750 by 300 image gives 1000 * 300 / 750 = 400.
        assertEquals(ad.getLayoutParams().width * image.getHeight() / image.getWidth(), ad.getLayoutParams().height, 1);
        // Running half a second of main-looper time lets the button animations start, so both
        // buttons have a non-zero rotation.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotEquals(0f, activity.findViewById(R.id.activity_main_clip_button).getRotationY(), 0f);
        assertNotEquals(0f, activity.findViewById(R.id.activity_main_video_button).getRotationX(), 0f);

        // The clip button and its surrounding layout must both open the editor in mode 2.
        for (int id : new int[] {R.id.activity_main_clip_button, R.id.activity_main_clip_layout}) {
            activity.findViewById(id).performClick();
            assertEquals(VideoClipActivity.class.getName(), opened(activity, 2));
        }
        // The video entries start LocalFileActivity with no "clips_model" extra, so opened checks
        // the -1 default.
        for (int id : new int[] {R.id.activity_main_video_button, R.id.activity_main_video_layout}) {
            activity.findViewById(id).performClick();
            assertEquals(LocalFileActivity.class.getName(), opened(activity, -1));
        }
        // A result for request code 1 that carries an "intent_bundle" also opens the editor in
        // mode 2.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("intent_bundle", new Bundle()));
        assertEquals(VideoClipActivity.class.getName(), opened(activity, 2));

        // The first back press only shows the "press again" toast and leaves the activity open;
        // the second finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pressed_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing() && other.isFinishing());
    }

    @Test
    public void sampleProjectIsCopiedShownAndOpenedInTheEditor() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File sample = new File(AppConfig.getInstance().getWorkDir(), "sample");
        View container = activity.findViewById(R.id.activity_main_view_2_layout);
        // The preview is already a bitmap background once setup returns, before any click.
        assertTrue(container.getBackground() instanceof BitmapDrawable);
        container.performClick();
        // The click's work runs off the main thread, so this polls up to 500 times at 10 ms, about
        // five seconds, idling the main looper so posted results run. peek leaves the intent
        // queued for the read that follows.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // Mode 1 opens the project's existing clips rather than asking for files.
        assertEquals(1, editor.getIntExtra("clips_model", -1));
        ArrayList<VideoClipItemNode> clips = editor.getParcelableArrayListExtra("VIDEO_CLIP_FILES");
        assertEquals(VideoClipItemNode.NODE_TYPE_IMAGE, clips.get(0).nodeType);
        assertEquals(new File(sample, "sample.png").getPath(), clips.get(0).filePath);
        // The sample image must exist as a real file inside the work directory's sample folder.
        assertTrue(new File(clips.get(0).filePath).isFile());
        // The sample has no name: leaving the editor saves it as a draft named after the time.
        ActivityController<VideoClipActivity> clip = Robolectric.buildActivity(VideoClipActivity.class, editor).setup();
        clip.get().onBackPressed();
        clip.pause();
        // Exactly one entry in the drafts directory shows that one draft was written by the back
        // press and pause.
        assertEquals(1, AppConfig.getInstance().getDraftsPath().list().length);
    }

    @Test
    public void aDamagedSampleOpensNothingAndSaysSo() throws Exception {
        File sample = new File(AppConfig.getInstance().getWorkDir(), "sample");
        sample.mkdirs();
        // A truncated clips.config is written before the activity is built, so it is what the
        // sample click reads.
        FileWriter writer = new FileWriter(new File(sample, "clips.config"));
        writer.write("<root><clipsVideo><nodeType>0</node");
        writer.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.activity_main_view_2_layout).performClick();
        // DraftsFragmentTest.waitForTask serves as the wait for the click's work to end.
        DraftsFragmentTest.waitForTask();
        // With a broken config no editor starts and the file_not_exists toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoSampleIsDrawnFromItsStartFrameInSeconds() throws Exception {
        File sample = new File(AppConfig.getInstance().getWorkDir(), "sample");
        sample.mkdirs();
        FileWriter writer = new FileWriter(new File(sample, "clips.config"));
        // beginTime is a fraction of the duration: 0.5 of 4000 ms is 2000 ms, which is 2,000,000
        // microseconds, the time of the frame registered below.
        writer.write("<root><clipsVideo><nodeType>0</nodeType><duration>4000</duration>"
                + "<beginTime>0.5</beginTime><filePath>clip.mp4</filePath></clipsVideo></root>");
        writer.close();
        String video = new File(sample, "clip.mp4").getPath();
        // The shadow retriever reports the video as 4000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // This is the only frame registered for the video, so a red preview proves it was taken at
        // 2,000,000 microseconds.
        ShadowMediaMetadataRetriever.addFrame(video, 2000000L, frame);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.activity_main_view_2_layout).getBackground();
        assertEquals(Color.RED, background.getBitmap().getPixel(0, 0));
    }
}
