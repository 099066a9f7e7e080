/*
 * Copies resource ids from the app's generated R class into two nested holders, so library code
 * can name its message strings and file-type icons without referring to R directly.
 */
package com.example.asacpubliclibrary;

import com.lanmeto.eshare.R;

/**
 * The app's resources that the client library reads.
 */
public class AppResources {

    /**
     * Messages for an encryption error, a failed network connection and a failed operation; each
     * constant holds the matching R.string id.
     */
    public static final class StringIds {
        public static final int excep_encrypt_error = R.string.excep_encrypt_error;
        public static final int networks_connect_failure = R.string.networks_connect_failure;
        public static final int operate_failure = R.string.operate_failure;
    }

    /**
     * Icons for folders and for each file kind, one R.drawable id per kind; the values are read
     * from R once, when this class is first loaded.
     */
    public static final class IconIds {
        public static final int directory_normal = R.drawable.directory_normal;
        public static final int file_normal = R.drawable.file_normal;
        public static final int word_normal = R.drawable.word_normal;
        public static final int excel_normal = R.drawable.excel_normal;
        public static final int picture_normal = R.drawable.picture_normal;
        public static final int ppt_normal = R.drawable.ppt_normal;
        public static final int pdf_normal = R.drawable.pdf_normal;
        public static final int music_normal = R.drawable.music_normal;
        public static final int video_normal = R.drawable.video_normal;
        public static final int txt_normal = R.drawable.txt_normal;
        public static final int rar_normal = R.drawable.rar_normal;
        public static final int exe_normal = R.drawable.exe_normal;
        public static final int html_normal = R.drawable.html_normal;
    }
}
