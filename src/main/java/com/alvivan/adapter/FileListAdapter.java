/*
 * Binds a list of file nodes to grid cells. Each bind sizes the cell to a third of the screen
 * width, loads the thumbnail from BitmapCache at that size, and draws the mark from the node's
 * select flag and index. Click listeners are set once per holder and look up the adapter position
 * when tapped. The selected-files list is a snapshot rebuilt only by setFiles, updateSelectedFiles
 * and refreshSelection. refreshSelection also redraws the marks of attached cells without a
 * data-set notify.
 */
package com.alvivan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.cache.BitmapCache;
import com.xplore.alvivan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of local files, three to a row: the thumbnail, and in select mode a mark that shows
 * the file's selection number. A tap on the thumbnail previews, a tap on the mark selects.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onPreview(int position);

        void onSelect(int position);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * The list is held by reference. getFiles hands out this same list, and setFiles replaces it
     * without notifying the view.
     */
    private List<LocalFileNode> files = new ArrayList<LocalFileNode>();
    //the selected files as of the last update, in list order
    private List<LocalFileNode> selectedFiles = new ArrayList<LocalFileNode>();
    private ItemClickListener itemClickListener = null;
    private boolean selectMode = false;
    private int screenWidth;

    public FileListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // Starts as the display width; setScreenWidth overrides it for later binds.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectMode(boolean selectMode) {
        // Marks change only on the next bind or refreshSelection; nothing is redrawn here.
        this.selectMode = selectMode;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public List<LocalFileNode> getFiles() {
        return files;
    }

    public void setFiles(List<LocalFileNode> files) {
        this.files = files;
        updateSelectedFiles();
    }

    /**
     * Builds a new list on each call, in list order, from the current select flags.
     */
    public List<LocalFileNode> findSelectedFiles() {
        List<LocalFileNode> result = new ArrayList<LocalFileNode>();
        for (LocalFileNode node : files) {
            if (node.select) {
                result.add(node);
            }
        }
        return result;
    }

    public List<LocalFileNode> getSelectedFiles() {
        return selectedFiles;
    }

    public void updateSelectedFiles() {
        selectedFiles = findSelectedFiles();
    }

    /**
     * Takes in the current select flags and indexes and redraws the marks of the shown cells.
     */
    public void refreshSelection() {
        updateSelectedFiles();
        // Only attached cells are touched. Cells off screen get their marks when they are next
        // bound.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ViewHolder holder = (ViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            // Cells that are being removed or not yet laid out have no adapter position and are
            // skipped.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                showMark(holder, files.get(holder.getAdapterPosition()));
            }
        }
    }

    private void showMark(ViewHolder holder, LocalFileNode node) {
        // Outside select mode the mark is gone entirely. In select mode, an unselected file shows
        // an empty mark and a selected one shows its index, for example 3 for the third checked
        // file.
        holder.markView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.markView.setSelected(node.select);
        holder.markView.setText(node.select ? String.valueOf(node.index) : "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured when the holder is made, because
                // holders are rebound to other positions.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onPreview(holder.getAdapterPosition());
                }
            }
        });
        holder.markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onSelect(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LocalFileNode node = files.get(position);
        // A 1080 px width gives 360 px cells. Integer division drops any remainder, so a 1081 px
        // width also gives 360.
        int size = screenWidth / 3;
        holder.itemView.getLayoutParams().height = size;
        holder.imageView.setImageBitmap(BitmapCache.loadBitmap(node.file.filePath, size));
        showMark(holder, node);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView markView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.file_list_item_image);
            markView = (TextView) itemView.findViewById(R.id.file_list_item_mark);
        }
    }
}
