/*
 * Shows one picture or video frame full screen in a zoomable PhotoView. onCreate reads path and
 * title from the arguments and decides once whether the file is a video. onCreateView inflates
 * only when no view is held; initViews then starts ImageLoadTask sized to the screen, and
 * initListeners wires the video mark. The task decodes in doInBackground off the main thread and,
 * on completion, sets the bitmap and hides the progress bar. onDestroyView cancels the task and
 * drops every view reference, so the next onCreateView builds afresh.
 */
package com.alvivan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvivan.activity.LocalPlayVideoActivity;
import com.alvivan.adapter.node.AppVideo;
import com.alvivan.cache.BitmapCache;
import com.alvivan.core.AppConfig;
import com.alvivan.tools.tools.ImageUtils;
import com.alvivan.tools.tools.MediaScanner;
import com.alvivan.tools.tools.NameUtil;
import com.alvivan.tools.tools.ToastUtils;
import com.xplore.alvivan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one file full screen. The path and title are kept in the arguments, so a fragment that
 * the system recreates shows the same file.
 */
public class ImageShowFragment extends TFragment {
	private PhotoView photoView = null;
	private TextView titleView = null;
	private ProgressBar progressBar = null;
	private ImageLoadTask loader = null;
	private ImageView markView = null;
	private String filePath = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean isVideo = false;
	private String title;

	public ImageShowFragment() {
	}

	public ImageShowFragment(final String path, final String title) {
		final Bundle arguments = new Bundle();
		arguments.putString("path", path);
		arguments.putString("title", title);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when the two-argument constructor or setArguments
		// supplied it, so a bare instance needs arguments set before onCreate.
		this.filePath = getArguments().getString("path");
		isVideo = AppConfig.getInstance().isVideo(filePath);
		this.title = getArguments().getString("title");
	}

	@Override
	protected void initListeners() {
		// The mark opens the player with a one-item list holding this file and start position 0.
		markView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ArrayList<AppVideo> videos = new ArrayList<AppVideo>();
				final AppVideo video = new AppVideo();
				video.filePath = filePath;
				video.fileShowName = NameUtil.getFileName(filePath);
				videos.add(video);
				final Intent intent = new Intent(getContext(),
						LocalPlayVideoActivity.class);
				intent.putParcelableArrayListExtra(
						"app_file_play_video_list", videos);
				intent.putExtra("app_file_play_video_position", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initViews() {
		// Any failure while binding views or starting the load is printed and swallowed, which can
		// leave the screen partly set up.
		try {
			if (rootView != null) {
				final DisplayMetrics metrics = getActivity().getResources()
						.getDisplayMetrics();
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
				photoView = (PhotoView) rootView
						.findViewById(R.id.scale_image_layout_image);
				titleView = (TextView) rootView.findViewById(R.id.photo_title);
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				progressBar = (ProgressBar) rootView
						.findViewById(R.id.scale_image_layout_progressbar);
				markView = (ImageView) rootView
						.findViewById(R.id.photo_view_video_mark);
				// isVideo was fixed in onCreate from the path, so the mark follows the file type,
				// not the decode result.
				if (isVideo) {
					markView.setVisibility(View.VISIBLE);
				} else {
					markView.setVisibility(View.GONE);
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				loader = new ImageLoadTask(photoView, progressBar,
						screenWidth, screenHeight);
				loader.execute(filePath);
				titleView.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isImmersive() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates and initialises only while no rootView is held. When one is still set, it is
		// detached from its old parent so it can be returned and attached again. Because
		// onDestroyView clears rootView, the reuse branch applies only if onCreateView runs again
		// before the view is destroyed.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.photo_view_layout, null);
			initViews();
			initListeners();
		}
		else {
			final ViewParent viewParent = rootView.getParent();
			if (viewParent != null && viewParent instanceof ViewGroup) {
				final ViewGroup viewGroup = (ViewGroup) viewParent;
				viewGroup.removeView(rootView);
			}
		}
		ToastUtils.log("ImageShowFragment", "onCreateView finish");
		return rootView;
	}

	/**
	 * Weak references let the views be collected if the fragment goes away while decoding runs.
	 * width and height are the screen size read in initViews.
	 */
	private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<ImageView> imageRef = null;
		private WeakReference<ProgressBar> barRef = null;
		private int width = 0;
		private int height = 0;

		public ImageLoadTask(final ImageView view, final ProgressBar bar,
				final int width, final int height) {
			imageRef = new WeakReference<ImageView>(view);
			barRef = new WeakReference<ProgressBar>(bar);
			this.width = width;
			this.height = height;
		}

		/**
		 * Decodes only the first path; a null path gives null. For non-images, a video thumbnail
		 * is looked up in BitmapCache by path and width, then created and stored on a miss. Images
		 * are first decoded fitted to the screen. If that yields null, they are decoded again,
		 * larger screen side first when getAspectRatio exceeds 1. Example: a 1080×1920 screen
		 * gives w = 1920 and h = 1080, so a ratio above 1 requests 1920 by 1080 and otherwise 1080
		 * by 1920. Any exception yields null.
		 */
		@SuppressLint("NewApi")
		protected Bitmap decodeBitmap(final String... paths) {
			Bitmap bitmap = null;
			try {
				final String path = paths[0];
				if (path == null) {
					return null;
				} else {
					final int w = Math.max(width, height);
					final int h = Math.min(width, height);

					if (!AppConfig.getInstance().isImage(path)) {
						bitmap = BitmapCache.findBitmap(path, this.width);
						if (bitmap == null) {
							bitmap = MediaScanner.createVideoThumbnail(path,
									this.width);

							BitmapCache.putBitmap(path,
									bitmap);
						}
					} else {
						bitmap = ImageUtils.decodeFileFitted(path,
								width, height);
						if (bitmap == null) {
							if (ImageUtils.getAspectRatio(path) > 1) {
								bitmap = ImageUtils
										.decodeFileScaled(path, w, h);
							} else {
								bitmap = ImageUtils
										.decodeFileScaled(path, h, w);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * Runs on the main thread. Views already collected are skipped, and the progress bar is
		 * hidden even when the bitmap is null.
		 */
		protected void showBitmap(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ImageView view = imageRef.get();
			if (view != null) {
				synchronized (view) {
					view.setImageBitmap(bitmap);
				}
			}

			ProgressBar bar = barRef.get();
			if (bar != null) {
				synchronized (bar) {
					bar.setVisibility(View.GONE);
				}
			}
		}

		@Override
		@SuppressLint("NewApi")
		protected Bitmap doInBackground(String... params) {
			return decodeBitmap(params);
		}

		/**
		 * After cancel(true), AsyncTask calls onCancelled instead of this method, so a cancelled
		 * load never touches the views.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}
	}

	@Override
	public void onDestroyView() {
		ToastUtils.log("ImageShowFragment", "onDestroyView");
		screenWidth = -1;
		screenHeight = -1;

		// The task holds its own copies of the sizes, so only cancelling it stops a load already
		// under way.
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		if (progressBar != null) {
			progressBar = null;
		}

		if (photoView != null) {
			photoView = null;
		}

		if (titleView != null) {
			titleView = null;
		}

		if (rootView != null) {
			rootView = null;
		}
		super.onDestroyView();
	}

}
