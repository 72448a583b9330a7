/*
 * Shows saved drafts as a grid whose first cell is a create item, followed by one cell per project
 * read from the drafts folder. loadDrafts rebuilds the adapter through taskRunner and posts
 * message 1, which handleMessage turns into a refresh and an empty-text check. A tap opens a draft
 * after openDraft checks its files, or starts a new project from the create cell. A long press
 * switches the adapter into edit mode and shows the edit bar, whose delete button goes through
 * confirmDelete and message 3. Back, a finished batch delete and onResume all leave edit mode the
 * same way: clear the mode, clear selections, then animate the bar away.
 */
package com.alvivan.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivan.activity.VideoClipActivity;
import com.alvivan.adapter.ProjectGridAdapter;
import com.alvivan.adapter.node.AudioClipNode;
import com.alvivan.adapter.node.ClipProject;
import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.core.AppConfig;
import com.alvivan.tools.tools.ClipsConfigFile;
import com.alvivan.tools.tools.ToastUtils;
import com.alvivan.tools.view.LoadingDialog2;
import com.alvivan.tools.view.dialog.DialogCallback;
import com.alvivan.tools.view.dialog.MessageDialog;
import com.xplore.alvivan.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DraftsFragment extends TNormalFragment {
	private GridView draftGrid = null;
	private ProjectGridAdapter adapter = null;
	private ClipsConfigFile loader = null;
	private LoadingDialog2 taskRunner = null;
	private LinearLayout editBar = null;
	private TextView emptyView = null;
	/**
	 * Set when a draft or the create screen is opened, so that onResume reloads the list from disk
	 * once when the user returns.
	 */
	private boolean refreshOnResume = false;
	private MessageDialog deleteDialog = null;
	private MessageDialog damagedDialog = null;
	private int editPosition;
	private boolean editPending = false;
	/**
	 * Last orientation applied to the grid. onConfigurationChanged compares against it, so the
	 * columns are reset only on a real change.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	public DraftsFragment() {
	}

	/**
	 * Stores the current orientation and gives adapter and grid the same column count, four in
	 * landscape and two otherwise, so cell sizing and layout agree. It runs before the first load
	 * and again on each visible resume, which catches a rotation that happened while the fragment
	 * was away.
	 */
	private void updateColumnCount() {
		final Configuration configuration = getResources().getConfiguration();
		orientation = configuration.orientation;
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adapter.setColumnCount(4);
			draftGrid.setNumColumns(4);
		} else {
			adapter.setColumnCount(2);
			draftGrid.setNumColumns(2);
		}
	}

	/**
	 * Slides the edit bar down by its own height over 500 ms while squeezing its width to zero
	 * about its centre over 200 ms. The set has no fill, so onAnimationEnd must set GONE or the
	 * bar would snap back into view when the animation ends.
	 */
	private void hideEditBar() {
		// 创建隐藏编辑器动画
		final AnimationSet set = new AnimationSet(false);
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(500);
		// Stops any animation still running on the bar, so a repeated hide starts from the bar's
		// normal position.
		editBar.clearAnimation();
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				editBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		animation.setInterpolator(new BounceInterpolator());
		animation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(animation);

		// Keeps the height at 1 and takes the width from 1 to 0, pivoting at half the bar's width
		// and height.
		final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 1,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		set.addAnimation(scaleAnimation);

		editBar.startAnimation(set);
	}

	/**
	 * Checks each file the draft refers to before opening it. A draft with no video clips, or with
	 * any video, audio or audio sub-file path missing on disk, is marked damaged. Each missing
	 * path is set to null in the project's own lists, the same lists openProject later passes to
	 * the editor. Example: three clips whose second file was deleted give damaged = true and a
	 * null filePath on the second node; the alert appears, and OK opens the project with that path
	 * cleared.
	 */
	private void openDraft(final int position) {
		// 查看草稿是否损坏
		final ArrayList<VideoClipItemNode> nodes = ((ArrayList<VideoClipItemNode>) adapter
				.getProjects().get(position).videoFiles);
		final ArrayList<AudioClipNode> audioNodes = ((ArrayList<AudioClipNode>) adapter
				.getProjects().get(position).audioFiles);

		if (nodes == null || nodes.size() == 0) {
			adapter.getProjects().get(position).damaged = true;
		}

		if (nodes != null) {
			for (int i = 0; i < nodes.size(); ++i) {
				if (nodes.get(i).filePath != null) {
					File file = new File(nodes.get(i).filePath);
					if (file == null || !file.exists()) {
						adapter.getProjects().get(position).damaged = true;
						nodes.get(i).filePath = null;
					}
				}
			}
		}

		if (audioNodes != null) {
			for (int i = 0; i < audioNodes.size(); ++i) {
				if (audioNodes.get(i).subFilePath != null) {
					File audioFile = new File(audioNodes.get(i).subFilePath);
					if (audioFile == null || !audioFile.exists()) {
						adapter.getProjects().get(position).damaged = true;
						audioNodes.get(i).subFilePath = null;
					}
				}

				if (audioNodes.get(i).filePath != null) {
					File audioFile = new File(audioNodes.get(i).filePath);
					if (audioFile == null || !audioFile.exists()) {
						adapter.getProjects().get(position).damaged = true;
						audioNodes.get(i).filePath = null;
					}
				}
			}
		}

		if (adapter.getProjects().get(position).damaged) {
			damagedDialog = new MessageDialog(
					getString(R.string.file_is_damaged), null,
					getString(R.string.ok), null, null, getContext(),
					MessageDialog.DialogStyle.Alert, new DialogCallback() {

						@Override
						public void onDialogResult(Object tag, int index) {
							// Index 0 is the single OK button given above. It opens the damaged
							// project anyway, missing paths already cleared.
							if (index == 0) {
								openProject(position);
							}
						}
					});
			damagedDialog.show();
			adapter.getProjects().get(position).damaged = true;
		} else {
			openProject(position);
		}
	}

	/**
	 * Clears the adapter, adds the create item at index 0, then appends each loaded project in the
	 * order loadClipsConfigs returns them, and posts message 1. Only loadClipsConfigs can throw
	 * the caught exceptions. On an IO or XML parse error the adapter keeps its old contents and no
	 * refresh is posted.
	 */
	private void loadDrafts() {
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					final List<ClipProject> drafts = loader
							.loadClipsConfigs(AppConfig.getInstance().getDraftsPath());
					adapter.clearProjects();
					final ClipProject createItem = new ClipProject();
					createItem.isCreateItem = true;
					adapter.addProject(createItem);
					for (int i = 0; i < drafts.size(); ++i) {
						adapter.addProject(drafts.get(i));
					}
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		};
		taskRunner.showAndRun(runnable);
	}

	/**
	 * Opens the editor on an existing draft with clips_model 1, while the create cell uses 2. It
	 * passes the draft's video and audio node lists as parcelable extras along with its name. The
	 * casts require videoFiles and audioFiles to be ArrayList instances.
	 */
	private void openProject(final int position) {
		final Intent intent = new Intent(getContext(), VideoClipActivity.class);
		intent.putExtra("clips_model", 1);
		intent.putParcelableArrayListExtra("VIDEO_CLIP_FILES",
				(ArrayList<? extends Parcelable>) adapter.getProjects().get(position).videoFiles);
		intent.putParcelableArrayListExtra("AUDIO_CLIP_FILES",
				(ArrayList<? extends Parcelable>) adapter.getProjects().get(position).audioFiles);
		intent.putExtra("project_name", adapter.getProjects().get(position).name);
		startActivity(intent);
	}

	/**
	 * Batch delete from the edit bar. With nothing selected it only shows a toast. Otherwise OK at
	 * index 1 (Cancel is 0) deletes, for each selected project, the entry named after it under the
	 * drafts path and removes it from the adapter. It then posts message 3, so handleMessage
	 * leaves edit mode and refreshes.
	 */
	private void confirmDelete() {
		final List<ClipProject> selectedItems = adapter.getSelectedProjects();
		if (selectedItems == null || selectedItems.size() == 0) {
			ToastUtils.show(getContext(), getString(R.string.no_file_selected));
		} else {
			deleteDialog = new MessageDialog(getString(R.string.confirm_deletion), null, null, null,
					new String[] { getString(R.string.cancel), getString(R.string.ok) },
					getContext(), MessageDialog.DialogStyle.Alert,
					new DialogCallback() {

						@Override
						public void onDialogResult(Object tag, int index) {
							if (index == 1) {
								taskRunner.showAndRun(new Runnable() {

									@Override
									public void run() {
										for (int i = 0; i < selectedItems.size(); ++i) {
											final File file = new File(
													AppConfig.getInstance().getDraftsPath(),
													selectedItems.get(i).name);
											AppConfig.getInstance().deleteFile(file);
											adapter.removeProject(selectedItems.get(i));
										}
										handler.sendEmptyMessage(3);
									}
								});
							}
						}
					});
			deleteDialog.show();
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		adapter.setOnItemActionListener(new ProjectGridAdapter.OnItemActionListener() {

			@Override
			public void onItemClick(int position) {
				// In edit mode a tap only toggles the cell's selected flag, and updateItem redraws
				// just that cell.
				if (adapter.isEditMode()) {
					adapter.getProjects().get(position).selected = !adapter.getProjects().get(position).selected;
					adapter.updateItem(position);
				} else {
					// The create cell starts the editor with clips_model 2 and an empty bundle.
					// Both branches set refreshOnResume, so the list reloads on return.
					if (((ClipProject) adapter.getItem(position)).isCreateItem) {
						refreshOnResume = true;
						final Intent intent = new Intent(getContext(),
								VideoClipActivity.class);
						intent.putExtra("clips_model", 2);
						final Bundle bundle = new Bundle();
						intent.putExtra("intent_bundle", bundle);
						startActivity(intent);
					} else {
						openDraft(position);
						refreshOnResume = true;
					}
				}
			}

			// Deletes one draft from its cell. The name is looked up by position only when the
			// confirmed task runs, and removeProjectAt uses the same position, so both act on
			// whatever project sits there at that moment. Message 1 refreshes without leaving edit
			// mode.
			@Override
			public void onItemDelete(final int position) {
				deleteDialog = new MessageDialog(getString(R.string.confirm_deletion),
						null, null, null, new String[] {
								getString(R.string.cancel),
								getString(R.string.ok) }, getContext(),
						MessageDialog.DialogStyle.Alert, new DialogCallback() {

							@Override
							public void onDialogResult(Object tag, int which) {
								if (which == 1) {
									taskRunner.showAndRun(new Runnable() {

										@Override
										public void run() {
											final File file = new File(
													AppConfig.getInstance().getDraftsPath(),
													((ClipProject) adapter.getItem(position)).name);
											AppConfig.getInstance().deleteFile(file);
											adapter.removeProjectAt(position);
											handler.sendEmptyMessage(1);
										}
									});
								}
							}
						});
				deleteDialog.show();
			}

			@Override
			public void onItemLongClick(int position) {
				// Starts edit mode: taps now select, and the edit bar offers the batch delete.
				adapter.setEditMode(true);
				editBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setEditPosition(int position) {
		this.editPosition = position;
		editPending = true;
	}

	/**
	 * Message 1 refreshes the grid and shows the empty text only when the adapter holds no draft,
	 * just the create item. Message 3 also leaves edit mode first.
	 */
	@Override
	protected void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			adapter.refresh();
			if (adapter.getCount() <= 1) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				if (emptyView.getVisibility() != View.GONE) {
					emptyView.setVisibility(View.GONE);
				}
			}
			break;
		// Leaves edit mode only if still in it, so the bar is not animated away a second time.
		case 3:
			if (adapter.isEditMode()) {
				adapter.setEditMode(false);
				adapter.setAllSelected(false);
				hideEditBar();
			}
			adapter.refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * Order matters here. The adapter must exist before updateColumnCount calls it, and loader and
	 * taskRunner must exist before loadDrafts uses them. Both the delete button and its
	 * surrounding layout are registered, so a tap on either reaches confirmDelete through onClick.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		emptyView = findTextView(R.id.fragment_drafts_no_file_textview);
		draftGrid = (GridView) findView(R.id.fragment_drafts_fragment_gridview);
		draftGrid.setLayoutAnimation(createLayoutAnimation());
		adapter = new ProjectGridAdapter(getContext(), draftGrid);
		draftGrid.setAdapter(adapter);
		updateColumnCount();
		loader = new ClipsConfigFile();
		taskRunner = new LoadingDialog2(getContext());

		editBar = (LinearLayout) findView(R.id.fragment_drafts_edit_layout);
		editBar.setVisibility(View.GONE);
		registerClickView(R.id.fragment_drafts_edit_delete_button_layout);
		registerClickButton(R.id.fragment_drafts_edite_delete_button);

		loadDrafts();

	}

	/**
	 * Each grid cell fades in and drops from one cell-height above into place over 300 ms. A delay
	 * of 0.5 staggers the starts by half that duration, about 150 ms per cell, and ORDER_RANDOM
	 * shuffles which cells appear first.
	 */
	protected LayoutAnimationController createLayoutAnimation() {
		final AnimationSet set = new AnimationSet(true);

		final Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		final Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300);
		set.addAnimation(translateAnimation);

		final LayoutAnimationController animationController = new LayoutAnimationController(
				set, 0.5f);
		animationController.setOrder(LayoutAnimationController.ORDER_RANDOM);
		return animationController;
	}

	@Override
	public boolean onBackPressed() {

		// Consumes the back press to leave edit mode; only outside edit mode does the superclass
		// handle it.
		if (adapter.isEditMode()) {
			adapter.setEditMode(false);
			adapter.setAllSelected(false);
			hideEditBar();
			return true;
		} else {
			return super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_drafts_edit_delete_button_layout:
		case R.id.fragment_drafts_edite_delete_button:
			confirmDelete();
			break;

		default:
			break;
		}
	}

	/**
	 * A new configuration with the same orientation is ignored. Otherwise the new column count
	 * goes to both adapter and grid, notifyDataSetChanged redraws cells at the new size, and the
	 * cached orientation is updated last.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int newOrientation = newConfig.orientation;
		if (orientation != newOrientation) {
			if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				adapter.setColumnCount(4);
				draftGrid.setNumColumns(4);
			} else {
				draftGrid.setNumColumns(2);
				adapter.setColumnCount(2);
			}
			adapter.notifyDataSetChanged();
			orientation = newOrientation;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.inflateView(inflater, container, savedInstanceState,
				R.layout.fragment_drafts_fragment_layout);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A resume while the fragment is hidden skips column, reload and edit-mode handling.
		if (isVisible()) {
			updateColumnCount();
			if (refreshOnResume) {
				refreshOnResume = false;
				loadDrafts();
			}
			// Drops any edit mode left over from before the user went away.
			if (adapter.isEditMode()) {
				adapter.setEditMode(false);
				adapter.setAllSelected(false);
				hideEditBar();
			}
		}
	}
}
