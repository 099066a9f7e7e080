/*
 * Receives the WeChat SDK's callbacks for this app. onCreate builds an IWXAPI and hands it the
 * launching intent with this activity as the event handler, so the SDK calls onReq or onResp.
 * onResp turns the share result code into a toast and then closes the activity.
 */
package com.lanmeto.anyshare.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanmeto.libcommon.util.LogUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI wxApi;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        
        // Must run after wxApi is created, since this is what dispatches the intent to onReq or
        // onResp.
        wxApi.handleIntent(this.getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		LogUtil.log("", req.getType() + "");
	}

	/**
	 * 根据分享结果的错误码提示
	 * 
	 *   0  成功	    share_success
	 *  -2  用户取消	share_cancel
	 *  其他 失败	    share_fail
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Defaults to the failure text, so any code other than 0 or -2 shows share_fail; for
		// example errCode -4 matches no case and keeps this value.
		int resStr = R.string.share_fail;
		switch (resp.errCode) {
		case 0:
			resStr = R.string.share_success;
			break;
		case -2:
			resStr = R.string.share_cancel;
			break;
		}
		ToastUtil.showToast(WXEntryActivity.this, resStr);
		// Closes the activity right after the toast, so it does not stay on screen once the result
		// is handled.
		finish();
	}

}
