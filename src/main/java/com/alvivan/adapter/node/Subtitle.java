package com.alvivan.adapter.node;

/**
 * A subtitle's text, position, colour and size, as SubtitleEditView shows it.
 */
public class Subtitle {
    public String subtitle;
    public int locationX;
    public int locationY;
    public int color;
    public float textSize;
}
