/*
 * Fetches a school's module configuration and, when its application code differs from the stored
 * one, saves the raw response and queues a download of each module icon. Icons go to a per-account
 * folder on external storage, one pool task per icon. run only queues a Volley request; all work
 * happens in the response callback, and request errors are ignored.
 */
package com.eltelix.edu.parent.task;

import android.os.Environment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.eltelix.edu.parent.common.SchoolModulePrefs;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.SchoolModuleBean;
import com.eltelix.edu.parent.model.SchoolModuleConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @className: GetSchoolModuleConfigRunnable
 * @classDescription: 获取学校模块配置信息
 */
public class GetSchoolModuleConfigRunnable implements Runnable{

    private String school_id;

    public GetSchoolModuleConfigRunnable(String school_id) {
        this.school_id = school_id;
    }

    @Override
    public void run() {
        // The school id is appended as is, without URL encoding.
        String url = EduURLConstant.SCHOOL_MODULE_CONFIG + "schoolId=" + school_id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SchoolModuleConfig", response);
                SchoolModuleConfig newConfig = new Gson().fromJson(response, SchoolModuleConfig.class);
                // Only the application code is compared, so an unchanged code skips both saving
                // and icon downloads even if other fields differ.
                int oldConfigCode = SchoolModulePrefs.getApplicationCode(school_id);
                if(newConfig.getApplicationCode()!=oldConfigCode) {  // 配置发生变化
                    // The raw JSON is stored before icons are queued, so the new code is kept even
                    // if a download later fails.
                    SchoolModulePrefs.setModuleConfig(school_id, response);
                    List<SchoolModuleBean> list = newConfig.getData();
                    for(SchoolModuleBean bean : list) {
                        // 获取外部存储器路径
                        File sdDir = Environment.getExternalStorageDirectory();
                        StringBuffer localPath = new StringBuffer();
                        localPath.append(sdDir.getAbsoluteFile()+"/");
                        localPath.append("tyky_eledu/");
                        localPath.append(EleduApplication.getInstance().getUserBean().getAccount()+"/");
                        localPath.append("icons/");
                        checkPhotoPath(localPath.toString());
                        File iconDir = new File(localPath.toString());
                        // An icon name that resolves outside the icons folder, e.g. "../x", is
                        // skipped, so no file is written elsewhere.
                        if (!isInsideFolder(iconDir, new File(iconDir, bean.getCategoryIcon()+".png"))) {
                            continue;
                        }
                        localPath.append(bean.getCategoryIcon()+".png");
                        // The same icon name gives both the local file name, with .png added, and
                        // the end of the download URL.
                        String url = EduURLConstant.SCHOOL_MODULE_ICON + bean.getCategoryIcon();
                        ThreadPoolManager.getInstance().addAsyncTask(new BaseFileDownloadRunnable(localPath.toString(),url,"updateIcon"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored; the stored config stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        request.setShouldCache(false);
        EleduApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 检测文件夹是否存在，不存在则创建
     * @param filePath
     */
    private void checkPhotoPath(String filePath) {
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * 判断文件是否位于指定文件夹内
     * @param folder
     * @param file
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            // The separator is added so a sibling folder such as icons2 does not pass the prefix
            // test for icons.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be resolved, the file counts as outside and is skipped.
            return false;
        }
    }
}
