/*
 * Plays a list of local video files, either in a portrait box or full screen in landscape, with
 * touch gestures, orientation switching and per-video actions. onCreate builds the VideoPlayer,
 * finds the views, binds listeners and reads the video list and start index from the intent.
 * surfaceCreated then calls playCurrentVideo, which loads thumbnails and sets the data source on a
 * worker thread, and onPrepared starts playback. Updates from the player, the timers and the
 * loading thread go through numbered handler messages acted on in handleMessage. Shared state
 * decides how touches, sensor readings and configuration changes act: orientationMode, touchMode,
 * lastTouchPoint and the lock button's selected flag. The pause flags carry the playback position
 * from onPause to the next surfaceCreated or onPrepared.
 */
package com.alvivan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivan.View.BlockSeekBar;
import com.alvivan.View.DoubleSeekBar;
import com.alvivan.View.ImageListSeekBar;
import com.alvivan.adapter.node.AppVideo;
import com.alvivan.core.AppConfig;
import com.alvivan.seekbar.task.ImageLoadTask;
import com.alvivan.tools.tools.ImageUtils;
import com.alvivan.tools.tools.MediaScanner;
import com.alvivan.tools.tools.NameUtil;
import com.alvivan.tools.tools.ToastUtils;
import com.alvivan.tools.tools.VideoPlayer;
import com.alvivan.tools.view.dialog.DialogCallback;
import com.alvivan.tools.view.dialog.MessageDialog;
import com.alvivan.tools.view.LoadingDialog;
import com.xplore.alvivan.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own completion, prepared and surface listener; initPlayer and initViews register
 * this instance for each.
 */
public class LocalPlayVideoActivity extends XploreActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {
	private VideoPlayer player;
	private RelativeLayout surfaceLayout;
	private SurfaceView surfaceView;
	private RelativeLayout videoTitleLayout;
	private TextView videoTitleText;
	/**
	 * Filled from the intent in onCreate. videoIndex is -1 until then, and playCurrentVideo closes
	 * the activity whenever the index falls outside the list.
	 */
	private ArrayList<AppVideo> videoList;
	private int videoIndex = -1;
	/**
	 * Both sizes start at 1, so resizeVideoSurface has a nonzero divisor until a thumbnail in
	 * playCurrentVideo supplies the real size.
	 */
	private int videoWidth = 1;
	private int videoHeight = 1;
	private ImageListSeekBar thumbnailSeekBar;
	/**
	 * Only one load runs at a time: loadThumbnails cancels a still active task before replacing
	 * it, and onPause cancels it too.
	 */
	private ImageLoadTask thumbnailTask;
	private Window window;
	private RelativeLayout showWindowLayout;
	private TextView showWindowText;
	private ImageView showWindowIcon;
	private BlockSeekBar brightnessVolumeBar; // 亮度或者音量seekbar
	private TextView showWindowTime;
	private Button playButton;
	private AudioManager audioManager;
	private RelativeLayout screenChangeLayout;
	private RelativeLayout topBarLayout;
	private TextView topTitleText;
	private Button captureButton;
	private Button deleteButton;
	private Button shareButton;
	private Button screenChangeButton;
	private Button backButton;
	private RelativeLayout bottomBarLayout;
	private RelativeLayout seekBarLayout;
	private Button stateButton;
	private Button nextButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	private Button lockButton;
	private LoadingDialog loadingDialog;
	private MessageDialog confirmDialog;

	private TextView seekCurrentTimeText;
	private TextView seekEndTimeText;
	private int touchMode; // 手势类型 0:初始状态;1：快进快退;2:调整亮度;3:音量
	/**
	 * Set on ACTION_DOWN and moved to the latest point after every gesture step, so each step
	 * measures distance from the previous event, not from the press.
	 */
	private Point lastTouchPoint = new Point(); // 上次点击坐标
	/**
	 * Split into thirds by the touch listener to choose brightness or volume; refreshed on each
	 * orientation switch.
	 */
	private int screenWidth; // 屏幕宽度
	/**
	 * Updated on every ACTION_UP; an up within 300 ms of it counts as a double tap.
	 */
	private long lastTapTime = -1; // 上次单击时间
	private boolean gestureActive = false; // 是否发生手势
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so progress set by message
	 * 65 never seeks the player.
	 */
	private boolean seeking = false; // 拖动SeekBar
	private long touchDownTime = -1; // 点击屏幕时间
	private int orientationMode; // 当前方向:1-竖直;2-水平;
	private boolean pausedFlag = false; // Activity被pause的标志
	/**
	 * Set in onPause only if the video was playing; surfaceCreated and onPrepared read it and
	 * clear it.
	 */
	private boolean resumeAfterPause = false;
	private int savedPosition; // Activity被pause时,Player的播放位置
	// 注册监听方向变化
	private SensorManager sensorManager = null;
	private Sensor rotationSensor = null;
	/**
	 * All three are replaced in each registerOrientationSensor call from onResume; onPause
	 * unregisters the listener.
	 */
	private SensorEventListener sensorListener = null;

