package com.alvivan.activity;

import com.alvivan.adapter.node.LocalFileNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the picker's screens. The checked files are shared by all of them, in the order they
 * were checked, and each one's index is its number in that order.
 */
public abstract class FileSelectActivity extends XploreActivity {
    protected static final List<LocalFileNode> checkedFiles = new ArrayList<LocalFileNode>();

    protected void initListeners() {
    }

    protected static int indexOf(LocalFileNode node) {
        for (int i = 0; i < checkedFiles.size(); i++) {
            if (checkedFiles.get(i).file.filePath.equals(node.file.filePath)) {
                return i;
            }
        }
        return -1;
    }

    protected void addCheckedFile(LocalFileNode node) {
        if (indexOf(node) < 0) {
            checkedFiles.add(node);
        }
    }

    protected void removeCheckedFile(LocalFileNode node) {
        int i = indexOf(node);
        if (i >= 0) {
            checkedFiles.remove(i);
        }
    }

    protected void updateCheckedIndexes() {
        for (int i = 0; i < checkedFiles.size(); i++) {
            checkedFiles.get(i).index = i + 1;
        }
    }

    protected static void clearCheckedFiles() {
        checkedFiles.clear();
    }
}
