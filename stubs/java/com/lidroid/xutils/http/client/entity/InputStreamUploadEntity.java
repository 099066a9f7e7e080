// Stand-in for the xUtils library (not served by any registry), for this project: a request body
// read from a stream of the given length.
package com.lidroid.xutils.http.client.entity;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

public class InputStreamUploadEntity extends InputStreamEntity {
    public InputStreamUploadEntity(InputStream inputStream, long length) {
        super(inputStream, length);
    }
}
