/*
 * Opens one of several bundled web pages, chosen by the integer "action" extra, inside a Cordova
 * activity, and gives those pages a JavaScript bridge for closing, picking an image, reading the
 * logged-in user and signalling a profile update. Picking an image runs as a chain. The bridge
 * checks permissions and starts the single-image selector with request code 100. onActivityResult
 * then collects the chosen path and passes it through savePicture, which downsamples and may
 * re-encode it. Finally it calls the page's getImgUrl with the result. Permission results go
 * through EasyPermissions, and a denial is handed to PermissionsMgr.
 */
package com.eltelix.edu.parent.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.permissions.PermissionsMgr;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.XWalkSettings;

import pub.devrel.easypermissions.EasyPermissions;

public class OpenCameraActivity extends CordovaActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Filled only in onActivityResult from the selector's "select_result" list.
     */
    private ArrayList<String> mSelectPath;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // init creates appView; loadUrl and appView.getEngine below both depend on it, so it must
        // come first.
        super.init();
        Intent intent = getIntent();
        // A missing extra gives 0, which falls to the default page.
        int action = intent.getIntExtra("action", 0);
        String content = intent.getStringExtra("content");
        String url;
        switch (action){
            case 1:
                url = "file:///android_asset/www/html/personal_space/snsMobileBroadcast.html";
                break;
            case 2:
                url = "file:///android_asset/www/html/personal_center/editData.html";
                break;
            case 3:
                url = "file:///android_asset/www/html/homework/takeHomeWork.html";
                break;
            case 4:
                // content is appended verbatim as the query string, e.g. "id=5" gives
                // classTwitterBroadcast.html?id=5.
                url = "file:///android_asset/www/html/class_space/classTwitterBroadcast.html?" + content;
                break;
            case 5:
                url = "file:///android_asset/www/html/class_space/postNotice.html?" + content;
                break;
            default:
                url = "file:///android_asset/www/pushNoticeDetail.html";
                break;
        }
        loadUrl(url);



        /**用来监听js发送的信号*/
        Object mPresentationBridge = new Object() {
            @JavascriptInterface
            public void back() {
                finish();
            }

            @JavascriptInterface
            public void selectPicture() {
                // The selector opens only when checkCameraExtra returns true; otherwise this call
                // does nothing further.
                if (PermissionsMgr.checkCameraExtra(OpenCameraActivity.this, PermissionsMgr.CAMERA_STORAGE)) {
                    // Request code 100 must match the check in onActivityResult, or the picked
                    // image is ignored.
                    MultiImageSelectorActivity.startSelect(OpenCameraActivity.this, 100, 1, MultiImageSelectorActivity.MODE_SINGLE, false);
                }
            }

            /** 我的资料页：当前登录的用户（JSON） */
            @JavascriptInterface
            public String getUser() {
                // String.valueOf turns a null user object into the text "null" rather than
                // returning null to JS.
                return String.valueOf(EleduApplication.getInstance().getUserJsonObject());
            }

            @JavascriptInterface
            public void updateMyInfo() {
                // The command is posted before finish so subscribers elsewhere can refresh the
                // user's info.
                EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_MY_INFO);
                finish();
            }

        };
        final CordovaWebViewEngine engine = appView.getEngine();
        // The bridge is registered only under the Crosswalk engine; with any other engine the page
        // has no openCameraViewer object.
        if (engine instanceof XWalkWebViewEngine) {

            XWalkCordovaView mXWalkView = (XWalkCordovaView) engine.getView();

            XWalkSettings mWalkSettings = mXWalkView.getSettings();

            mWalkSettings.setJavaScriptEnabled(true);


            mWalkSettings.setLoadWithOverviewMode(true);

            mWalkSettings.setSaveFormData(false);

            mWalkSettings.setSupportZoom(false);

            mWalkSettings.setAllowFileAccess(true);

            // Pages reach the bridge under this name, e.g. openCameraViewer.selectPicture().
            mXWalkView.addJavascriptInterface(mPresentationBridge, "openCameraViewer");

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //获取选择器返回的数据
            mSelectPath = data.getStringArrayListExtra("select_result");
            //将集合内的图片路径拼接成字符串，返回给JS
            StringBuilder sb = new StringBuilder();
            // Paths are joined with no separator, so this yields a usable path only when a single
            // image was chosen, as MODE_SINGLE requests.
            for (String p : mSelectPath) {
                sb.append(p);
            }
            // Scale 4 decodes at a quarter of the width and height, and 80 is the JPEG quality
            // used if re-encoding happens.
            String picUrl = savePicture(sb.toString(), 4, 80);
            if(picUrl!=null){
                //转义路径中的反斜杠和单引号，避免破坏JS字符串
                String escapedUrl = picUrl.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
                // When savePicture returns null the page receives no callback.
                appView.loadUrl("javascript:getImgUrl('"+escapedUrl+"')");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After finish, the key still goes on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);

    }

    public void goBack(){
        finish();
    }

    /**
     * 本地图片保存至SD卡
     *
     */
    private String  savePicture(String inName,int scale,int quality) {

        // null is the failure result; onActivityResult then skips the JS callback.
        String resultFile = null;

        InputStream input = null;

        FileOutputStream fos = null;

        BitmapFactory.Options options;

        try {

            input = new FileInputStream(inName);

            try {

                options = new BitmapFactory.Options();

                // Full pixel data is decoded, not just the bounds.
                options.inJustDecodeBounds = false;

                //缩放比例（小于1按1处理）

                options.inSampleSize = scale;

                // E.g. a 4000x3000 image decodes to 1000x750.
                Bitmap bm = BitmapFactory.decodeStream(input,null, options);

                if(bm == null){

                    Toast.makeText(this, "图片已删除或损坏！", Toast.LENGTH_SHORT).show();

                    return null;

                }else if(bm.getByteCount() >= 300 * 1024 ){//图片大于300k则进行压缩
                    //压缩图片（压缩率0-100，值低会造成图片模糊）

                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                    // The threshold tests the decoded in-memory size, not the file size: 1000x750
                    // at 4 bytes per pixel is 3,000,000 bytes, at least 307,200, so it is
                    // re-encoded.
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, os);



                    //保存图片

                    resultFile = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/tyky_eledu/wifi_"+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";

                    // The copy is named under the external storage root with a timestamp to the
                    // second.
                    File aFile = new File(resultFile);

                    fos = new FileOutputStream(aFile);

                    fos.write(os.toByteArray());

                }else{
                    // A small bitmap returns the original path, so the page gets the selector's
                    // file rather than a downsampled copy.
                    resultFile = inName;
                }

            } catch (FileNotFoundException e) {

                e.printStackTrace();

                // A failure while decoding or writing also yields null.
                resultFile = null;

            } catch (IOException e) {

                e.printStackTrace();

                resultFile = null;

            }finally{



                // Closing in finally releases both streams, including on the early null return.
                try {//关闭流

                    if(fos != null){

                        fos.flush();

                        fos.close();

                    }

                    if(input != null){

                        input.close();

                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        } catch (FileNotFoundException e) {

            // This catch covers opening the input; resultFile stays null.
            e.printStackTrace();

        }

        return resultFile;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing happens on grant; the selector is not reopened here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the storage label along with the denied permissions.
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "存储");
    }
}
