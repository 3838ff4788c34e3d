/*
 * File helpers for downloads: whether external storage is mounted, and an open-file Intent only
 * for a path that names an existing regular file.
 */
package com.eltelix.edu.parent.download;

import android.content.Intent;
import android.os.Environment;

import com.eltelix.edu.parent.main.util.OpenFileUtil;

import java.io.File;

public class FileUtils {

    /**
     * 外部存储（SD 卡）是否可用
     */
    public static boolean checkSDCard() {
        // A read-only mount reports a different state, so it counts as unavailable here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 打开本地文件的 Intent（同 OpenFileUtil），文件不存在时为 null
     */
    public static Intent openFile(String filePath) {
        // isFile is also false for directories, so a directory path returns null too.
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        return OpenFileUtil.openFile(filePath);
    }
}
