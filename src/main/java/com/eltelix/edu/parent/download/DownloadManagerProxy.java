/*
 * Wraps a shared DownloadManager so that several accounts can keep separate tasks in it. Each
 * per-task call appends the current account to the caller's key before forwarding it, so key
 * "video1" under account "alice" becomes task key "video1alice". The calls that act on every task
 * (startAllTask, pauseAllTask, stopAllTask and removeAllTask) are forwarded unchanged, so they
 * reach other accounts' tasks as well. Only getAllTask filters its result by account. The account
 * can change between calls, so a key added under one account is not found under another.
 */
package com.eltelix.edu.parent.download;

import android.support.annotation.NonNull;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadThreadPool;
import com.lzy.okhttpserver.download.DownloadUIHandler;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 按账号区分任务的下载管理代理，任务键后追加账号
 */
public class DownloadManagerProxy {

    /**
     * Suffix for every task key. Changing it later makes tasks added earlier unreachable through
     * the key-based methods.
     */
    private String account;
    DownloadManager mDownloadManager;

    public DownloadManagerProxy(DownloadManager manager, String account) {
        mDownloadManager = manager;
        this.account = account;
    }

    /**
     * Leaves account null until setAccount is called. Until then, string concatenation appends the
     * text "null" to each key.
     */
    public DownloadManagerProxy(DownloadManager manager) {
        mDownloadManager = manager;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    /**
     * 添加新的任务
     */
    public void addTask(String key, @NonNull BaseRequest request, DownloadListener listener) {
        mDownloadManager.addTask(key + account, request, listener);
    }

    /**
     * 添加新的任务
     */
    public void addTask(String targetPath, String key, @NonNull BaseRequest request, DownloadListener listener) {
        // Uses the same key rule as the three-argument form; targetPath is passed through
        // unchanged.
        mDownloadManager.addTask(targetPath, key + account, request, listener);
    }
    /**
     * 开始全部下载
     */
    public void startAllTask() {
        // Not limited to this account: it starts every task the manager holds.
        mDownloadManager.startAllTask();
    }

    /**
     * 暂停任务
     *
     */
    public void pauseTask(String key) {
        mDownloadManager.pauseTask(key + account);
    }



    /**
     * 暂停全部任务
     */
    public void pauseAllTask() {
        mDownloadManager.pauseAllTask();
    }




    /**
     * 停止正在下载的任务
     *
     */
    public void stopTask(String key) {
        mDownloadManager.stopTask(key + account);
    }

    /**
     * 停止全部正在下载的任务
     *
     */
    public void stopAllTask() {
        mDownloadManager.stopAllTask();
    }



    /**
     * 删除任务，不删除文件
     */
    public void removeTask(String key) {
        removeTask(key, false);
    }

    /**
     * 删除任务，可选是否删除文件
     */
    public void removeTask(String key, boolean isDeleteFile) {
        // Pass the same key used in addTask, without the account, because the suffix is added
        // here.
        mDownloadManager.removeTask(key + account, isDeleteFile);
    }

    /**
     * 删除全部任务
     *
     */
    public void removeAllTask() {
        mDownloadManager.removeAllTask();
    }

    /**
     * 重新开始下载
     */
    public void restartTask(String key) {
        mDownloadManager.restartTask(key + account);
    }


    public DownloadInfo getDownloadInfo(@NonNull String key) {
        return mDownloadManager.getDownloadInfo(key + account);
    }

    public String getTargetFolder() {
        return mDownloadManager.getTargetFolder();
    }

    public void setTargetFolder(String targetFolder) {
        mDownloadManager.setTargetFolder(targetFolder);
    }

    /**
     * 获取所有的下载项
     *
     * @return 返回所属用户的下载内容
     */
    public List<DownloadInfo> getAllTask() {
        // A new list is built on each call, so adding to or removing from it does not change the
        // manager's own task set.
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        for (DownloadInfo downloadInfo : mDownloadManager.getAllTask()) {
            // This matches the account only as a suffix of the key. A null account
            // throws NullPointerException here.
            if (downloadInfo.getTaskKey().endsWith(account)) {
                downloadInfos.add(downloadInfo);
            }
        }
        return downloadInfos;
    }
    /**
     * 直接获取线程池
     *
     * @return 返回线程池工具类
     */
    public DownloadThreadPool getThreadPool() {
        return mDownloadManager.getThreadPool();
    }


    public DownloadUIHandler getHandler() {
        return mDownloadManager.getHandler();
    }
}
