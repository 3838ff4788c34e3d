/*
 * Shows the signed-in user's profile page: the name and account from the application's user bean,
 * a circular avatar, and daily check-in score and experience counts fetched over Volley. The
 * fragment registers with the default EventBus in onCreate and unregisters in onDestroy, so posted
 * string events and IM commands can reload the avatar or the check-in data while it lives. Clicks
 * drive logout, web pages chosen by a "selecter" extra, check-in, and avatar change. Avatar change
 * runs as a chain: the picker returns CHANGE_AVATAR, cropPhoto starts the crop with SAVEPHOTO, and
 * onActivityResult writes the cropped bitmap to a PNG, uploads it on a pool thread, then saves the
 * returned file id through EduApi.
 */
package com.eltelix.edu.parent.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.chat.DemoHelper;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.LoginActivity;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.main.OpenCameraActivity;
import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.ui.MineItemView;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.push.PushTagMgr;
import com.eltelix.edu.parent.push.UnitPushPlatform;
import com.eltelix.edu.parent.task.BaseFileUploadRunnable;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

import rx.Subscriber;

public class MineFragment extends Fragment implements View.OnClickListener {

    private MineItemView reset;
    private MineItemView mychildren;
    private MineItemView settings;
    private Button logout;
    private EventBus eventBus;
    /**
     * Used both as the "selecter" extra and as the request code for the bind-children page.
     */
    private static final int BIND_CHILDREN = 19;
    /**
     * Request codes that onActivityResult switches on: CHANGE_AVATAR for the image picker result
     * and SAVEPHOTO for the crop result.
     */
    public static final int CHANGE_AVATAR = 241;
    public static final int SAVEPHOTO = 242;
    private CircleImageView headImage;

    private TextView tvScores, tvSocresTitle, tvExperience, tvExperienceTitle;
    private Button btnSignIn;
    /**
     * isCheck is 1 when today's check-in is done. getCheckInfo sets it from the server's
     * "ischeck", and a successful signIn forces it to 1. It starts at 0, so a tap on the check-in
     * button before any data arrives calls signIn.
     */
    private int isCheck, continueDays, totalDays;
    private int socres, experience;
    private String scoresTitle, experienceTitle;

