package com.alvivan.seekbar.task.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One clip on the block seek bar: its frame tiles and its span as fractions of the bar width.
 */
public class BlockNode {
    public List<Drawable> images;
    public float startRatio;
    public float endRatio;
}
