package com.lanmeto.anyshare;

/**
 * The newest app version the server offers.
 */
class VersionInfo {
    int versionCode;
    String versionName = "";
    String apkUrl;

    int getVersionCode() {
        return versionCode;
    }

    String getVersionName() {
        return versionName;
    }

    String getApkUrl() {
        return apkUrl;
    }
}
