// Stand-in for the TinkerPatch SDK's ResultCallBack (not served; a patch service).
package com.tinkerpatch.sdk.tinker.callback;

import com.tencent.tinker.lib.service.PatchResult;

public interface ResultCallBack {

    void onPatchResult(PatchResult patchResult);
}
