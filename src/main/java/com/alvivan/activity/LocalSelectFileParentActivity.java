package com.alvivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.tools.tools.MediaScanner;
import com.alvivan.tools.view.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * First screen of the picker: the folders that hold images or videos. A folder opens
 * LocalSelectFilectivity; when that one is done, the checked files go back to this screen's caller.
 */
public class LocalSelectFileParentActivity extends FileSelectActivity {

    private ListView listView = null;
    private ArrayAdapter<String> folderAdapter = null;
    private List<File> folders = new ArrayList<File>();
    private LoadingDialog2 loadingDialog = null;
    // Each folder's files as LocalSelectFilectivity last returned them, by folder path.
    private Map<String, ArrayList<LocalFileNode>> folderFiles = new HashMap<String, ArrayList<LocalFileNode>>();
    private String openedFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new pick starts with nothing checked.
        clearCheckedFiles();
        listView = new ListView(this);
        setContentView(listView);
        initViews();
        initListeners();
        loadFolders();
    }

    @Override
    protected void initViews() {
        folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(folderAdapter);
        loadingDialog = new LoadingDialog2(this);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocalSelectFileParentActivity.this, LocalSelectFilectivity.class);
                openedFolder = folders.get(position).getPath();
                ArrayList<LocalFileNode> files = folderFiles.get(openedFolder);
                if (files != null) {
                    // A reopened folder gets back the list it returned, marked as checked now.
                    for (LocalFileNode node : files) {
                        node.select = indexOf(node) >= 0;
                    }
                    intent.putParcelableArrayListExtra("LOCAL_SELECTED_FILES", files);
                } else {
                    intent.putExtra("parent_path", openedFolder);
                }
                intent.putExtra("STRING", folders.get(position).getName());
                startActivityForResult(intent, 1);
            }
        });
    }

    private void loadFolders() {
        loadingDialog.showAndRun(new Runnable() {
            @Override
            public void run() {
                // Each folder once, in the order its first image, then video, is found.
                Set<File> parents = new LinkedHashSet<File>();
                List<LocalFileNode> files = MediaScanner.getImages(LocalSelectFileParentActivity.this);
                files.addAll(MediaScanner.getVideos(LocalSelectFileParentActivity.this));
                for (LocalFileNode node : files) {
                    parents.add(new File(node.file.filePath).getParentFile());
                }
                handler.obtainMessage(1, new ArrayList<File>(parents)).sendToTarget();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleMessage(Message message) {
        if (message.what == 1) {
            folders = (List<File>) message.obj;
            folderAdapter.clear();
            for (File folder : folders) {
                folderAdapter.add(folder.getName());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null && data.hasExtra("LOCAL_SELECTED_FILES")) {
            folderFiles.put(openedFolder, data.<LocalFileNode>getParcelableArrayListExtra("LOCAL_SELECTED_FILES"));
        }
        // Only a finished selection ("BOOLEAN" true) ends the picker; otherwise another folder
        // can be picked from.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("BOOLEAN", false)) {
            Intent result = new Intent();
            result.putParcelableArrayListExtra("LOCAL_SELECTED_FILES", new ArrayList<LocalFileNode>(checkedFiles));
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
