/*
 * Adds a list icon id and a directory flag to UploadFileInfo and appends both to the inherited
 * Parcel format, after the five base fields.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件选择界面中的一项：文件或文件夹，带列表图标。
 */
public class ANDocInfo extends UploadFileInfo {
    public int iconId;
    public boolean isDirectory;

    /**
     * Reads the inherited fields first through readFrom, then iconId, then the flag byte; this
     * order must match writeToParcel below, or every later value is read from the wrong place.
     */
    public static final Parcelable.Creator<ANDocInfo> CREATOR = new Parcelable.Creator<ANDocInfo>() {
        @Override
        public ANDocInfo createFromParcel(Parcel in) {
            ANDocInfo info = new ANDocInfo();
            info.readFrom(in);
            info.iconId = in.readInt();
            info.isDirectory = in.readByte() != 0;
            return info;
        }

        @Override
        public ANDocInfo[] newArray(int size) {
            return new ANDocInfo[size];
        }
    };

    /**
     * The flag goes out as one byte, 1 or 0, because createFromParcel tests it against 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(iconId);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
    }
}
