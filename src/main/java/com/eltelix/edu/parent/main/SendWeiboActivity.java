/*
 * Lets a parent write a post of up to 140 characters, with optional pictures, and publish it
 * through a GET request to the SNS host. An embedded AddPictureFragment, driven by
 * AddPicturePresenter, supplies the chosen pictures and their server ids. Pressing send checks the
 * text, joins the ids with "|" and calls sendWeibo, which shows a blocking dialog until the
 * response arrives. A second path runs through the upload callbacks: each onSuccess registers an
 * uploaded file as an attachment, and sendWeiboWithPictures gathers the returned ids, counting
 * down until all have arrived and then publishing. Both paths share mAttachIds,
 * mNeedUploadPictures and progressDialog.
 */
package com.eltelix.edu.parent.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.homework.addpicture.AddPictureFragment;
import com.eltelix.edu.parent.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.parent.homework.addpicture.ImageItem;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.task.BaseFileUploadRunnable;
import com.eltelix.edu.parent.util.ActivityUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendWeiboActivity extends BaseFragmentActivity implements View.OnClickListener, ProgressActionCallbackListener {

    private static final String TAG = SendWeiboActivity.class.getSimpleName();
    private TextView mTvTextCount;
    private EditText mEtWeibo;
    private Context mContext;
    private AddPicturePresenter mPresenter;
    /**
     * Pipe-separated attachment ids for the publish request, reused across sends. checkParams
     * empties it before each rebuild, while sendWeiboWithPictures only appends to it.
     */
    private StringBuilder mAttachIds;
    /**
     * Uploads still awaited. checkParams sets it to the picture count, and each saved attachment
     * takes one off, so the upload path publishes when it reaches zero.
     */
    private int mNeedUploadPictures;
    /**
     * Created anew by each sendWeibo call and closed by dismissDialog once that request finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Account of the signed-in user, read once in initView and sent as the account parameter of
     * both the publish request and the save-attachment request.
     */
    private String mAccount;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_weibo);
        ((TextView) findViewById(R.id.txt_title_name)).setText("发微博");

        mContext = this;

        // 添加Fragment
        AddPictureFragment addPictureFragment =
                (AddPictureFragment) getSupportFragmentManager().findFragmentById(R.id
                        .add_picture_container);
        // After recreation the fragment manager restores the fragment, so findFragmentById returns
        // it and it is not added a second time; the presenter wraps whichever instance results.
        if (addPictureFragment == null) {
            // Create the fragment
            addPictureFragment = new AddPictureFragment();

            Bundle bundle = new Bundle();
            bundle.putInt(AddPictureFragment.TYPE, AddPictureFragment.POSTWEIBO);
            // Arguments are set before the fragment is added, because a fragment's arguments
            // cannot be replaced once it is attached.
            addPictureFragment.setArguments(bundle);

            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), addPictureFragment, R.id.add_picture_container);
        }
        // 初始化 presenter
        mPresenter = new AddPicturePresenter(addPictureFragment);

        initView();
    }

    private void initView() {
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setText("发送");
        btnRight.setOnClickListener(this);
        mEtWeibo = (EditText) findViewById(R.id.etWeibo);
        mTvTextCount = (TextView) findViewById(R.id.tvTextCount);
        mEtWeibo.addTextChangedListener(new WeiboTextWatcher());

        mAccount = EleduApplication.getInstance().getUserBean().getAccount();
    }

    @Override
    protected void onDestroy() {
        mPresenter.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_title_back: {
                finish();
                break;
            }
            case R.id.btn_right: {
                checkParams();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks the input and chooses a path. Blank or whitespace-only text only shows a toast. With
     * pictures, the post is published only when every picture already has a server id; otherwise
     * an uploading toast appears and nothing is sent. With no pictures the text goes out as a
     * plain post.
     */
    private void checkParams() {
        List<ImageItem > pictures = mPresenter.getPictures();

        List<Map<String, String>> idsMap = mPresenter.getPictureIds();

        List<String> ids = new ArrayList<>();
        // A map may hold several ids, and all values are flattened in map order, so ids.size()
        // counts ids rather than maps.
        for (Map<String, String> map : idsMap) {
            ids.addAll(map.values());
        }

        mNeedUploadPictures = pictures.size();

        boolean isHasPicture = !pictures.isEmpty();
        boolean isHasText = mEtWeibo.getText().toString().trim().length() > 0;
        
        if (!isHasText) {
            Toast.makeText(mContext, "请输入文字！", Toast.LENGTH_SHORT).show();        
        } else if (isHasPicture) {
            // Example: 3 pictures with only 2 ids means an upload is still running, so the user
            // sees the uploading toast and must press send again later.
            if (pictures.size() == ids.size()) {
                if (mAttachIds == null) {
                    mAttachIds = new StringBuilder();
                }
                // Emptying the builder discards ids from an earlier attempt, so they are not sent
                // twice.
                mAttachIds.setLength(0);
                for (String id : ids) {
                    mAttachIds.append(id);
                    mAttachIds.append("|");               
                }
                // Drops the trailing separator: ids 11 and 12 give "11|12|", then "11|12". ids
                // cannot be empty here, because its size matches a non-empty picture list.
                mAttachIds.deleteCharAt(mAttachIds.length() - 1);
                sendWeibo(true, mAttachIds.toString());
            } else {
                Toast.makeText(mContext, "图片上传中", Toast.LENGTH_SHORT).show();
            }
        } else {
            sendWeibo(false, "");
        }
    }

    //　上传照片
    private void uploadFile(String filePath) {
        // 上传文件
        File file = new File(filePath);
        BaseFileUploadRunnable fileUploadRunnable = new BaseFileUploadRunnable(file, true, this);
        ThreadPoolManager.getInstance().addSingleAsyncTask(fileUploadRunnable);
    }

    // 发微博
    private void sendWeibo(boolean isHasPicture, String attachId) {
        // The dialog stays until the publish request completes. Back and outside touches cannot
        // close it; only dismissDialog does.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("发布中...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        final StringBuilder url = new StringBuilder(EduURLConstant.SNS_HOST +
                "api/weibo/publish?oauth_token=YOUR_OAUTH_TOKEN" +
                "&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET");

        String content = null;
        try {
            content = URLEncoder.encode(mEtWeibo.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url.append("&account=");
        url.append(mAccount); //添加参数
        url.append("&content=");
        url.append(content);
        url.append("&from=2");
        url.append("&format=json");


       if (isHasPicture) {
            url.append("&type=postimage"); //带图的微博
            url.append("&attach_id=");
            url.append(attachId);
       } else {
            url.append("&type=post");//普通微博
       }

        StringRequest stringRequest = new StringRequest(url.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: response=  " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 1) {
                                dismissDialog();
                                finish();
                            } else {
                                dismissDialog();
                                Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                            Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "" + error.getMessage());
                dismissDialog();
                Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
            }
        });

        // With caching off, a repeated publish always reaches the server instead of being answered
        // from a stored response.
        stringRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands each activity result to every attached fragment, so a result for a request a
        // fragment started reaches it; null slots in the list are skipped.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            if (f != null) f.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Keeps the counter label in step with the text and removes input beyond 140 characters.
     */
    private class WeiboTextWatcher implements TextWatcher {

        private CharSequence temp;//监听前的文本  

        private int editStart;//光标开始位置  
        private int editEnd;//光标结束位置 
        private final int charMaxNum = 140;  


        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Example: 12 characters show "12/140". The label is refreshed on every change, before
            // afterTextChanged checks the limit.
            String countText =  String.format("%1$s/140", charSequence.length());
            mTvTextCount.setText(countText);
        }

        @Override
        public void afterTextChanged(Editable editable) {
           editStart = mEtWeibo.getSelectionStart();
            editEnd = mEtWeibo.getSelectionEnd();

            // Above 140 it deletes the single character before the cursor; with 141 characters and
            // the cursor at the end, the range 140 to 141 goes, leaving 140. Setting the text
            // again runs this watcher once more, which updates the counter.
            if (temp.length() > charMaxNum) {
                Toast.makeText(getApplicationContext(),
                        "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                editable.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mEtWeibo.setText(editable);
                mEtWeibo.setSelection(tempSelection);
            }
        }
    }

    /**
     * Nothing is done when an upload is only saved; attachments are registered in onSuccess.
     */
    @Override
    public void onSaved(final String fileName, final String Md5, final String fileId) {
    }

    /**
     * POSTs the uploaded file's fileId and the account, with an empty JSON body, to the
     * save-attachment endpoint. A reply with code 200 yields data[0].attach_id, which
     * sendWeiboWithPictures counts toward the publish. Other codes are only logged, so the counter
     * stays above zero and this path publishes nothing.
     */
    @Override
    public void onSuccess(final String fileName, final String Md5, final String fileId) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/uploadres/saveattach?account="+mAccount+"&fileId=" + fileId;
        Log.i(TAG, "onSaved: fileName" + fileName + "," + url);
        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                Log.i(TAG, json.toString() );
                try {
                    String msg = "";
                    if (null != json) {
                        msg = json.getString("msg");
                        Log.i(TAG, "onResponse: " + json.toString());

                        if (json.getInt("code") == 200) {
                           JSONArray jsonArray = json.getJSONArray("data");
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            String attachId = jsonObject1.getString("attach_id");
                            sendWeiboWithPictures(attachId);
                        }

                        Log.d(TAG,"-----json.getInt==="+json.getInt("code"));

                    } else {
                        Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();

                        dismissDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "" + error.getMessage());
                dismissDialog();

                Toast.makeText(mContext, "" + error.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }


        });
        // 设置不缓存
        jsonObjectRequest.setShouldCache(false);
        // 添加进请求队列
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Upload failures and progress are ignored here; a failed upload leaves mNeedUploadPictures
     * above zero.
     */
    @Override
    public void onFailure(String errorMsg) {

    }

    @Override
    public void onProgress(double progress) {

    }

    /**
     * Collects one attachment id per finished upload. With two pictures, the first call leaves
     * "11|" and a count of 1; the second makes "11|12|" with a count of 0, trims it to "11|12" and
     * publishes.
     */
    private void sendWeiboWithPictures(String attachId) {
        if (mAttachIds == null) {
            mAttachIds = new StringBuilder();
        }
        mAttachIds.append(attachId);
        mAttachIds.append("|");
        
        mNeedUploadPictures--;
        
        if (mNeedUploadPictures == 0) {
            mAttachIds.deleteCharAt(mAttachIds.length() - 1);
            sendWeibo(true, mAttachIds.toString());
        }
    }

    /**
     * cancel also fires any cancel listener before dismiss closes the window. The isShowing check
     * makes later calls do nothing once the dialog is closed.
     */
    private void dismissDialog() {
        if(progressDialog.isShowing()){
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }
}
