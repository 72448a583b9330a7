/*
 * Adapts a list of drafts to a GridView and registers the grid's click and long-click handlers
 * itself, forwarding grid positions to the action listener. The add, remove and clear methods
 * change the list without notifying, so callers follow them with refresh; setEditMode and
 * setAllSelected notify on their own. getView builds either the create cell or a draft cell and
 * sizes the thumbnail from the screen width and columnCount. updateItem reruns getView on one
 * visible cell instead of refreshing the whole grid.
 */
package com.alvivan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivan.adapter.node.ClipProject;
import com.alvivan.cache.BitmapCache;
import com.xplore.alvivan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the drafts grid: the create item, or a draft with its first clip's thumbnail, its name,
 * its delete button and, in edit mode, its selection mark. Clicks on the grid go to the listener.
 */
public class ProjectGridAdapter extends BaseAdapter {
	private final Context context;
	private final GridView gridView;
	private final List<ClipProject> projects = new ArrayList<ClipProject>();
	private OnItemActionListener listener = null;
	private boolean editMode = false;
	/**
	 * Used only to size cells in getView; it does not change the grid's own column count.
	 */
	private int columnCount = 2;

	public interface OnItemActionListener {
		void onItemClick(int position);

		void onItemDelete(int position);

		void onItemLongClick(int position);
	}

	public ProjectGridAdapter(Context context, GridView gridView) {
		this.context = context;
		this.gridView = gridView;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions match indexes in projects, since getView binds
				// projects.get(position).
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemLongClick(position);
				}
				// Returning true consumes the long press, so the grid does not also report a
				// click.
				return true;
			}
		});
	}

	public void setOnItemActionListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public List<ClipProject> getProjects() {
		return projects;
	}

	public void clearProjects() {
		projects.clear();
	}

	public void addProject(ClipProject project) {
		projects.add(project);
	}

	public void removeProject(ClipProject project) {
		// Removes the first project equal to the argument; nothing changes if there is none.
		projects.remove(project);
	}

	public void removeProjectAt(int position) {
		projects.remove(position);
	}

	/**
	 * The selected drafts; the create item is never one of them.
	 */
	public List<ClipProject> getSelectedProjects() {
		final List<ClipProject> selected = new ArrayList<ClipProject>();
		for (ClipProject project : projects) {
			if (project.selected && !project.isCreateItem) {
				selected.add(project);
			}
		}
		return selected;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public void setAllSelected(boolean selected) {
		for (ClipProject project : projects) {
			// The create item's flag is set too, but getSelectedProjects leaves it out.
			project.selected = selected;
		}
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Rebinds the cell of one position when it is on screen.
	 */
	public void updateItem(int position) {
		// Child views count from the first visible cell. With cell 4 first on screen, position 6
		// is child 2; positions off screen give null.
		final View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
		if (view != null) {
			// The existing view is passed as convertView, so getView rebinds it in place and the
			// returned view can be ignored.
			getView(position, view, gridView);
		}
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when drafts are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused, so each branch below resets the views that the other branch
		// may have changed.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_project_layout, parent, false);
		}
		final ClipProject project = projects.get(position);
		final ImageView thumbImage = (ImageView) convertView.findViewById(R.id.item_project_thumb_image);
		final TextView nameText = (TextView) convertView.findViewById(R.id.item_project_name_text);
		final ImageView selectImage = (ImageView) convertView.findViewById(R.id.item_project_select_image);
		final View deleteButton = convertView.findViewById(R.id.item_project_delete_button);
		// Cells are a 4:3 share of the screen width, so they follow the column count.
		final int cellWidth = context.getResources().getDisplayMetrics().widthPixels / columnCount;
		// With a 1080 px screen and 2 columns, the cell is 540 wide and the thumbnail 405 high; 3
		// columns give 360 and 270.
		thumbImage.getLayoutParams().height = cellWidth * 3 / 4;

		if (project.isCreateItem) {
			thumbImage.setImageResource(R.drawable.item_project_create);
			nameText.setText(R.string.drafts_create_project);
			// The create item has neither a selection mark nor a delete button.
			selectImage.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			// The thumbnail is loaded from BitmapCache on every bind, at the cell width.
			final Bitmap thumbnail = loadThumbnail(project, cellWidth);
			if (thumbnail != null) {
				thumbImage.setImageBitmap(thumbnail);
			} else {
				thumbImage.setImageResource(R.drawable.item_project_default);
			}
			nameText.setText(project.name);
			selectImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
			selectImage.setImageResource(project.selected ? R.drawable.item_project_selected
					: R.drawable.item_project_unselected);
			deleteButton.setVisibility(View.VISIBLE);
			// Set on every bind, so a recycled cell's button reports the position it now shows.
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemDelete(position);
					}
				}
			});
		}
		return convertView;
	}

	private Bitmap loadThumbnail(ClipProject project, int width) {
		// A draft with no clips, or whose first clip has no path, falls back to the default image
		// in getView.
		if (project.videoFiles.size() == 0 || project.videoFiles.get(0).filePath == null) {
			return null;
		}
		return BitmapCache.loadBitmap(project.videoFiles.get(0).filePath, width);
	}
}
