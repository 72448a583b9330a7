package com.alvivan.adapter.node;

/**
 * A file on the device, known by its path.
 */
public class BaseFile {
    public String filePath;

    public BaseFile(String filePath) {
        this.filePath = filePath;
    }
}
