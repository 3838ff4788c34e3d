// Stand-in for the TinkerPatch SDK's TinkerPatch (not served; a patch service): settings kept, no
// patch is ever fetched, so the result callback is never called.
package com.tinkerpatch.sdk;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;

public class TinkerPatch {

    private static TinkerPatch instance = new TinkerPatch();

    public static TinkerPatch init(ApplicationLike applicationLike) {
        instance = new TinkerPatch();
        return instance;
    }

    public static TinkerPatch with() {
        return instance;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean value) {
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean value) {
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        return this;
    }

    public TinkerPatch setPatchResultCallback(ResultCallBack callback) {
        return this;
    }

    /** No patch is applied: the base version, 0. */
    public Integer getPatchVersion() {
        return 0;
    }

    public void fetchPatchUpdateAndPollWithInterval() {
    }
}
