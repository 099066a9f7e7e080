/*
 * A captured photo queued for upload; it has no fields of its own.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拍照上传的图片。
 */
public class ANPictureInfo extends UploadFileInfo {
    /**
     * Makes a parcelled photo come back as ANPictureInfo rather than UploadFileInfo; it reads only
     * the inherited fields, matching the inherited writeToParcel.
     */
    public static final Parcelable.Creator<ANPictureInfo> CREATOR = new Parcelable.Creator<ANPictureInfo>() {
        @Override
        public ANPictureInfo createFromParcel(Parcel in) {
            ANPictureInfo info = new ANPictureInfo();
            info.readFrom(in);
            return info;
        }

        @Override
        public ANPictureInfo[] newArray(int size) {
            return new ANPictureInfo[size];
        }
    };
}
