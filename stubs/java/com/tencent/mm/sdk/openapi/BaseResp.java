// Stand-in for the old WeChat SDK (not served by any registry), for this project: the share
// service's reply; errCode 0 is success, -2 cancelled by the user.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
}
