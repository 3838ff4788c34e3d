/*
 * Callback set for a download or save operation: success and saved both report a path, progid and
 * webLink, progress reports a double, and failure reports a message string.
 */
package com.eltelix.edu.parent.main.interfaces;

public interface ProgressActionCallbackListener {
    // 成功下载或保存
    void onSuccess(String path,String progid,String webLink);
    // onProgress进度
    void onProgress(double progress);
    // 失败的情况(超出可用内存/其他操作失败...)
    void onFailure(String e);

    void onSaved(String path,String progid,String webLink);
}
