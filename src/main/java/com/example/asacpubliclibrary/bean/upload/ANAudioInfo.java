/*
 * Parcelable UploadFileInfo subclass that adds an audioName field and writes path, name, size and
 * the selected flag, in the order its creator reads them back.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class ANAudioInfo extends UploadFileInfo {
    public String audioName;

    public static final Parcelable.Creator<ANAudioInfo> CREATOR = new ANAudioInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
