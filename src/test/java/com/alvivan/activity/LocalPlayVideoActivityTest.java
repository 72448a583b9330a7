/*
 * Drives LocalPlayVideoActivity end to end under Robolectric. video() registers a file with the
 * media player and metadata retriever shadows; start() opens the page on a list of such files
 * through its intent extras, fakes the surface's creation and waits until the shadow player plays
 * the first path. Tests then click views by id, send touches to the surface and the frame strip,
 * send sensor events, change configuration and lifecycle, and check the shadow player, the views,
 * toasts, dialogs, started intents and files. The player field follows the create listener, so
 * after each new MediaPlayer the page makes it names the newest one.
 */
package com.alvivan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivan.View.BlockSeekBar;
import com.alvivan.View.ImageListSeekBar;
import com.alvivan.adapter.node.AppVideo;
import com.alvivan.core.AppConfig;
import com.xplore.alvivan.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayVideoActivityTest {
    private ShadowMediaPlayer player;
    private ActivityController<LocalPlayVideoActivity> controller;
    private LocalPlayVideoActivity activity;

    /** A 10 s video file with frames at 0 s and 2 s, known to the media shadows. */
    private static String video(String name, boolean playable) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // An empty file on external storage gives the page a real file to share and delete.
        file.createNewFile();
        String path = file.getPath();
        if (playable) {
                // MediaInfo(10000, 0) is a 10000 ms duration with no preparation delay; a file
                // skipped here is unknown to the player shadow and does not play.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // The retriever reports the same 10000 ms, given as a string like all metadata values.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        // Frame times are in microseconds, so 2000000 is the frame at 2 s.
        ShadowMediaMetadataRetriever.addFrame(path, 2000000, frame);
        return path;
    }

    /** Opens the player on the videos at index 0; the surface's creation plays the first one. */
    private void start(String... paths) throws InterruptedException {
        // Installed before setup() so the first MediaPlayer the page creates is caught.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        ArrayList<AppVideo> videos = new ArrayList<>();
        for (String path : paths) {
            AppVideo video = new AppVideo();
            video.filePath = path;
            video.fileShowName = new File(path).getName();
            videos.add(video);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayVideoActivity.class)
                .putParcelableArrayListExtra("app_file_play_video_list", videos)
                .putExtra("app_file_play_video_position", 0);
        controller = Robolectric.buildActivity(LocalPlayVideoActivity.class, intent).setup();
        activity = controller.get();
        // Until surfaceCreated arrives no video starts, so the wait comes after it.
        createSurface();
        awaitPlaying(paths[0]);
    }

    private void createSurface() {
        SurfaceView surface = activity.findViewById(R.id.activity_local_play_video_surfaceview);
        // Every callback registered on the fake holder hears surfaceCreated, as when a real
        // surface is created.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** setDataSource runs on the page's own thread; onPrepared then arrives on the main looper. */
    private void awaitPlaying(String path) throws InterruptedException {
        // Stops after 500 rounds of 10 ms, about 5 s, once the player is really playing the given
        // path, or once the page is finishing, which is how a video that cannot be opened ends the
        // wait.
        for (int i = 0; i < 500 && !(DataSource.toDataSource(path).equals(player.getDataSource())
                && player.isReallyPlaying()) && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            // Idling between sleeps delivers what the page's thread posted, such as onPrepared.
            ShadowLooper.idleMainLooper();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted before the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.activity_local_play_video_surfaceview)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Each event goes straight to the surface view and its posted effects run at once.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void surfacePlaysTheVideoReportsProgressTogglesAndFillsTheBarsAtTheEnd() throws Exception {
        start(video("a.mp4", true));
        View playButton = activity.findViewById(R.id.activity_local_video_play_playbutton);
        // The play button is selected while the video plays.
        assertTrue(playButton.isSelected());
        // The 10000 ms duration shows as 00:10.
        assertEquals("00:10", text(R.id.activity_local_video_seekbar_endtime_textview));
        // 1200 ms of main-looper time lets progress reports move the current time to 00:01, since
        // 1.2 s shows as whole seconds.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals("00:01", text(R.id.activity_local_video_seekbar_currenttime_textview));

        click(R.id.activity_local_video_play_playbutton);
        // The play button pauses, and the bottom bar's state button then plays again.
        assertFalse(player.isReallyPlaying());
        click(R.id.activity_local_play_video_play_view_bottom_title_video_state_button);
        assertTrue(player.isReallyPlaying());
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        touch(MotionEvent.ACTION_UP, 160, 100);
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        touch(MotionEvent.ACTION_UP, 160, 100);
        // Two down-up pairs on the surface at the same point, sent with no time between them,
        // leave the player paused.
        assertFalse(player.isReallyPlaying());

        // On completion the seek bar fills to its max and the play button is no longer selected.
        player.invokeCompletionListener();
        SeekBar seekBar = activity.findViewById(R.id.activity_local_play_video_play_view_bottom_title_seelbar);
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        assertFalse(playButton.isSelected());
    }

    @Test
    public void framesFillTheStripAndDraggingItsButtonSeeks() throws Exception {
        start(video("a.mp4", true));
        ImageListSeekBar strip = activity.findViewById(R.id.activity_local_play_video_imagelist_seekbar);
        List<?> images = null;
        // Frames reach the strip asynchronously, so its private images list is polled for up to
        // about 5 s.
        for (int i = 0; i < 500 && (images == null || images.isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            images = ReflectionHelpers.getField(strip, "images");
        }
        // The strip ends with one image for this video.
        assertEquals(1, images.size());

        // The button follows playback; dragged 100 px further, the player goes where it stops.
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 25, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 20, 0));
        ShadowLooper.idleMainLooper();
        // Dragging the strip's button pauses playback.
        assertFalse(player.isReallyPlaying());
        // progressValue is the strip's fraction of the video, as the next assert's use of it
        // shows.
        float dragged = ReflectionHelpers.getField(strip, "progressValue");
        assertTrue(dragged > 100f / 270);
        // The seek lands at that fraction of 10000 ms, cut to whole ms; 0.45 would give 4500.
        assertEquals((int) (10000 * dragged), player.getCurrentPositionRaw());
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 20, 0));
        // Releasing the button resumes playback.
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void dragsSeekSidewaysSetBrightnessOnTheLeftAndVolumeOnTheRight() throws Exception {
        start(video("a.mp4", true));
        click(R.id.activity_local_play_video_play_view_bottom_title_video_state_button);
        // Position before the sideways drag, read after the state button's click.
        int position = player.getCurrentPositionRaw();
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 170, 100);
        touch(MotionEvent.ACTION_MOVE, 190, 101);
        // 150 to 190 is 40 px sideways and seeks 600 ms, 15 ms per px; the 1 px drift in y does
        // not make it a vertical drag.
        assertEquals(position + 600, player.getCurrentPositionRaw());
        touch(MotionEvent.ACTION_UP, 190, 101);
        // After the drag the player is playing.
        assertTrue(player.isReallyPlaying());

        // Brightness starts from the system's 0.4; a drag down takes 0.02, two up add 0.04.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        touch(MotionEvent.ACTION_DOWN, 50, 200);
        touch(MotionEvent.ACTION_MOVE, 50, 210);
        touch(MotionEvent.ACTION_MOVE, 50, 190);
        touch(MotionEvent.ACTION_MOVE, 50, 170);
        touch(MotionEvent.ACTION_UP, 50, 170);
        // The 10 px move down and the 20 px moves up each change brightness by 0.02, so the step
        // is per move event: 0.4 - 0.02 + 0.04 = 0.42.
        assertEquals(0.42f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // On the right side, at x 300, one 50 px move up raises music volume by one step, 7 to 8.
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        touch(MotionEvent.ACTION_UP, 300, 150);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume bar lights volume / max of its 15 blocks, cut to a whole block.
        assertEquals((int) (8f / max * 15), (int) ReflectionHelpers.getField(
                activity.findViewById(R.id.activity_local_play_video_show_window_blockseekbar), "litBlocks"));
    }

    private void tilt(float pitch, float roll) {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        // Orientation sensor values are azimuth, pitch and roll; only pitch and roll are set.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] { 0, pitch, roll }).build());
    }

    private void turn(int orientation) {
        // A copy of the current configuration with only the orientation changed, fed through the
        // controller as a rotation would be.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void screenChangeSensorAndRotationTurnThePageUntilLocked() throws Exception {
        start(video("a.mp4", true));
        click(R.id.activity_local_play_video_screen_change_layout);
        // The screen change button asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        tilt(90, 0);
        // A pitch of 90 with no roll makes the page ask for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        // A configuration change to landscape sets the request back to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        click(R.id.activity_local_play_screen_change_lock_button);
        tilt(90, 0);
        turn(Configuration.ORIENTATION_PORTRAIT);
        // With the lock on, neither a tilt nor a rotation changes the request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The sensor is heard only while the page is resumed, and closing it frees the player.
        controller.pause().resume();
        // After pause and resume exactly one listener is registered, not two.
        assertEquals(1, shadowOf(activity.getSystemService(SensorManager.class)).getListeners().size());
        controller.pause().stop().destroy();
        // END is the shadow's state after release(), so destroying the page frees its player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** Opens the delete dialog by the given button and presses one of its buttons. */
    private void press(int deleteButton, int label) {
        click(deleteButton);
        ArrayList<View> found = new ArrayList<>();
        // Finds views in the newest dialog whose text is the given label and clicks the first one
        // found.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void nextPlaysTheFollowingVideoThenToastsSharesAndDeletesOnOk() throws Exception {
        String first = video("a.mp4", true);
        String second = video("b.mp4", true);
        start(first, second);
        // Left and come back to, the first video resumes; the next one starts at its start.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // The whole leave-and-return cycle, then a new surfaceCreated, must leave the first video
        // playing.
        controller.pause().stop().restart().resume();
        createSurface();
        assertTrue(player.isReallyPlaying());
        click(R.id.activity_local_play_video_play_view_bottom_title_next_button);
        awaitPlaying(second);
        // Under 1200 ms, so the second video does not take over the first one's position.
        assertTrue(player.getCurrentPositionRaw() < 1200);
        assertTrue(player.isReallyPlaying());
        assertEquals("b.mp4", text(R.id.activity_local_play_video_title_textview));
        click(R.id.activity_local_play_video_play_view_bottom_title_next_button);
        // Next on the last video only shows a toast.
        assertEquals(activity.getString(R.string.it_was_the_last_one), ShadowToast.getTextOfLatestToast());

        // Gives the second file content so the shared stream can be compared byte for byte.
        Files.write(new File(second).toPath(), new byte[] {1, 2, 3});
        click(R.id.activity_local_play_video_play_view_top_title_share_button);
        // Sharing starts a chooser wrapping an ACTION_SEND intent whose EXTRA_STREAM reads back
        // the current file's bytes.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Files.readAllBytes(new File(second).toPath()),
                activity.getContentResolver().openInputStream(stream).readAllBytes());

        // Cancel in the dialog opened by one delete button keeps the file and the page.
        press(R.id.activity_local_play_video_delete_button, R.string.cancel);
        assertTrue(new File(second).exists());
        assertFalse(activity.isFinishing());
        // OK in the dialog opened by the top bar's delete button deletes the current file, the
        // second, and finishes the page.
        press(R.id.activity_local_play_video_play_view_top_title_delete_button, R.string.ok);
        assertFalse(new File(second).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureSavesTheFrameAtThePositionAsJpegAndNamesIt() throws Exception {
        start(video("a.mp4", true));
        // Paused first, then moved to 2000 ms, where video() registered its 2 s frame.
        click(R.id.activity_local_video_play_playbutton);
        player.setCurrentPosition(2000);
        click(R.id.activity_local_play_video_play_view_top_title_capture_button);
        // The capture is the only .jpg in the app's work directory, and it is not empty.
        File[] saved = AppConfig.getInstance().getWorkDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The toast names the saved file's path.
        assertEquals(activity.getString(R.string.player_frame_saved, saved[0].getPath()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThePlayerCannotOpenClosesThePage() throws Exception {
        // Not registered with the player shadow, the file does not play and the page finishes;
        // awaitPlaying stops waiting as soon as it does.
        start(video("broken.mp4", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockBarLightsItsFirstBlocks() {
        // The bar draws onto a Canvas that only records each drawRect's paint colour.
        BlockSeekBar bar = new BlockSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setBlockSize(15);
        bar.updateProgress(7);
        bar.layout(0, 0, 150, 8);
        final List<Integer> colors = new ArrayList<>();
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertEquals(15, colors.size());
        assertEquals(7, Collections.frequency(colors, Color.WHITE));
        // 15 blocks give 15 rects, progress 7 lights exactly 7 of them white, and index 6, the
        // seventh drawn, is one of them.
        assertEquals(Color.WHITE, (int) colors.get(6));
    }
}
