/*
 * Builds a view intent for a local file and chooses its MIME type from the lowercased extension.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class OpenFileUtil {

    /**
     * 用其他应用打开本地文件：ACTION_VIEW，MIME 类型按扩展名，不认识的扩展名用任意类型
     */
    public static Intent openFile(String path) {
        File file = new File(path);
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name becomes the extension; for example
        // "README" is looked up as "readme", and "Report.PDF" gives "pdf".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }
}
