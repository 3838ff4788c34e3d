// Stand-in for MultiThreadDownload's FileUtils (not served).
package com.aspsine.multithreaddownload.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The app's download folder on external storage, or under its files folder without one. */
    public static File getDefaultDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : new File(context.getFilesDir(), "Download");
    }
}
