/*
 * Serializable holder of public fields only: name, size, two timestamps, revision, editor and a
 * list of authrequest strings.
 */
package com.example.asacpubliclibrary.bean.download;

import java.io.Serializable;
import java.util.ArrayList;

public class OsDownloadInfo implements Serializable {
    private static final long serialVersionUID = -137554777464212704L;

    public String name;
    public long size;
    public long modified;
    public ArrayList<String> authrequest;
    public long client_mtime;
    public String rev;
    public String editor;
}
