/*
 * A picker entry carried through a Parcel: only the file's path, the select flag and the index are
 * written, and CREATOR rebuilds the node around a new BaseFile made from that path.
 */
package com.alvivan.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local image or video in the picker: the file, whether it is selected and its selection number.
 */
public class LocalFileNode implements Parcelable {
    public BaseFile file;
    public boolean select;
    public int index;

    public static final Creator<LocalFileNode> CREATOR = new Creator<LocalFileNode>() {
        @Override
        public LocalFileNode createFromParcel(Parcel in) {
            // Only filePath of BaseFile travels, so any other state the original BaseFile held is
            // not restored.
            LocalFileNode node = new LocalFileNode(new BaseFile(in.readString()));
            node.select = in.readInt() == 1;
            node.index = in.readInt();
            return node;
        }

        @Override
        public LocalFileNode[] newArray(int size) {
            return new LocalFileNode[size];
        }
    };

    public LocalFileNode(BaseFile file) {
        this.file = file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // file must be set before parcelling; a null file throws here.
        dest.writeString(file.filePath);
        dest.writeInt(select ? 1 : 0);
        dest.writeInt(index);
    }
}
