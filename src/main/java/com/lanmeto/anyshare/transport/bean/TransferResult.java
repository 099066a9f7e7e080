/*
 * Plain holder for a transfer's outcome: success flag, code, message, url, token and JSON payload.
 */
package com.lanmeto.anyshare.transport.bean;

import org.json.JSONObject;

// 上传传输任务结果值
public class TransferResult {
    public boolean success;
    public int code;
    public String message;
    public String url;
    public String token;
    public JSONObject payload;
}
