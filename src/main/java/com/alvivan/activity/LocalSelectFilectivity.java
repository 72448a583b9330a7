/*
 * Lets the user pick images and videos from one folder in a three-column grid and hands the list
 * back to the calling screen. The list arrives ready-made in the launching intent or, without one,
 * is built inside the loading dialog by scanning media and keeping entries in the given folder;
 * both routes end in handler message 1, which fills the adapter. Selection lives in two places
 * that must agree: each node's select flag and the checked-file list, whose indexes
 * syncSelectionState copies onto nodes by file path. Previews open with request code 1, and their
 * returned flags are written back by restoreSelection.
 */
package com.alvivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvivan.adapter.FileListAdapter;
import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.tools.tools.MediaScanner;
import com.alvivan.tools.view.LoadingDialog2;
import com.xplore.alvivan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频剪辑视频界面选择视频片段
 */
public class LocalSelectFilectivity extends FileSelectActivity{

    private RecyclerView recyclerView = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private FileListAdapter adapter = null;
    private LoadingDialog2 loadingDialog = null;

    /**
     * Holds every node shown for this folder, from the intent or the scan, not only the chosen
     * ones; handleMessage loads it into the adapter and returnResult sends it back.
     */
    private List<LocalFileNode> selectedFiles = null;
    //标题
    private TextView titleTextView = null;
    //取消已选择视频
    private TextView cancelAllButton = null;
    //预览已选视频
    private TextView viewButton = null;
    //内部变量，是否是预览全部文件
    private boolean previewMode = false;
    //完成视频选择
    private TextView nextButton = null;

    /**
     * Read from the intent only when no ready-made list was passed.
     */
    private String parentPath = null;

    /**
     * Last seen orientation, so the adapter's width is reset only when it really changes.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 过滤文件夹文件
     */
    private List<LocalFileNode> filterByParent(List<LocalFileNode> files,String parentPath){
        // Matches by exact string comparison of File.getParent() with parentPath:
        // "/sdcard/DCIM/a.jpg" has parent "/sdcard/DCIM" and matches "/sdcard/DCIM" but not
        // "/sdcard/DCIM/". Input order is kept.
        List<LocalFileNode> resultFiles = new ArrayList<LocalFileNode>();
        for(int i=0;i<files.size();i++){
            File file = new File(files.get(i).file.filePath);
            if(file.getParent().equals(parentPath)){
                resultFiles.add(files.get(i));
            }
        }
        return resultFiles;
    }

    /**
     * Applies the flags returned by the preview screen. In preview-all mode they map one-to-one
     * onto every adapter file; otherwise they map in order onto the selected files. A count
     * mismatch returns without changing anything. Each flag also adds its node to the checked list
     * or removes it. Then the selected list is rebuilt and the button updated, and a BOOLEAN of
     * true stores the result at once.
     */
    private void restoreSelection(Intent data){
        boolean result = data.getBooleanExtra("BOOLEAN", false);
        boolean[] values = data.getBooleanArrayExtra("booleanArray");
        List<LocalFileNode> nodes;
        if(previewMode){
            nodes = adapter.getFiles();
        }else{
            nodes = adapter.findSelectedFiles();
        }
        if(nodes.size() != values.length){
            return ;
        }
        for(int i=0;i<nodes.size();i++){
            if(previewMode){
                if(adapter.getFiles().size() < i){
                    return ;
                }
                adapter.getFiles().get(i).select = values[i];
                if(adapter.getFiles().get(i).select){
                    addCheckedFile(adapter.getFiles().get(i));
                }else{
                    removeCheckedFile(adapter.getFiles().get(i));
                }
            }else{
                adapter.getSelectedFiles().get(i).select = values[i];
                if(adapter.getSelectedFiles().get(i).select){
                    addCheckedFile(adapter.getSelectedFiles().get(i));
                }else{
                    removeCheckedFile(adapter.getSelectedFiles().get(i));
                }
            }

        }
        adapter.updateSelectedFiles();
        updateNextButton(adapter.getSelectedFiles());
        if(result){
            returnResult(result);
        }
    }

