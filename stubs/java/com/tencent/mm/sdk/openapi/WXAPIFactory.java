// Stand-in for the old WeChat SDK (not served by any registry), for this project: a plain stand-in
// of the share service, which is not rebuilt. handleIntent hands the reply carried by the intent
// (the int extra "errCode") to the handler's onResp; an intent without it is not handled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return (intent, handler) -> {
            if (intent == null || !intent.hasExtra("errCode")) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("errCode", 0);
            handler.onResp(resp);
            return true;
        };
    }
}
