// Stand-in for the old WeChat SDK (not served by any registry), for this project: a request from
// the share service.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public abstract int getType();
}
