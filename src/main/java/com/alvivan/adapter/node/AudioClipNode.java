/*
 * An audio clip carried through a Parcel: writeToParcel writes its eleven fields in a fixed order
 * and CREATOR reads them back in exactly that order, so a field added, removed or moved must
 * change in both places together.
 */
package com.alvivan.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio clip of a project and where it sits in the video.
 */
public class AudioClipNode implements Parcelable {
    public String filePath;
    public String subFilePath;
    public float start;
    public float end;
    public long duration;
    public float inVideoStart;
    public float inVideoEnd;
    public boolean fadeIn;
    public boolean fadeOut;
    public int audioType;
    /**
     * Starts at 1 for a node made with new; a parcelled node instead takes whatever volume was
     * written.
     */
    public float volume = 1;

    public static final Creator<AudioClipNode> CREATOR = new Creator<AudioClipNode>() {
        @Override
        public AudioClipNode createFromParcel(Parcel in) {
            // The defaults come first, then each field is overwritten in write order: two strings,
            // two floats, a long, two floats, three ints, a float.
            AudioClipNode node = new AudioClipNode();
            node.filePath = in.readString();
            node.subFilePath = in.readString();
            node.start = in.readFloat();
            node.end = in.readFloat();
            node.duration = in.readLong();
            node.inVideoStart = in.readFloat();
            node.inVideoEnd = in.readFloat();
            // Booleans travel as ints, written as 1 or 0; any read value other than 1 gives false.
            node.fadeIn = in.readInt() == 1;
            node.fadeOut = in.readInt() == 1;
            node.audioType = in.readInt();
            node.volume = in.readFloat();
            return node;
        }

        @Override
        public AudioClipNode[] newArray(int size) {
            return new AudioClipNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(subFilePath);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeLong(duration);
        dest.writeFloat(inVideoStart);
        dest.writeFloat(inVideoEnd);
        dest.writeInt(fadeIn ? 1 : 0);
        dest.writeInt(fadeOut ? 1 : 0);
        dest.writeInt(audioType);
        dest.writeFloat(volume);
    }
}