    /**
     * Shared by every avatar display call: the image is stretched to the view's exact size and
     * kept in the memory cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
    private ImageLoadingListener listener;
    /**
     * Account string appended to the check-in URLs and the avatar URL. It is filled in
     * onCreateView, or by UPDATE_MY_INFO when it is still null.
     */
    private String myAccout;
    private TextView name, account;
    /**
     * The "LOGIN_USER" preferences: USER_NAME is read when the view is built, and AUTOLOGIN is
     * cleared on logout.
     */
    private SharedPreferences mSp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // mSp must be set here because onCreateView reads it, and onCreate runs before
        // onCreateView.
        mSp = getActivity().getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to a fragment that has been
        // destroyed.
        eventBus.unregister(this);
    }

    /**
     * Delivered on the main thread. Only the exact string "MineFragment" reloads the avatar from
     * the photo URL in the user bean; any other string is ignored.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("MineFragment")) {
            String heardImgUrl = EleduApplication.getInstance().getUserBean().getPhoto();
            BitmapUtils.displayImage2Circle(headImage,heardImgUrl, listener, options);
        }
    }

    /**
     * IM 发过来的命令
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS command) {
        switch (command) {
            // When the account is already known, only the avatar is refreshed. Otherwise the
            // account is read from the user bean, the label is filled if the view exists yet, and
            // both the avatar and the check-in info are fetched.
            case UPDATE_MY_INFO:
                if (myAccout != null) {
                    Log.i("MineFragment", "UPDATE_MY_INFO--" + myAccout);
                    getHeadImg(myAccout);
                } else {
                    myAccout = EleduApplication.getInstance().getUserBean().getAccount();
                    if (account != null) {
                        account.setText("账户:" + myAccout);
                    }
                    getHeadImg(myAccout);
                    getCheckInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        reset = (MineItemView) view.findViewById(R.id.reset);
        String userNanme = mSp.getString("USER_NAME", "");
        // A missing USER_NAME gives "", whose length 0 keeps the reset item visible. For example,
        // "abcdefgh" (8 characters) hides it and "abc" shows it.
        if (userNanme.length() > 7) {
            reset.setVisibility(View.GONE);
        } else {
            reset.setVisibility(View.VISIBLE);
        }

        settings = (MineItemView) view.findViewById(R.id.settings);
        mychildren = (MineItemView) view.findViewById(R.id.mychildren);
        logout = (Button) view.findViewById(R.id.logout);
        logout = (Button) view.findViewById(R.id.logout);
        name = (TextView) view.findViewById(R.id.mine_name);
        headImage = (CircleImageView) view.findViewById(R.id.mine_head);

        EleduApplication.getInstance().getUserBean();
        // The real name is shown first and is replaced by the user name whenever the user name is
        // non-null.
        name.setText(EleduApplication.getInstance().getUserBean().getRealName());
        String userName = EleduApplication.getInstance().getUserBean().getUserName();
        if (userName != null) {
            name.setText(userName);
        }

        account = (TextView) view.findViewById(R.id.accout);
        myAccout = EleduApplication.getInstance().getUserBean().getAccount();
        // The account label is left at its layout default when the bean has no account.
        if (myAccout != null) {
            account.setText("账户:" + myAccout);
        }

        reset.setOnClickListener(this);
        settings.setOnClickListener(this);
        mychildren.setOnClickListener(this);
        headImage.setOnClickListener(this);
        logout.setOnClickListener(this);
        //隐藏绑定子女
        view.findViewById(R.id.bindchildren).setVisibility(View.GONE);
        // The service entry is hidden too, so its view never receives clicks.
        view.findViewById(R.id.buService).setVisibility(View.GONE);

        tvScores = (TextView) view.findViewById(R.id.tvScores);
        tvSocresTitle = (TextView) view.findViewById(R.id.tvScoresTitle);
        tvExperienceTitle = (TextView) view.findViewById(R.id.tvExperienceTitle);
        tvExperience = (TextView) view.findViewById(R.id.tvExperience);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);

        btnSignIn.setOnClickListener(this);
        view.findViewById(R.id.rlMyInfo).setOnClickListener(this);

        // Check-in info is requested each time the view is created, so the counts refresh whenever
        // the view is rebuilt.
        getCheckInfo();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                // Logout order: clear AUTOLOGIN, unregister push, clear push tags, close the IM
                // connection, then log out of chat. Only a successful chat logout finishes
                // MainActivity and opens LoginActivity. On error a toast is shown and the user
                // stays on this page.
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean("AUTOLOGIN", false);
                editor.apply();
                UnitPushPlatform.unregister(getContext());
                PushTagMgr.notifyClearTags(getContext());
                CzingConnectionManager.getInstance().closeConnection();

                //退出推送,环信
                DemoHelper.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The callback may arrive off the main thread, so the activity work is
                        // posted with runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).finish();
                                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent2);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "unbind devicetokens failed",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            case R.id.mine_head:
                Toast.makeText(getActivity(), "头像推荐使用分辨率不小于300*300图片！", Toast.LENGTH_SHORT).show();
                // Opens the picker for a single image, with a maximum of one. Its result comes
                // back to onActivityResult under CHANGE_AVATAR.
                MultiImageSelectorActivity.startSelect(getActivity(), CHANGE_AVATAR, 1, MultiImageSelectorActivity.MODE_SINGLE, true);
                break;
            case R.id.reset:
                //重置密码
                Intent mIntent = new Intent(getActivity(), MainWebActivity.class);
                // MainWebActivity picks its page from the "selecter" value: 10 here, 11 for
                // settings, 13 for children, BIND_CHILDREN for binding.
                mIntent.putExtra("selecter", 10);
                startActivity(mIntent);
                break;
            case R.id.settings:
                //系统设置
                Intent mIntentSetting = new Intent(getActivity(), MainWebActivity.class);
                mIntentSetting.putExtra("selecter", 11);
                startActivity(mIntentSetting);
                break;
            case R.id.btnSignIn:
                // A second tap after checking in only shows a toast; the server is not called
                // again.
                if (isCheck == 1) {
                    Toast.makeText(getActivity(), "签过到了，请明天继续", Toast.LENGTH_SHORT).show();
                } else {
                    signIn();
                }
                break;
            case R.id.rlMyInfo:
                Intent mIntentCamera = new Intent(getActivity(), OpenCameraActivity.class);
                // OpenCameraActivity receives action 2 through the "action" extra.
                mIntentCamera.putExtra("action", 2);
                startActivity(mIntentCamera);
                break;
            case R.id.mychildren:
                //我的子女
                Intent mIntentChildren = new Intent(getActivity(), MainWebActivity.class);
                mIntentChildren.putExtra("selecter", 13);
                startActivity(mIntentChildren);
                break;
            case R.id.bindchildren:
                //绑定子女
                Intent mIntent2 = new Intent(getActivity(), MainWebActivity.class);
                mIntent2.putExtra("selecter", BIND_CHILDREN);
                // onActivityResult has no case for BIND_CHILDREN, so this result falls into its
                // default branch and is ignored.
                startActivityForResult(mIntent2, BIND_CHILDREN);
                break;
            default:

                break;
        }
    }

    /**
     * 签到
     */
    private void signIn() {
        // The account goes into the query string. setShouldCache(false) makes Volley skip its
        // response cache, so each tap reaches the server.
        String url = EduURLConstant.SNS_HOST + "api/CheckIn/setCheckInfo?oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET&format=json&account=" + myAccout;
        Log.i("SignIn", "setCheckInfo account=" + myAccout);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("SignIn", response);
                            JSONObject jsonObject = JsonUtil.getJSONObjectFromJsonStr(response);
                            // A missing "code" reads as 0. Any value other than 1 shows the
                            // server's msg, or "签到失败!" when msg is absent.
                            int code = JsonUtil.getIntValue(jsonObject, "code", "0");
                            String msg = JsonUtil.getStringValue(jsonObject, "msg", "签到失败!");
                            if (code != 1) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // With org.json, getJSONObject throws on a missing key instead of
                                // returning null. A missing data, credit, score or experience
                                // object is therefore caught below: the labels stay as they were,
                                // and any fields assigned before the throw keep their new values.
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data != null) {
                                    // isCheck is set locally to 1 instead of being read from the
                                    // response, because a successful check-in means today is done.
                                    isCheck = 1;
                                    continueDays = JsonUtil.getIntValue(data, "con_num", "0");
                                    totalDays = JsonUtil.getIntValue(data, "total_num", "0");
                                    JSONObject credit = data.getJSONObject("credit");
                                    if (credit != null) {
                                        JSONObject score = credit.getJSONObject("score");
                                        socres = JsonUtil.getIntValue(score, "value", "0");
                                        scoresTitle = JsonUtil.getStringValue(score, "alias", "财富");
                                        // The two views read as one label. For example, alias 财富
                                        // and value 12 give "(财富:" and "12)", which display as
                                        // "(财富:12)".
                                        tvScores.setText(socres + ")");
                                        tvSocresTitle.setText("(" + scoresTitle + ":");

                                        JSONObject experienceObj = credit.getJSONObject("experience");
                                        experience = JsonUtil.getIntValue(experienceObj, "value", "0");
                                        experienceTitle = JsonUtil.getStringValue(experienceObj, "alias", "经验");
                                        tvExperience.setText(experience + "");
                                        // Here the experience title gets a full-width colon, for
                                        // example "经验：". getCheckInfo shows the title without it.
                                        tvExperienceTitle.setText(experienceTitle + "：");
                                    }
                                    updateBtnSignIn(isCheck);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP or network failure leaves isCheck unchanged, so the user can tap
                        // again.
                        Toast.makeText(getActivity(), "签到失败!", Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                        Log.i("SignIn", String.valueOf(error.getMessage()));

                    }
                });
        stringRequest.setShouldCache(false);
        EleduApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * 获取签到信息
     */
    private void getCheckInfo() {
        // Same endpoint family and cache setting as signIn. This read-only call is made from
        // onCreateView and from UPDATE_MY_INFO.
        String url = EduURLConstant.SNS_HOST + "api/CheckIn/getCheckInfo?oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET&format=json&account=" + myAccout;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("SignIn", response);
                            JSONObject jsonObject = JsonUtil.getJSONObjectFromJsonStr(response);
                            int code = JsonUtil.getIntValue(jsonObject, "code", "0");
                            String msg = JsonUtil.getStringValue(jsonObject, "msg", "获取签到信息失败!");
                            if (code != 1) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data != null) {
                                    // The server's "ischeck" decides the button state; when the
                                    // field is absent it reads as 0, which shows the yellow
                                    // button.
                                    isCheck = JsonUtil.getIntValue(data, "ischeck", "0");
                                    continueDays = JsonUtil.getIntValue(data, "con_num", "0");
                                    totalDays = JsonUtil.getIntValue(data, "total_num", "0");
                                    JSONObject credit = data.getJSONObject("credit");
                                    if (credit != null) {
                                        JSONObject score = credit.getJSONObject("score");
                                        socres = JsonUtil.getIntValue(score, "value", "0");
                                        scoresTitle = JsonUtil.getStringValue(score, "alias", "财富");
                                        // Same split label format as in signIn: the score view
                                        // ends with ")" and the title view starts with "(".
                                        tvScores.setText(socres + ")");
                                        tvSocresTitle.setText("(" + scoresTitle + ":");

                                        JSONObject experienceObj = credit.getJSONObject("experience");
                                        experience = JsonUtil.getIntValue(experienceObj, "value", "0");
                                        experienceTitle = JsonUtil.getStringValue(experienceObj, "alias", "经验");
                                        tvExperience.setText(experience + "");
                                        tvExperienceTitle.setText("" + experienceTitle);
                                    }
                                    updateBtnSignIn(isCheck);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "获取签到信息失败!", Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                        Log.i("SignIn", String.valueOf(error.getMessage()));

                    }
                });
        stringRequest.setShouldCache(false);
        EleduApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * 更新签到按钮
     */
    private void updateBtnSignIn(int isCheck) {
        // Only the value 1 gives the green "已签到" state. Any other value, such as 0 or 2, gives the
        // yellow "签到" button.
        if (isCheck == 1) {
            btnSignIn.setBackgroundResource(R.drawable.btn_signin_green);
            btnSignIn.setText("已签到");
        } else {
            btnSignIn.setBackgroundResource(R.drawable.btn_signin_yellow);
            btnSignIn.setText("签到");
        }
    }

    /**
     * 获取用户的头像
     */
    private void getHeadImg(String account) {
        // The account is placed directly after AVATAR_IMG_URL, with more query parameters after
        // it, so the constant has to end where the account value belongs.
        String url = EduURLConstant.AVATAR_IMG_URL + account + "&size=middle&show=1";
        Log.d("mineFrg", "getHeadImg: " + url);
        BitmapUtils.displayImage2Circle(headImage, url, listener, options);
    }

    /* 调用系统裁剪图片，输出 300*300 */
    private void cropPhoto(Uri uri) {
        // Crops to a 1:1 ratio with a 300x300 output. Because return-data is true, the cropped
        // bitmap comes back in the result extras under "data", which the SAVEPHOTO branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SAVEPHOTO);

    }

    /**
     * 设置头像返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once here, but only the SAVEPHOTO branch uses it.
        String sdStatus = Environment.getExternalStorageState();
        switch (requestCode) {
            case CHANGE_AVATAR:
                if (resultCode == Activity.RESULT_OK) {

                    // Only the first path is used, which matches the single-image, maximum-one
                    // picker started in onClick.
                    List<String> mSelectPath = data
                            .getStringArrayListExtra("select_result");
                    cropPhoto(Uri.fromFile(new File(mSelectPath.get(0))));
                }
                break;
            case SAVEPHOTO: // 调用系统裁图返回
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "正在更新头像...", Toast.LENGTH_SHORT).show();
                    // Null extras or an unmounted external storage end the branch without writing
                    // or uploading anything.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        final Bitmap photo = extras.getParcelable("data");
                        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            FileOutputStream fos = null;
                            File file = new File(EleduApplication.getInstance().getUserRootPath());
                            file.mkdirs();// 创建文件夹
                            // The name is the user root path, then epoch milliseconds, then
                            // "head.png". For example, root "/r/" at time 1000 gives
                            // "/r/1000head.png". The root is joined with no separator, so it must
                            // end with one for the file to land inside the folder made above.
                            final String fileName = EleduApplication.getInstance().getUserRootPath()+ new Date().getTime() + "head.png";
                            try {
                                // If the file cannot be opened, the method returns before any
                                // upload. The finally block still flushes and closes the stream
                                // whenever it was opened.
                                fos = new FileOutputStream(fileName);
                                photo.compress(Bitmap.CompressFormat.PNG, 100, fos);//写入文件
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();//关闭流
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            BaseFileUploadRunnable runnable = new BaseFileUploadRunnable(new File(fileName), true, new ProgressActionCallbackListener() {
                                // Keeps the cropped bitmap for onSuccess, which shows it without
                                // decoding the saved file again.
                                final Bitmap bmp = photo;

                                @Override
                                public void onProgress(double progress) {
                                }

                                @Override
                                public void onSaved(String localFilePath, String md5, String fileId) {
                                }

                                @Override
                                public void onSuccess(String localFilePath, String md5, String fileId) {
                                    // Links the uploaded file id to the current user id. Success
                                    // here is code 200, not the 1 used by the check-in API. A
                                    // non-null reply with another code shows no toast, and a null
                                    // reply asks the user to retry.
                                    EduApi.instance().saveAvatarFileId(EleduApplication.getInstance().getUserBean().getId(), fileId).subscribe(new Subscriber<JsonObject>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNext(JsonObject jsonObject) {
                                            if (jsonObject != null) {
                                                if (jsonObject.get("code").getAsInt() == 200) {
                                                    Toast.makeText(getActivity(), "换头像成功！", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // The view is updated and the event posted right after
                                    // subscribing, before saveAvatarFileId reports back, so both
                                    // happen even if that save then fails.
                                    headImage.setImageBitmap(bmp);
                                    // Other EventBus subscribers receive the local path of the
                                    // saved PNG.
                                    EventBus.getDefault().post(new EventUtil(fileName));
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    Toast.makeText(getActivity(), "上传失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The upload runs on the pool instead of the main thread. Its
                            // callbacks above report the outcome.
                            ThreadPoolManager.getInstance().addSingleAsyncTask(runnable);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * An inner, non-static class, so each instance holds a reference to this fragment. Here it
     * carries the saved avatar file path.
     */
    public class EventUtil {
        public EventUtil(String msg) {
            this.msg = msg;
        }

        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
