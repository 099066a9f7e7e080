// Stand-in for the old WeChat SDK (not served by any registry), for this project: a plain stand-in
// of the share service, which is not rebuilt. handleIntent hands the reply carried by the intent
// (the int extra "errCode") to the handler's onResp; an intent without it is not handled.
// sendReq takes every request and answers, as the service does, by starting the app's
// activity <package>.wxapi.WXEntryActivity with errCode 0 (sent); without one it returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    ActivityInfo[] activities = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                    for (ActivityInfo activity : activities == null ? new ActivityInfo[0] : activities) {
                        if (activity.name.equals(context.getPackageName() + ".wxapi.WXEntryActivity")) {
                            context.startActivity(new Intent().setClassName(context, activity.name)
                                    .putExtra("errCode", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                return false;
            }
        };
    }
}
