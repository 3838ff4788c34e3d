/*
 * Wraps EasyPermissions so a screen can check runtime permissions with one call and handle a
 * refusal. Each public check method picks a rationale string and a permission set and passes them
 * to checkPermissionByName. That method returns true when all are granted; otherwise it starts a
 * request and returns false, and the answer later reaches the host's permission callbacks with the
 * request code the caller gave. onPermissionsDenied is the shared refusal handler: it builds a
 * readable list of the refused permissions and, if any was permanently denied, shows a dialog
 * leading to the app settings.
 */
package com.eltelix.edu.parent.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.util.StringUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 全局权限管理类 封装权限相关的操作
 */
public class PermissionsMgr {

    /**
     * Request codes for callers to pass to the check methods and compare in their result
     * callbacks; the methods here never read them, and each is a different multiple of 100.
     */
    public static final int STORAGE = 100;

    public static final int RECORD_AUDIO = 200;

    public static final int CAMERA = 300;

    public static final int CAMERA_STORAGE = 400;

    public static final int AUDIO_STORAGE = 500;

    public static final int CAMERA_AUDIO_STORAGE = 600;

    /**
     * 检查存储权限
     *
     * @param requestCode 请求码
     */
    public static boolean checkStorage(Context context, int requestCode) {
        // Storage here means READ_EXTERNAL_STORAGE only.
        return checkPermissionByName(context,
                context.getString(R.string.rationale_extra),
                requestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 检查录音权限
     *
     * @param requestCode 请求码
     */
    public static boolean checkAudioRecord(Context context, int requestCode) {
        return checkPermissionByName(context,
                context.getString(R.string.rationale_audio),
                requestCode,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 检查相机权限
     *
     * @param requestCode 请求码
     */
    public static boolean checkCamera(Context context, int requestCode) {
        return checkPermissionByName(context,
                context.getString(R.string.rationale_camera),
                requestCode,
                Manifest.permission.CAMERA);
    }

    /**
     * 检查录音权限和存储权限
     *
     * @param requestCode 请求码
     */
    public static boolean checkAudioExtra(Context context, int requestCode) {
        // True only when every listed permission is already granted; if any is missing, one
        // request is started for the whole set with the combined rationale.
        return checkPermissionByName(context,
                context.getString(R.string.rationale_audio_extra),
                requestCode,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 检查相机权限和存储权限
     *
     * @param requestCode 请求码
     */
    public static boolean checkCameraExtra(Context context, int requestCode) {
        return checkPermissionByName(context,
                context.getString(R.string.rationale_camera_extra),
                requestCode,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 检查相机权限，录音权限和存储权限
     *
     * @param requestCode 请求码
     */
    public static boolean checkCameraAudioExtra(Context context, int requestCode) {
        return checkPermissionByName(context,
                context.getString(R.string.rationale_camera_audio_extra),
                requestCode,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    //=============================================公共部分===================================================//

    /**
     * 检查给定的权限，未授予时发起申请
     *
     * @param requestCode 请求码
     */
    private static boolean checkPermissionByName(final Context context,
                                                 String tipStr,
                                                 int requestCode,
                                                 String... permission) {
        // hasPermissions is true only when every permission in the varargs array is granted.
        if (EasyPermissions.hasPermissions(context, permission)) {
            return true;
        } else {
            // The request is asynchronous: false means a request is under way, not that the user
            // refused, so the caller must wait for the result callback carrying this requestCode
            // before going on.
            EasyPermissions.requestPermissions(context,
                    tipStr,
                    requestCode,
                    permission);
            return false;
        }
    }

    /**
     * 权限被拒绝的回调(公共接口)
     *
     * @param activity        要跳转的Activity
     * @param requestCode     请求码
     * @param deniedList      被拒绝的权限列表
     * @param permissionsName 要申请的权限名字
     */
    public static void onPermissionsDenied(Activity activity,
                                           int requestCode,
                                           List<String> deniedList,
                                           String permissionsName) {
        // The caller's permissionsName is replaced only when isEmptyAddNull returns true for it;
        // it is then rebuilt from deniedList, and if no entry yields a label the original value is
        // kept for the dialog text.
        if (StringUtils.isEmptyAddNull(permissionsName)) {
            StringBuilder stringBuilder = new StringBuilder();
            String permissionName = "";
            // deniedList must not be null: its size is read here and it is passed again to
            // somePermissionPermanentlyDenied below.
            int deniedListSize = deniedList.size();
            if (deniedListSize > 0) {
                // Walks the list backwards, so the labels come out in reverse order, with no comma
                // appended after index 0. For example, denied [CAMERA, RECORD_AUDIO] gives the
                // audio label, a comma, then the camera label, for each label isEmptyAddNull
                // rejects, that is each non-empty label.
                for (int i = deniedListSize - 1; i >= 0; i--) {
                    permissionName = deniedList.get(i);
                    // Permissions other than the three known ones map to an empty string before
                    // the check below.
                    permissionName = getPermissionChineseName(permissionName);
                    if (!StringUtils.isEmptyAddNull(permissionName)) {
                        stringBuilder.append(permissionName);
                        if (i != 0) {
                            stringBuilder.append(",");
                        }
                    }
                }
                if (stringBuilder.length() > 0) {
                    permissionsName = stringBuilder.toString();
                }

            }
        }
        // The settings dialog appears only when at least one refused permission was permanently
        // denied (don't ask again); otherwise nothing is shown and the caller may ask again later.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, deniedList)) {
            // permissionsName fills the placeholder in rationale_ask_again, the negative button
            // has no listener, and setRequestCode lets the caller recognise the return from the
            // settings screen in onActivityResult.
            new AppSettingsDialog.Builder(activity,
                    activity.getString(R.string.rationale_ask_again, permissionsName))
                    .setTitle(activity.getString(R.string.title_settings_dialog))
                    .setPositiveButton(activity.getString(R.string.setting))
                    .setNegativeButton(activity.getString(R.string.cancel), null)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }
    }

    /**
     * 根据权限获取中文名
     *
     * @param permissionName 权限名字
     * @return 返回权限的中文名
     */
    private static String getPermissionChineseName(String permissionName) {
        // Matching uses contains, checked in the order storage, camera, audio; for example
        // android.permission.CAMERA gives the camera label, and any other string gives an empty
        // string.
        if (permissionName.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            return "存储";
        } else if (permissionName.contains("android.permission.CAMERA")) {
            return "相机";
        } else if (permissionName.contains("android.permission.RECORD_AUDIO")) {
            return "录音";
        }
        return "";
    }
}