	/**
	 * Requests portrait, shows the title and thumbnail seek layouts, drops the full-screen flags
	 * and hides the landscape bars and lock button, leaving only the screen change button.
	 * orientationMode is set before resizeVideoSurface, which reads it to pick the height.
	 */
	private void switchToPortrait(int screenW, int screenH) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		orientationMode = 1;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		videoTitleLayout.setVisibility(View.VISIBLE);
		seekBarLayout.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams attrs = getWindow()
				.getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// 竖屏情况下 根据播放器尺寸调整播放器高度
		resizeVideoSurface(videoWidth, videoHeight, screenW, screenH);

		topBarLayout.setVisibility(View.INVISIBLE);
		bottomBarLayout.setVisibility(View.INVISIBLE);
		lockButton.setVisibility(View.INVISIBLE);
		fadeIn(screenChangeButton);
		screenChangeButton.setSelected(false);
	}

	/**
	 * Width is the display width and height follows the video's aspect ratio. If that makes the
	 * box taller than wide, the height is capped at 16:9 of wndW and the width shrunk to match.
	 * For example, width 1080 and a 1920x1080 video give 1080x607. A 1080x1920 video first gives
	 * height 1920, so the height becomes 1080/16*9 = 603 (integer division truncates first) and
	 * the width 603*1080/1920 = 339. In landscape (mode 2) the height is then replaced by
	 * MATCH_PARENT.
	 */
	private void resizeVideoSurface(int videoW, int videoH, int wndW, int wndH) {
		ViewGroup.LayoutParams p = surfaceView.getLayoutParams();
		p.width = getResources().getDisplayMetrics().widthPixels;
		p.height = videoH * wndW / videoW;
		if (p.height > p.width) {
			p.height = wndW / 16 * 9;
			p.width = p.height * videoW / videoH;
		}
		if (orientationMode == 2) {
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		surfaceView.setLayoutParams(p);
	}

	// 处理右滑和左滑，快进快退都是300
	private void handleSeekGesture(MotionEvent event) {
		// Rightward movement since the last event steps forward, any other movement steps back.
		// The player stays paused until ACTION_UP resumes it.
		if (touchMode == 1) {
			gestureActive = true;
			if (event.getX() - lastTouchPoint.x > 0.0f) {
				showWindowIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_skip_forward));
				player.seekTo(player.getCurrentPosition() + 300);
			} else {
				showWindowIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_skip_back));
				player.seekTo(player.getCurrentPosition() - 300);
			}
			player.pause();
			// The position is read back after seekTo, so the readouts show where the player
			// landed; e.g. 65400 ms is shown as formatTime(65).
			int pos = player.getCurrentPosition();
			showWindowTime.setText(NameUtil.formatTime(pos / 1000) + "/"
					+ NameUtil.formatTime(player.getDuration() / 1000));
			currentTimeText.setText(NameUtil.formatTime(pos / 1000));
			seekBar.setProgress(pos);
			thumbnailSeekBar.updateProgress(player.getDuration(), pos);
			showWindowLayout.setVisibility(View.VISIBLE);
			lastTouchPoint.x = (int) event.getX();
			lastTouchPoint.y = (int) event.getY();
		}
	}

	/**
	 * Visibility changes at once; the 500 ms alpha animation only plays over it, and with
	 * fill-after off the view keeps that visibility once it ends. INVISIBLE keeps the view's
	 * layout space.
	 */
	private void fadeOut(View view) {
		view.clearAnimation();
		AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
		a.setDuration(500);
		a.setFillAfter(false);
		view.startAnimation(a);
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Requests enough frames to span the display width plus one: width 1080 and image width 100
	 * ask for 11. The path and count are passed as strings. The thread pool executor lets this run
	 * beside other AsyncTasks instead of waiting in the default serial queue.
	 */
	private void loadThumbnails(String videoPath) {
		if (thumbnailTask != null && thumbnailTask.isActive()) {
			thumbnailTask.cancel();
		}
		thumbnailTask = new ImageLoadTask(thumbnailSeekBar);
		int imageCount = getResources().getDisplayMetrics().widthPixels
				/ thumbnailSeekBar.getImageWidth();
		thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { videoPath, String.valueOf(imageCount + 1) });
	}

	/**
	 * Hides the portrait-only layouts, goes full screen, and fades in the bars, the lock button
	 * and the screen change button.
	 */
	private void switchToLandscape(int screenW, int screenH) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		orientationMode = 2;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		videoTitleLayout.setVisibility(View.GONE);
		seekBarLayout.setVisibility(View.GONE);
		WindowManager.LayoutParams attrs = getWindow()
				.getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// 横屏情况下 根据播放器尺寸调整播放器高度
		resizeVideoSurface(videoWidth, videoHeight, screenW, screenH);

		fadeIn(topBarLayout);
		fadeIn(bottomBarLayout);
		fadeIn(lockButton);
		fadeIn(screenChangeButton);
		// 5秒后隐藏顶部和底部栏
		handler.removeMessages(68);
		handler.sendEmptyMessageDelayed(68, 5000);
		screenChangeButton.setSelected(true);
	}

	/**
	 * Active only in brightness mode. Each move event dims by 0.02 when moving down and brightens
	 * by 0.02 when moving up, clamped to 0..1. The 15-block bar shows the level, e.g. 0.5 gives 7
	 * blocks. The change applies to this window's attributes only.
	 */
	private void handleBrightnessGesture(MotionEvent event) {
		if (touchMode == 2) {
			gestureActive = true;
			WindowManager.LayoutParams lp = window.getAttributes();
			// Below 0 the window follows the system, so the gesture starts from its brightness.
			if (lp.screenBrightness < 0f) {
				// The system setting is 0-255, defaulting to 255 if unset, and is scaled to 0..1;
				// e.g. 128 gives about 0.5.
				lp.screenBrightness = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
			}
			if (brightnessVolumeBar.getVisibility() != View.VISIBLE) {
				brightnessVolumeBar.setVisibility(View.VISIBLE);
			}
			if (event.getY() - lastTouchPoint.y > 0.0f) {

				lp.screenBrightness -= 0.02;
				if (lp.screenBrightness < 0f) {
					lp.screenBrightness = 0f;
				}
			} else {
				lp.screenBrightness += 0.02;
				if (lp.screenBrightness > 1.0f) {
					lp.screenBrightness = 1.0F;
				}
			}
			brightnessVolumeBar.updateProgress((int) (lp.screenBrightness * 15));
			window.setAttributes(lp);
			showWindowLayout.setVisibility(View.VISIBLE);
			lastTouchPoint.x = (int) event.getX();
			lastTouchPoint.y = (int) event.getY();
		}
	}

	/**
	 * Mirror of fadeOut: the view becomes visible at once while an alpha animation runs from 0 to
	 * 1 over 500 ms.
	 */
	private void fadeIn(View view) {
		view.clearAnimation();
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(500);
		a.setFillAfter(false);
		view.startAnimation(a);
		view.setVisibility(View.VISIBLE);
	}

	private void shareVideo(String filePath) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setType("video/*");
		// A content URI from the app's FileProvider, which the chosen app may read.
		Uri uri = FileProvider.getUriForFile(this, "com.xplore.alvivan.files", new File(filePath));
		i.putExtra(Intent.EXTRA_STREAM, uri);
		// The read grant travels with the intent, so the receiving app can open the content URI.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent ci = Intent.createChooser(i, getString(R.string.share_to));
		startActivity(ci);
	}

	/**
	 * Must run before initViews and bindListeners, which call setSurface and setProgressListener
	 * on this player. Looping is on.
	 */
	private void initPlayer() {
		player = new VideoPlayer(this);
		player.setOnPreparedListener(this);
		player.setLooping(true);
		player.setOnCompletionListener(this);
	}

	// 如果移动音量小于5时,不调整
	private void handleVolumeGesture(MotionEvent event) {
		// Volume mode steps the music stream by one unit per qualifying move: upward raises it,
		// downward lowers it.
		if (touchMode == 3 && !(Math.abs(event.getY() - lastTouchPoint.y) < 5f)) {
			gestureActive = true;
			if (event.getY() - lastTouchPoint.y < 0.0f) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_PLAY_SOUND);// 音量加和音量减，自动处理最大和0的情况
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
			}
			// 当前音量/最大音量
			brightnessVolumeBar
					.updateProgress((int) ((float) audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC)
							/ (float) audioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 15));
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The icon switches to the muted image only at volume 0.
			if (volume == 0) {
				showWindowIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.voice_sound_close_black));
			} else {
				showWindowIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.voice_sound_open_black));

			}
			if (brightnessVolumeBar.getVisibility() != View.VISIBLE) {
				brightnessVolumeBar.setVisibility(View.VISIBLE);
			}
			showWindowLayout.setVisibility(View.VISIBLE);

			lastTouchPoint.x = (int) event.getX();
			lastTouchPoint.y = (int) event.getY();
		}
	}

	/**
	 * Loads the video at videoIndex. It starts thumbnail loading, sets both titles, and takes the
	 * video size from a thumbnail bitmap to resize the surface. It then stops any playing video
	 * and sets the new source on a worker thread. Messages 48 and 16 bring the loading dialog and
	 * any failure back to the handler, and onPrepared dismisses the dialog through message 49.
	 * With no list, or with an index outside it, the activity closes.
	 */
	private void playCurrentVideo() {
		if (videoList != null && videoIndex >= 0
				&& videoIndex < videoList.size()) {
			final AppVideo video = videoList.get(videoIndex);
			loadThumbnails(video.filePath);
			videoTitleText.setText(video.fileShowName);
			topTitleText.setText(video.fileShowName);
			Bitmap videoThumb = MediaScanner.createVideoThumbnail(video.filePath,
					getResources().getDisplayMetrics().widthPixels);
			// Without a thumbnail, the previous video's size (or the initial 1x1) stays in use.
			if (videoThumb != null) {
				videoWidth = videoThumb.getWidth();
				videoHeight = videoThumb.getHeight();
				resizeVideoSurface(videoWidth, videoHeight,
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels);
			}
			// setDataSource runs off the main thread, and any exception there ends the activity
			// through message 16.
			new Thread() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(48); // 显示加载对话框
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						player.setDataSource(video.filePath);
					} catch (Exception e) {
						handler.sendEmptyMessage(16); // 加载失败，关闭页面
						e.printStackTrace();
					}
				}

			}.start();
		} else {
			finish();
		}
	}

	/**
	 * 点击屏幕切换控件显示状态
	 */
	private void toggleControls() {
		if (orientationMode == 2) {
			if (lockButton.getVisibility() == View.VISIBLE) {
				lockButton.setVisibility(View.INVISIBLE);
			} else {
				lockButton.setVisibility(View.VISIBLE);
			}
		}
		if (!lockButton.isSelected()) {
			if (playButton.getVisibility() == View.VISIBLE) {
				fadeIn(playButton);
			} else {
				playButton.setVisibility(View.VISIBLE);
				// 2.5秒后隐藏播放按钮
				handler.removeMessages(67);
				handler.sendEmptyMessageDelayed(67,
						2500);
			}
			if (orientationMode == 1) {
				if (screenChangeButton.getVisibility() == View.VISIBLE) {
					fadeOut(screenChangeButton);
				} else {
					fadeIn(screenChangeButton);
				}
			}
			if (orientationMode == 2) {
				if (topBarLayout.getVisibility() == View.VISIBLE) {
					fadeOut(topBarLayout);
					fadeOut(bottomBarLayout);
					fadeOut(lockButton);
					fadeOut(screenChangeButton);
				} else {
					fadeIn(bottomBarLayout);
					fadeIn(topBarLayout);
					fadeIn(lockButton);
					fadeIn(screenChangeButton);
					handler.removeMessages(68);
					handler.sendEmptyMessageDelayed(
							68, 5000);
				}
			}
		}
	}

	// 短时间双击 点屏幕播放/暂停
	private void togglePlayPause() {
		if (!lockButton.isSelected()) {
			if (player != null && player.isPlaying()) {
				player.pause();
				playButton.setSelected(false);
				stateButton.setSelected(false);
				fadeIn(playButton);
			} else {
				if (player != null) {
					player.play();
					playButton.setSelected(true);
					stateButton.setSelected(true);
					fadeOut(playButton);
				}
			}
		}
	}

	// 切换视频播放状态
	private void togglePlayback() {
		if (player != null && player.isPlaying()) {
			player.pause();
			playButton.setSelected(false);
			fadeIn(playButton);
		} else {
			player.play();
			playButton.setSelected(true);
			fadeOut(playButton);
		}
	}

	/**
	 * Pauses a playing video before the chooser opens and marks both buttons as paused.
	 */
	private void shareCurrentVideo() {
		if (player != null && player.isPlaying()) {
			player.pause();
			stateButton.setSelected(false);
			playButton.setSelected(false);
			fadeIn(playButton);
		}
		shareVideo(videoList.get(videoIndex).filePath);
	}

	/**
	 * Builds a two-button alert, where result 1 is the second label, ok. The player is stopped
	 * before the file is deleted, and then the activity closes.
	 */
	private void confirmDelete() {
		confirmDialog = new MessageDialog(
				getString(R.string.confirm_deletion), null, null, null,
				new String[] { getString(R.string.cancel),
						getString(R.string.ok) }, this, MessageDialog.DialogStyle.Alert,
				new DialogCallback() {

					@Override
					public void onDialogResult(Object object, int result) {
						if (result == 1) {
							File file = new File(
									videoList.get(videoIndex).filePath);
							player.stop();
							file.delete();
							finish();
						}
					}

				});
		confirmDialog.show();
	}

	private void captureFrame(int pos) {
		// pos is in ms; getVideoFrame takes seconds.
		Bitmap frame = ImageUtils.getVideoFrame(videoList.get(videoIndex).filePath, pos / 1000);
		// Saved in the app work dir with a name from the current time in the yyyyMMdd_HHmmss
		// pattern; e.g. position 12345 ms grabs the frame at second 12. The toast appears only
		// when saveJpeg returns 0.
		File file = new File(AppConfig.getInstance().getWorkDir(),
				NameUtil.formatNow("yyyyMMdd_HHmmss") + ".jpg");
		if (ImageUtils.saveJpeg(frame, file.getPath()) == 0) {
			ToastUtils.show(this, getString(R.string.player_frame_saved, file.getPath()));
		}
	}

	// 下一个视频
	private void playNextVideo() {
		if (videoIndex < videoList.size() - 1) {
			videoIndex++;
			playCurrentVideo();
		} else {
			ToastUtils.show(this, getString(R.string.it_was_the_last_one));
		}
	}

	// 锁屏
	private void toggleLock() {
		if (lockButton.isSelected()) {
			lockButton.setSelected(false);
			if (orientationMode == 2) {
				fadeIn(topBarLayout);
				fadeIn(bottomBarLayout);
				fadeIn(screenChangeButton);
				handler.removeMessages(68);
				handler.sendEmptyMessageDelayed(
						68, 5000);
			}
		} else {
			lockButton.setSelected(true);
			if (orientationMode == 2) {
				fadeOut(topBarLayout);
				fadeOut(bottomBarLayout);
				fadeOut(screenChangeButton);
			}
		}
	}

	// 改变屏幕方向
	private void toggleOrientation() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (orientationMode == 2) {
			switchToPortrait(dm.widthPixels, dm.heightPixels);
		} else if (orientationMode == 1) {
			switchToLandscape(dm.widthPixels, dm.heightPixels);
		}
	}

	// 注册监听器 监听屏幕方向变化
	private void registerOrientationSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (!lockButton.isSelected()) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					if (Math.abs(event.values[1]) > 75.0f
							&& Math.abs(event.values[1]) < 105) {
						if (orientationMode != 1) {
							switchToPortrait(dm.widthPixels, dm.heightPixels);
						}
					} else if (Math.abs(event.values[2]) > 75.0f
							&& Math.abs(event.values[2]) < 105) {
						if (orientationMode != 2) {
							switchToLandscape(dm.widthPixels, dm.heightPixels);
						}
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sensorManager.registerListener(sensorListener, rotationSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		surfaceView.setOnClickListener(this);
		surfaceLayout.setOnClickListener(this);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Moves under 2 px on both axes since the last point are ignored, as are all
					// moves while locked. In landscape any real move brings back hidden bars.
					if (!lockButton.isSelected()
							&& !((Math.abs(lastTouchPoint.x - event.getX()) < 2f) && (Math
									.abs(lastTouchPoint.y - event.getY()) < 2f))) {
						if (orientationMode == 2) {
							if (bottomBarLayout.getVisibility() != View.VISIBLE) {
								bottomBarLayout.setVisibility(View.VISIBLE);
								topBarLayout.setVisibility(View.VISIBLE);
							}
						}
						// Horizontal-dominant movement means seek; otherwise the last point's x
						// picks a third of the screen. With width 1080, brightness is below 360,
						// volume is above 720, and the middle is ignored. touchMode is set only on
						// the first qualifying move, and each handler checks it, so a drag that
						// later changes direction keeps its first gesture.
						if (Math.abs(event.getX() - lastTouchPoint.x) > Math
								.abs(event.getY() - lastTouchPoint.y)) {
							if (touchMode == 0) {
								touchMode = 1;// 快进快退
								showWindowText.setText("");
								if (brightnessVolumeBar.getVisibility() != View.INVISIBLE)
									brightnessVolumeBar
											.setVisibility(View.INVISIBLE);
							}
							handleSeekGesture(event);
						} else if (lastTouchPoint.x < screenWidth / 3) {// 左侧是亮度
							if (touchMode == 0) {
								touchMode = 2;// 调节亮度
								showWindowIcon.setImageDrawable(getResources()
										.getDrawable(R.drawable.bg_brightness));
								showWindowText
										.setText(getString(R.string.brightness));
								showWindowTime.setText("");
							}
							handleBrightnessGesture(event);
						} else if (lastTouchPoint.x > screenWidth / 3 * 2) {// 右侧是音量，中间无效
							if (touchMode == 0) {
								showWindowIcon
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.bg_volume_3));
								showWindowText
										.setText(getString(R.string.volume));
								showWindowTime.setText("");
								touchMode = 3;// 调节音量
							}
							handleVolumeGesture(event);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// An up within 300 ms of the previous up is a double tap. A single tap needs
					// the up exactly at the last recorded point, within 300 ms of the down.
					// Gesture steps move that point, so a drag never counts as a tap.
					if (System.currentTimeMillis() - lastTapTime < 300) {
						togglePlayPause();
					} else if (((int) event.getX() == lastTouchPoint.x)
							&& ((int) event.getY() == lastTouchPoint.y)
							&& (System.currentTimeMillis() - touchDownTime < 300)) {
						toggleControls();
					}
					// Recorded on every up, drags included.
					lastTapTime = System.currentTimeMillis();
					if (gestureActive) {
						gestureActive = false;
						handler.sendEmptyMessageDelayed(
								66, 1000);// 调整操作完毕，1秒后隐藏showWindow
					}
					// Seek steps paused playback, so releasing the drag resumes it.
					if (touchMode == 1) {
						player.play();
						playButton.setSelected(true);
						stateButton.setSelected(true);
						fadeOut(playButton);
					}
					// Reset so the next drag picks its gesture afresh.
					touchMode = 0;
					break;
				case MotionEvent.ACTION_DOWN:
					lastTouchPoint.set((int) event.getX(), (int) event.getY());
					touchDownTime = System.currentTimeMillis();
					break;
				}
				return true;
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek here. Progress is in ms because onPrepared sets the max to
				// the duration.
				if (seeking) {
					player.seekTo(progress);
					player.pause();
					currentTimeText
							.setText(NameUtil.formatTime(progress / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seeking = false;
				player.play();
			}
		});
		player.setProgressListener(new VideoPlayer.PlayerProgressListener() {

			@Override
			public void onProgress(int position) {
				// Positions go through handler message 65, so handleMessage updates the views.
				Message.obtain(handler, 65, position)
						.sendToTarget();
			}
		});
		thumbnailSeekBar.setOnSeekBarChangeListener(new DoubleSeekBar.OnSeekChangeListener() {

			@Override
			public void onSeekChanged(int whichHandler, float percent, float end) {
				// percent is a fraction of the duration: 0.25 of 200000 ms seeks to 50000 ms.
				player.seekTo((int) (player.getDuration() * percent));
				player.pause();
			}
		});
		thumbnailSeekBar.setOnTouchDragButtonListener(new DoubleSeekBar.OnTouchDragButtonListener() {

			@Override
			public void onDragStart(int whichHandler) {
				if (player != null) {
					if (player.isPlaying()) {
						player.pause();
					}
				}
			}

			@Override
			public void onDragStop() {
				player.play();
				playButton.setSelected(true);
				stateButton.setSelected(true);
				fadeOut(playButton);
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 16: // 加载失败
			finish();
			break;
		case 17: // 播放下一个
			// The index is advanced before playCurrentVideo, which closes the activity if the
			// index passes the end of the list.
			videoIndex++;
			playCurrentVideo();
			break;
		case 48: // 显示加载对话框
			loadingDialog.show();
			break;
		case 49: // 隐藏加载对话框
			loadingDialog.dismiss();
			break;
		case 65: // 更新播放进度
			// Landscape feeds the bottom SeekBar and portrait feeds the thumbnail bar. Both
			// buttons are marked as playing on every update.
			if (orientationMode == 2) {
				seekBar.setProgress((Integer) msg.obj);
				currentTimeText.setText(NameUtil
						.formatTime(((Integer) msg.obj) / 1000));
			} else {
				thumbnailSeekBar
						.updateProgress(player.getDuration(), (Integer) msg.obj);
				seekCurrentTimeText.setText(NameUtil
						.formatTime(((Integer) msg.obj) / 1000));
			}
			if (!playButton.isSelected())
				playButton.setSelected(true);
			if (!stateButton.isSelected())
				stateButton.setSelected(true);
			break;
		case 66: // 隐藏showWindow
			fadeOut(showWindowLayout);
			break;
		case 67: // 隐藏播放按钮
			// Acts only while the play button is still visible, so a button already hidden is not
			// faded again.
			if (playButton.getVisibility() == View.VISIBLE) {
				fadeOut(playButton);
				fadeOut(screenChangeButton);
			}
			break;
		case 68: // 隐藏顶部和底部栏
			if (topBarLayout.getVisibility() == View.VISIBLE) {
				fadeOut(topBarLayout);
				fadeOut(bottomBarLayout);
				fadeOut(screenChangeButton);
				fadeOut(lockButton);
			}
			break;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		window = getWindow();
		showWindowIcon = findImageView(R.id.activity_local_play_video_show_window_imageview);
		showWindowLayout = findLayout(R.id.activity_local_play_video_show_window_layout);
		showWindowText = findTextView(R.id.activity_local_play_video_show_window_textview);
		brightnessVolumeBar = (BlockSeekBar) findViewById(R.id.activity_local_play_video_show_window_blockseekbar);
		brightnessVolumeBar.setBlockSize(15);
		showWindowTime = findTextView(R.id.activity_local_play_video_show_window_time_textview);
		playButton = findClickableButton(R.id.activity_local_video_play_playbutton);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		seekBarLayout = findLayout(R.id.activity_local_play_video_seekbarLayout);
		lockButton = findClickableButton(R.id.activity_local_play_screen_change_lock_button);
		lockButton.setSelected(false);
		lockButton.setVisibility(View.INVISIBLE);
		topBarLayout = findLayout(R.id.activity_local_play_video_play_view_top_title);
		topBarLayout.setVisibility(View.INVISIBLE);
		backButton = findClickableButton(R.id.activity_local_play_video_play_view_top_title_back_button);
		topTitleText = findTextView(R.id.activity_local_play_video_play_view_top_title_textview);
		captureButton = findClickableButton(R.id.activity_local_play_video_play_view_top_title_capture_button);
		deleteButton = findClickableButton(R.id.activity_local_play_video_play_view_top_title_delete_button);
		shareButton = findClickableButton(R.id.activity_local_play_video_play_view_top_title_share_button);
		bottomBarLayout = findLayout(R.id.activity_local_play_video_play_view_bottom_title);
		stateButton = findClickableButton(R.id.activity_local_play_video_play_view_bottom_title_video_state_button);
		nextButton = findClickableButton(R.id.activity_local_play_video_play_view_bottom_title_next_button);
		currentTimeText = findTextView(R.id.activity_local_play_video_play_view_bottom_title_video_current_time_textview);
		totalTimeText = findTextView(R.id.activity_local_play_video_play_view_bottom_title_video_total_time_textview);
		seekBar = (SeekBar) findViewById(R.id.activity_local_play_video_play_view_bottom_title_seelbar);
		screenChangeButton = findButton(R.id.activity_local_play_video_screen_change_button);
		// Taps reach screenChangeLayout instead, the clickable view handled in onClick.
		screenChangeButton.setClickable(false);

		screenChangeButton.setFocusable(false);
		screenChangeButton.setSelected(false);
		screenChangeLayout = findClickableLayout(R.id.activity_local_play_video_screen_change_layout);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		thumbnailSeekBar = (ImageListSeekBar) findViewById(R.id.activity_local_play_video_imagelist_seekbar);
		thumbnailSeekBar.setSeekModel(3);
		thumbnailSeekBar.setLeftDragButtonBg(getResources().getDrawable(
				R.drawable.seekbar_button_yellow_s));
		// These two buttons are only registered for clicks; their ids are matched in onClick.
		findClickableButton(R.id.activity_local_play_video_delete_button);// 竖屏状态下删除按钮
		findClickableButton(R.id.back_button);
		seekCurrentTimeText = findTextView(R.id.activity_local_video_seekbar_currenttime_textview);
		seekEndTimeText = findTextView(R.id.activity_local_video_seekbar_endtime_textview);

		surfaceLayout = findLayout(R.id.activity_local_play_video_surfaceview_layout);
		surfaceView = (SurfaceView) findViewById(R.id.activity_local_play_video_surfaceview);
		ViewGroup.LayoutParams p = surfaceView.getLayoutParams();
		p.width = screenWidth;
		p.height = screenWidth / 16 * 9;
		player.setSurface(surfaceView.getHolder().getSurface());
		videoTitleLayout = findLayout(R.id.activity_local_play_video_title_layout);
		videoTitleText = findTextView(R.id.activity_local_play_video_title_textview);
		surfaceView.getHolder().addCallback(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		switchToPortrait(dm.widthPixels, dm.heightPixels);
	}

	@Override
	public void onBackPressed() {
		if (player != null) {
			player.stop();
		}
		if (orientationMode == 2) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			switchToPortrait(dm.widthPixels, dm.heightPixels);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.activity_local_play_video_delete_button:
			confirmDelete();
			break;
		case R.id.activity_local_video_play_playbutton:
			togglePlayback();
			break;
		case R.id.activity_local_play_screen_change_lock_button:
			// 锁屏
			toggleLock();
			break;
		case R.id.activity_local_play_video_play_view_top_title_back_button:
			onBackPressed();
			break;
		case R.id.activity_local_play_video_play_view_top_title_capture_button:
			captureFrame(player.getCurrentPosition());
			break;
		case R.id.activity_local_play_video_play_view_top_title_delete_button:
			confirmDelete();
			break;
		case R.id.activity_local_play_video_play_view_top_title_share_button:
			shareCurrentVideo();
			break;
		case R.id.activity_local_play_video_play_view_bottom_title_video_state_button:
			togglePlayPause();
			break;
		case R.id.activity_local_play_video_play_view_bottom_title_next_button:
			playNextVideo();
			break;
		case R.id.activity_local_play_video_screen_change_layout:
			toggleOrientation();
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		thumbnailSeekBar.updateProgress(1, 1);// 播放结束，进度置满
		seekBar.setProgress(seekBar.getMax());
		playButton.setSelected(false);
		stateButton.setSelected(false);
		fadeIn(playButton);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!lockButton.isSelected()) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				switchToPortrait(dm.widthPixels, dm.heightPixels);
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switchToLandscape(dm.widthPixels, dm.heightPixels);
			} else {
				if (dm.widthPixels > dm.heightPixels) {
					switchToLandscape(dm.widthPixels, dm.heightPixels);
				} else {
					switchToPortrait(dm.widthPixels, dm.heightPixels);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_play_video_layout); // 设置页面布局
		initPlayer();
		loadingDialog = new LoadingDialog(this, "");
		initViews(); // 初始化页面控件
		bindListeners(); // 为页面控件添加事件监听器
		if (getIntent() != null) { // 获取从别的页面传递过来的信息
			videoList = getIntent().getParcelableArrayListExtra(
					"app_file_play_video_list");
			videoIndex = getIntent().getIntExtra(
					"app_file_play_video_position", 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player before the base teardown.
		player.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume registers a new listener each time.
		sensorManager.unregisterListener(sensorListener);
		// pausedFlag is set on every pause, but the position is saved only when the video is
		// playing.
		pausedFlag = true;
		if (player != null && player.isPlaying()) {
			resumeAfterPause = true;
			savedPosition = player.getCurrentPosition();
			player.pause();
		}
		if (thumbnailTask != null && thumbnailTask.isActive()) {
			thumbnailTask.cancel(); // 结束缩略图加载
		}
	}

	// 视频准备完毕，开始播放
	@Override
	public void onPrepared(MediaPlayer player) {
		handler.sendEmptyMessage(49);
		this.player.play();
		playButton.setSelected(true);
		stateButton.setSelected(true);
		// The max is the duration in ms, so progress values are positions: a 95000 ms video gives
		// max 95000 and shows formatTime(95).
		seekBar.setMax(this.player.getDuration());
		totalTimeText.setText(NameUtil
				.formatTime(this.player.getDuration() / 1000));
		seekEndTimeText.setText(NameUtil.formatTime(this.player.getDuration()
				/ 1000));
		fadeOut(playButton);
		// After a pause, playback returns to the position saved in onPause. That position is saved
		// only if the video was playing then.
		// Both flags are cleared once used, so a later video starts at its own start.
		if (pausedFlag) { // 设置视频播放位置
			if (resumeAfterPause) {
				this.player.seekTo(savedPosition);
			}
			pausedFlag = false;
			resumeAfterPause = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers a fresh sensor listener on each resume; onPause removes it.
		registerOrientationSensor();
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onStop() {
		// Pauses and shows the play button. Pending message 1, sent by onStart, is removed.
		if (player != null) {
			player.pause();
			playButton.setSelected(false);
			stateButton.setSelected(false);
			fadeIn(playButton);
		}
		handler.removeMessages(1);
		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	// surface创建完毕的回调
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the video was playing at the last pause, the existing source just resumes and both
		// flags clear. Otherwise the video at videoIndex is loaded, which also covers the first
		// creation.
		if (resumeAfterPause) {
			player.play();
			pausedFlag = false;
			resumeAfterPause = false;
		} else {
			playCurrentVideo();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