    /**
     * Images come before videos in the combined list, and a null from either scan is skipped. The
     * filtered list is handed over through selectedFiles and message 1, so the adapter is filled
     * in handleMessage and not inside the runnable.
     */
    private void loadFiles(final String parentPath){
        loadingDialog.showAndRun(new Runnable() {
            @Override
            public void run() {
                List<LocalFileNode> resultFiles = new ArrayList<LocalFileNode>();
                List<LocalFileNode> images  = MediaScanner.getImages(LocalSelectFilectivity.this);
                List<LocalFileNode> videos = MediaScanner.getVideos(LocalSelectFilectivity.this);
                if(images != null){
                    resultFiles.addAll(images);
                }
                if(videos != null){
                    resultFiles.addAll(videos);
                }
                selectedFiles = filterByParent(resultFiles,parentPath);
                handler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    protected void initListeners() {
            // A tap on the preview area opens preview-all at that position. A tap on the select
            // area flips the flag and mirrors it into the checked list.
            adapter.setItemClickListener(new FileListAdapter.ItemClickListener() {
                @Override
                public void onPreview(int position) {
                    previewAll(position);
                }

                @Override
                public void onSelect(int position) {
                    adapter.getFiles().get(position).select = !adapter.getFiles().get(position).select;
                    if(adapter.getFiles().get(position).select){
                        addCheckedFile(adapter.getFiles().get(position));
                    }else{
                        removeCheckedFile(adapter.getFiles().get(position));
                    }
                    // Indexes are synced before refreshSelection so the redrawn cells show the
                    // updated order numbers.
                    syncSelectionState();
                    adapter.refreshSelection();
                    updateNextButton(adapter.findSelectedFiles());
                }
            });
    }

    @Override
    protected void handleMessage(Message message) {
        // Message 1 fills the adapter from selectedFiles. Indexes are synced before
        // notifyDataSetChanged so the first draw already shows order numbers.
        switch (message.what){
            case 1:
                adapter.setFiles(selectedFiles);
                syncSelectionState();
                adapter.notifyDataSetChanged();
                updateNextButton(adapter.findSelectedFiles());
                break;
        }
    }

    /**
     * Greys out the finish and preview buttons when nothing is picked and turns them blue
     * otherwise. The finish label is the ok string plus the count, so three picks append "(3)".
     */
    private void updateNextButton(List<LocalFileNode> files){
        if(files == null || files.size() == 0){
            nextButton.setBackground(getResources().getDrawable(R.drawable.white_radius));
            nextButton.setTextColor(0xff888888);
            viewButton.setTextColor(0xff888888);
        }else{
            nextButton.setBackground(getResources().getDrawable(R.drawable.blue_radius));
            nextButton.setTextColor(0xffffffff);
            viewButton.setTextColor(getResources().getColor(R.color.blue_1));
        }
        nextButton.setText(getString(R.string.ok) +"(" + files.size() +")");
    }

    @Override
    protected void initViews() {
        // Builds the three-column grid with the adapter in select mode. The finish button is set
        // up before any files exist, so it starts in the empty state.
        recyclerView = (RecyclerView) findViewById(R.id.activity_local_file_select_recycleview);
        nextButton = findClickableTextView(R.id.activity_local_file_select_next_button);
        setClickListener(R.id.back_button);
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(false);
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new FileListAdapter(this, recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setSelectMode(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        titleTextView = findTextView(R.id.activity_local_file_select_title_textview);
        viewButton = findClickableTextView(R.id.activity_local_file_view_button);
        cancelAllButton = findClickableTextView(R.id.activity_local_file_select_cancel_all);
        updateNextButton(adapter.findSelectedFiles());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 1, the photo preview, is applied; other answers
        // leave the selection as it is.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    restoreSelection(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The result is stored with false before finishing, so the caller still receives the
            // list.
            case R.id.back_button:
                returnResult(false);
                finish();
                overridePendingTransition(R.anim.fade_in_center,R.anim.scale_out_center);
                break;
            case R.id.activity_local_file_select_next_button:
                // The same as back, but the stored result carries true to confirm the selection.
                returnResult(true);
                finish();
                overridePendingTransition(R.anim.fade_in_center, R.anim.scale_out_center);
                break;
            case R.id.activity_local_file_view_button:
                previewSelected();
                break;
            case R.id.activity_local_file_select_cancel_all:
                cancelAllSelection();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if(this.orientation != orientation){
            adapter.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
            adapter.notifyDataSetChanged();
            this.orientation = orientation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners must exist first, because the title view and adapter are used below.
        // A "LOCAL_SELECTED_FILES" list takes priority, and "parent_path" is read only without it;
        // with neither, nothing is loaded and the grid stays empty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_selcect_file_layout);
        initViews();
        initListeners();
        //读取跳转数据
        Intent intent = getIntent();
        if(intent != null){
            selectedFiles = intent.getParcelableArrayListExtra("LOCAL_SELECTED_FILES");
            if(selectedFiles == null){
                parentPath = intent.getStringExtra("parent_path");
            }
            String title = intent.getStringExtra("STRING");
            if(title != null){
                titleTextView.setText(title);
            }
        }
        if(selectedFiles != null){
            handler.sendEmptyMessage(1);
        }else{
            if(parentPath != null){
                loadFiles(parentPath);
            }
        }
    }

    /**
     * Passes the list and the start position under "integer". Request code 1 routes the answer to
     * restoreSelection.
     */
    private void openPhotoPreview(List<LocalFileNode> files,int preview){
            Intent intentPhotoPreview = new Intent(LocalSelectFilectivity.this, PhotoPreviewSelectActivity.class);
            intentPhotoPreview.putParcelableArrayListExtra("app_file_show_photo_list", (ArrayList)files);
            intentPhotoPreview.putExtra("integer",preview);
            startActivityForResult(intentPhotoPreview, 1);
        }

    @Override
    protected void onResume() {
        // Each time the screen returns, for example from the preview, it closes a dialog still
        // showing and re-syncs indexes and selection marks.
        super.onResume();
       if(loadingDialog != null && loadingDialog.isShowing()){
           loadingDialog.dismiss();
       }
        syncSelectionState();
        adapter.refreshSelection();
    }

    /**
     * Recomputes the checked indexes, then gives each adapter node the index of the checked entry
     * with the same file path. Nodes without a match keep their old index.
     */
    private void syncSelectionState(){
        updateCheckedIndexes();
        List<LocalFileNode> baseFileNodes = adapter.getFiles();
        for(LocalFileNode node:baseFileNodes){
            for(int j=0;j<checkedFiles.size();j++){
                if(node.file.filePath.equals(checkedFiles.get(j).file.filePath)){
                    node.index = checkedFiles.get(j).index;
                }
            }
        }
    }

    /**
     * 预览已选视频
     */
    private void previewSelected(){
        // previewMode false makes restoreSelection map returned flags onto the selected files.
        // With nothing selected, no preview opens.
        previewMode = false;
        List<LocalFileNode> files = adapter.getSelectedFiles();
        if(files == null || files.size() == 0){
            return ;
        }
        openPhotoPreview(files, 0);
    }

    /**
     * 返回结果数据
     */
    private void returnResult(boolean result){
        // Sends the whole folder list, each node carrying its select flag, plus BOOLEAN telling
        // whether the user confirmed.
        Intent data = new Intent(LocalSelectFilectivity.this,LocalSelectFileParentActivity.class);
        data.putParcelableArrayListExtra("LOCAL_SELECTED_FILES", (ArrayList) selectedFiles);
        data.putExtra("BOOLEAN",result);
        setResult(Activity.RESULT_OK,data);
    }


    /**
     * 完全取消所有的已选视频片段
     */
    private void cancelAllSelection(){
        // Clears every select flag and check of this folder, then goes back. With nothing
        // selected, it only goes back.
        List<LocalFileNode> fileNodes = adapter.findSelectedFiles();
        if(fileNodes.size() == 0){
            onBackPressed();
        }else{
            for(LocalFileNode node:adapter.getFiles()){
                node.select = false;
                removeCheckedFile(node);
            }
            adapter.notifyDataSetChanged();
            updateNextButton(adapter.findSelectedFiles());
            onBackPressed();
        }
    }

    /**
     *进入预览模式，预览所有片段
     */
    private void previewAll(int preview){
        // previewMode true makes restoreSelection map returned flags onto all files. The tapped
        // position becomes the starting page.
        previewMode = true;
        List<LocalFileNode> files = adapter.getFiles();
        if(files == null || files.size() == 0){
            return ;
        }
        openPhotoPreview(files, preview);
    }


}
