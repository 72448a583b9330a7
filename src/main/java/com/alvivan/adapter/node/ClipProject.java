package com.alvivan.adapter.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A project (draft): its clips and its folder name. Projects sort by name.
 */
public class ClipProject implements Comparable<ClipProject> {
    public List<VideoClipItemNode> videoFiles = new ArrayList<VideoClipItemNode>();
    public List<AudioClipNode> audioFiles = new ArrayList<AudioClipNode>();
    public String name;
    public boolean isCreateItem;
    public boolean damaged;
    public boolean selected;

    @Override
    public int compareTo(ClipProject another) {
        return String.valueOf(name).compareTo(String.valueOf(another.name));
    }
}
