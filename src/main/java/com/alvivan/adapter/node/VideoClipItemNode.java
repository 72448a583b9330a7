/*
 * A video or image clip carried through a Parcel: writeToParcel writes its nineteen fields in a
 * fixed order and CREATOR reads them back in that order, so the two lists must change together.
 * Defaults set in the field declarations give a node made with new a full-length video at normal
 * speed and volume.
 */
package com.alvivan.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video or image clip of a project. beginTime and endTime are fractions of duration (ms).
 */
public class VideoClipItemNode implements Parcelable {
    /**
     * nodeType takes one of these two values.
     */
    public static final int NODE_TYPE_VIDEO = 0;
    public static final int NODE_TYPE_IMAGE = 1;

    public int nodeType = NODE_TYPE_VIDEO;
    public long duration;
    /**
     * With the defaults 0 and 1 the whole clip is used. For example, with duration 10000,
     * beginTime 0.2 and endTime 0.7 the clip covers 2000 to 7000 ms.
     */
    public double beginTime = 0;
    public double endTime = 1;
    /**
     * A plain multiplier; 1 plays at normal speed.
     */
    public float speed = 1;
    public boolean isMenuOpen;
    public float volume = 1;
    public float currentProgress;
    public String filePath;
    public int width;
    public int height;
    public int filterId;
    /**
     * Stored under the element name transferId.
     */
    public int transferID;
    public String psdTextBitPath;
    public int psdTextLocationX;
    public int psdTextLocationY;
    public String psdTextText;
    public int psdTextSize;
    public int psdTextColor;

    public static final Creator<VideoClipItemNode> CREATOR = new Creator<VideoClipItemNode>() {
        @Override
        public VideoClipItemNode createFromParcel(Parcel in) {
            // Every field read here overwrites the default set above, in write order, so a
            // parcelled node never keeps those defaults.
            VideoClipItemNode node = new VideoClipItemNode();
            node.nodeType = in.readInt();
            node.duration = in.readLong();
            node.beginTime = in.readDouble();
            node.endTime = in.readDouble();
            node.speed = in.readFloat();
            // Written as 1 or 0; any other value reads back as false.
            node.isMenuOpen = in.readInt() == 1;
            node.volume = in.readFloat();
            node.currentProgress = in.readFloat();
            node.filePath = in.readString();
            node.width = in.readInt();
            node.height = in.readInt();
            node.filterId = in.readInt();
            node.transferID = in.readInt();
            node.psdTextBitPath = in.readString();
            node.psdTextLocationX = in.readInt();
            node.psdTextLocationY = in.readInt();
            node.psdTextText = in.readString();
            node.psdTextSize = in.readInt();
            node.psdTextColor = in.readInt();
            return node;
        }

        @Override
        public VideoClipItemNode[] newArray(int size) {
            return new VideoClipItemNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nodeType);
        dest.writeLong(duration);
        dest.writeDouble(beginTime);
        dest.writeDouble(endTime);
        dest.writeFloat(speed);
        dest.writeInt(isMenuOpen ? 1 : 0);
        dest.writeFloat(volume);
        dest.writeFloat(currentProgress);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(filterId);
        dest.writeInt(transferID);
        dest.writeString(psdTextBitPath);
        dest.writeInt(psdTextLocationX);
        dest.writeInt(psdTextLocationY);
        dest.writeString(psdTextText);
        dest.writeInt(psdTextSize);
        dest.writeInt(psdTextColor);
    }
}
