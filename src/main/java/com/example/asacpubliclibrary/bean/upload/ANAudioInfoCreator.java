/*
 * Parcelable.Creator for ANAudioInfo that builds a fresh instance and reads path, name, size and
 * selected in the same order writeToParcel wrote them, so changing the order on either side breaks
 * the other.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

final class ANAudioInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public ANAudioInfo readFromParcel(Parcel in) {
        ANAudioInfo result = new ANAudioInfo();
        result.path = in.readString();
        result.name = in.readString();
        result.size = in.readLong();
        result.selected = in.readByte() != 0;
        return result;
    }

    public ANAudioInfo[] createArray(int size) {
        return null;
    }
}
