// Stand-in for the old WeChat SDK (not served by any registry), for this project: receives the
// share service's requests and replies.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
