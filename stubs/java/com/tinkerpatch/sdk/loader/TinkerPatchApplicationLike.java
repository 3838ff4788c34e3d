// Stand-in for the TinkerPatch SDK's TinkerPatchApplicationLike (not served; a patch service): null
// unless a Tinker application made one.
package com.tinkerpatch.sdk.loader;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class TinkerPatchApplicationLike extends DefaultApplicationLike {

    private static ApplicationLike instance;

    public TinkerPatchApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                      long applicationStartElapsedTime, long applicationStartMillisTime,
                                      Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        instance = this;
    }

    public static ApplicationLike getTinkerPatchApplicationLike() {
        return instance;
    }
}
