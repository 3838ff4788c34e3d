/*
 * Reports a connection whenever NetUtil.getNetworkState returns anything other than NETWORK_NONE,
 * and can show a dialog that opens the system wireless settings.
 */
package com.eltelix.edu.parent.main.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.eltelix.edu.parent.util.NetUtil;

/**
 * 网络检查；状态由 util.NetUtil 判断
 */
public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.getNetworkState(context) != NetUtil.NETWORK_NONE;
    }

    public static boolean checkNetState(Context context) {
        // Gives exactly the same answer as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    /**
     * 提示没有网络，可去设置
     */
    public static void showNoNetWorkDlg(final Context context) {
        // The same context builds the dialog and starts the settings screen. The cancel button has
        // no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("网络不可用")
                .setMessage("当前没有可用的网络，是否去设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
