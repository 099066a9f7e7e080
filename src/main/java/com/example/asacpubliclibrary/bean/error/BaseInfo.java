/*
 * Abstract, behavior-free holder of a file id, numeric type and path.
 */
package com.example.asacpubliclibrary.bean.error;

public abstract class BaseInfo {
    public String fileId;
    public int fileType;
    public String filePath;
}
