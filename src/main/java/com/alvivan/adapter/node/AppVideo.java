/*
 * A video carried through an Android Parcel: writeToParcel writes the path and then the shown name
 * as two strings, and CREATOR reads them back in that same order into a new instance.
 */
package com.alvivan.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video handed to the player: its path and the name shown as its title.
 */
public class AppVideo implements Parcelable {
    public String filePath;
    public String fileShowName;

    public static final Creator<AppVideo> CREATOR = new Creator<AppVideo>() {
        @Override
        public AppVideo createFromParcel(Parcel in) {
            AppVideo video = new AppVideo();
            // Reads must keep the write order, path first; swapping the order on either side
            // silently swaps the two fields.
            video.filePath = in.readString();
            video.fileShowName = in.readString();
            return video;
        }

        @Override
        public AppVideo[] newArray(int size) {
            return new AppVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileShowName);
    }
}
