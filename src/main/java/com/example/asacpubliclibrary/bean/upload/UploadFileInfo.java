/*
 * Holds one local file's path, name, size, MIME type and selection state, and writes and reads
 * them through a Parcel in one fixed order. Subclasses reuse readFrom and writeToParcel and append
 * their own values after these five.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待上传的本地文件：路径、文件名、大小、MIME类型和是否选中。在选择界面和上传队列之间以Parcelable传递。
 */
public class UploadFileInfo implements Parcelable {
    public String path;
    public String name;
    public long size;
    public String mimeType;
    public boolean selected;

    public static final Parcelable.Creator<UploadFileInfo> CREATOR = new Parcelable.Creator<UploadFileInfo>() {
        @Override
        public UploadFileInfo createFromParcel(Parcel in) {
            UploadFileInfo info = new UploadFileInfo();
            info.readFrom(in);
            return info;
        }

        @Override
        public UploadFileInfo[] newArray(int size) {
            return new UploadFileInfo[size];
        }
    };

    /**
     * Package-private so the subclass creators in this package can fill the base fields; the order
     * path, name, size, mimeType, selected must match writeToParcel exactly.
     */
    void readFrom(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        mimeType = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five values; selected becomes a single byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(mimeType);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
