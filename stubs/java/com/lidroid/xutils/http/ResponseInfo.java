// Stand-in for the xUtils library (not served by any registry), for this project: a successful
// response (the body text, or the saved File for downloads).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
