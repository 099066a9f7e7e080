// Stand-in for Tinker's TinkerApplication (not served by any registry), for this project: a plain
// Application; hot patching is not rebuilt, so the loader arguments are not used.
package com.tencent.tinker.loader.app;

import android.app.Application;

public class TinkerApplication extends Application {
    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
    }
}
