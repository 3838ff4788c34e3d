/*
 * Lets a parent view and send feedback on one homework for the selected child, in a mode chosen by
 * the intent's "feedbackType" extra: text, image, audio or video. On start it fetches any saved
 * feedback and fills the text box and the attachment views from it. On send, attachments that
 * already have a resource id are used as they are. Local audio or video files are first uploaded
 * on a background task, and onSuccess then registers each file with the resource service.
 * saveAttachsId stores the returned id on the matching item, and feedback posts the text and ids
 * once mNeedUploadFileCount reaches zero. mPlayToken ties audio playback to the latest tap, so a
 * player prepared for an older tap is released instead of started.
 */
package com.eltelix.edu.parent.homework;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.homework.addpicture.AddPictureFragment;
import com.eltelix.edu.parent.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.parent.homework.addpicture.ImageItem;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordDialog;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordImageView;
import com.eltelix.edu.parent.homework.videorecord.VideoItem;
import com.eltelix.edu.parent.homework.videorecord.VideoRecordActivity;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.ui.QZListView;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.permissions.PermissionsMgr;
import com.eltelix.edu.parent.task.BaseFileUploadRunnable;
import com.eltelix.edu.parent.util.ActivityUtils;
import com.eltelix.edu.parent.util.AudioEngineer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that handles its own clicks and recorder results, the file-upload callbacks (onSuccess,
 * onFailure, onProgress, onSaved) and EasyPermissions grant and deny callbacks.
 */
public class HomeworkFeedbackActivity extends BaseFragmentActivity implements View.OnClickListener, AudioRecordImageView.AudioFinishRecorderListener, ProgressActionCallbackListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = HomeworkFeedbackActivity.class.getSimpleName();
    private String mHomeworkId;
    private String mFeedbackType;
    private Context mContext;
    private AddPicturePresenter mPresenter;
    private QZListView mQzListView;
    private EditText etFeedback;
    private AnimationDrawable ad;
    private MediaPlayer mediaPlayer;
    /**
     * Raised on every play tap and in onDestroy. A player prepared in the background starts only
     * if the value it captured still matches, so only the newest tap plays.
     */
    private int mPlayToken;
    /**
     * Stays null until the first recording or loaded audio arrives. The adapter holds this same
     * list, so deletions made in the adapter also change what checkParams and feedbackAudio see.
     */
    private List<AudioItem> mAudioPaths;
    /**
     * Request code for VideoRecordActivity, checked in onActivityResult.
     */
    private static final int RECORDER_VIDEO = 40;
    private RelativeLayout mRlVideo;
    /**
     * A null value means there is no video. A non-null item with an empty id is a local file that
     * must be uploaded before it can be sent.
     */
    private VideoItem mVideoItem;
    private VideoView mVideoView;
    /**
     * Stays -1 until initView maps the type string. No switch in this class has a case for -1, so
     * footer taps and sends then do nothing beyond the empty-content toast.
     */
    private int feedbackCode = -1;
    /**
     * feedbackId and lastModifyUserId come from the fetched feedback. They go into the posted body
     * only when they are non-null, which ties the post to the existing record.
     */
    private String feedbackId = null;
    private String lastModifyUserId = null;
    private String parentUid;
    private String studentUid;
    /**
     * Number of uploads whose resource ids are still missing. checkParams sets it, and
     * saveAttachsId lowers it once for each matched item. feedbackImage and feedbackAudio post
     * only when it is zero.
     */
    private int mNeedUploadFileCount = 0;
    private ProgressDialog progressDialog;
    private MyAudioItemAdapter mAdapter;
    /**
     * Count of attachments in the fetched feedback, set by addAttachs.
     */
    private int mOldAttaches = 0;
    private String mContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view must be set before findFragmentById and the findViewById calls below
        // can find anything.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getSupportActionBar();
        mContext = this;
        TextView tvTitle = (TextView) findViewById(R.id.txt_title_name);
        tvTitle.setText("作业反馈");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager already holds the picture
        // fragment. Reusing it avoids adding a second copy to the container.
        AddPictureFragment addPictureFragment = (AddPictureFragment) fragmentManager.findFragmentById(R.id.add_picture_container);
        if (addPictureFragment == null) {
            addPictureFragment = new AddPictureFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(AddPictureFragment.TYPE, AddPictureFragment.HOMEWORKFEEDBACK);
            addPictureFragment.setArguments(bundle);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), addPictureFragment, R.id.add_picture_container);
        }
        // The presenter must exist before initView, because fetchFeedback's response calls
        // addAttachs, which uses mPresenter.
        mPresenter = new AddPicturePresenter(addPictureFragment);
        initView();
    }

    private void initView() {
        parentUid = EleduApplication.getInstance().getUserBean().getId();
        try {
            // If no child is selected or the JSON lacks "uid", the exception is logged and
            // studentUid stays null.
            studentUid = EleduApplication.getInstance().getSelectChildrenJsonObject().getString("uid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        mHomeworkId = intent.getStringExtra("homeworkId");
        mFeedbackType = intent.getStringExtra("feedbackType");
        TextView tvFeedbackType = (TextView) findViewById(R.id.tvFeedbackType);
        ImageView ivFeedbackType =(ImageView) findViewById(R.id.ivFeedbackType);
        LinearLayout llFooterBar = (LinearLayout) findViewById(R.id.llFooterBar);
        mQzListView = (QZListView) findViewById(R.id.mListView);
        mVideoView = (VideoView) findViewById(R.id.mVideoView);
        mRlVideo = (RelativeLayout) findViewById(R.id.rlVideo);
        etFeedback = (EditText) findViewById(R.id.etFeedback);
        // Maps the type string to feedbackCode and sets the label and icon. Text mode hides the
        // icon because it has no attachment to add.
        if ("TEXT".equals(mFeedbackType)) {
            feedbackCode = FeedbackCode.TEXT;
            tvFeedbackType.setText("文本");
            ivFeedbackType.setVisibility(View.INVISIBLE);
        } else if ("IMAGE".equals(mFeedbackType)) {
            feedbackCode = FeedbackCode.IMAGE;
            tvFeedbackType.setText("图片");
            ivFeedbackType.setImageResource(R.drawable.ic_camera);
        } else if ("AUDIO".equals(mFeedbackType)) {
            feedbackCode = FeedbackCode.AUDIO;
            tvFeedbackType.setText("语音");
            ivFeedbackType.setImageResource(R.drawable.btn_record);
        } else if ("VIDEO".equals(mFeedbackType)) {
            feedbackCode = FeedbackCode.VIDEO;
            tvFeedbackType.setText("视频");
            ivFeedbackType.setImageResource(R.drawable.ic_video);
        }
        llFooterBar.setOnClickListener(this);
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        ((TextView)findViewById(R.id.btn_right)).setText("发送");
        findViewById(R.id.ivVideoDelete).setOnClickListener(this);
        // Runs last, after every view field is assigned, because its response writes into
        // etFeedback and the attachment views.
        fetchFeedback();
    }

    /**
     * Numeric modes that the switches in this class branch on.
     */
    private static class FeedbackCode {
        private static final int TEXT = 1;
        private static final int IMAGE = 2;
        private static final int AUDIO = 3;
        private static final int VIDEO = 4;
    }

    private void fetchFeedback() {
        // The ids are concatenated into the query as they are, without URL encoding.
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/hwfeedbacksvc/feedback/byparent" +
                "?homeworkId=" + mHomeworkId +
                "&parentUid=" + parentUid +
                "&studentUid=" + studentUid;
        Log.i(TAG, "fetchFeedback: url=" + url);
        // Volley delivers both listeners on the main thread, so the response handler can touch
        // views directly.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: response=  " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only the first data element and its first feedback are read. A
                            // missing key throws JSONException, which is caught, so fields set
                            // before that key keep their new values.
                            if (code == 200) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (jsonArray != null) {
                                    JSONArray feedbackArray = jsonArray.getJSONObject(0).getJSONArray("homeworkFeedbacks");
                                    Log.i(TAG, "onResponse: feedbackArray="+feedbackArray.toString());
                                    JSONObject feedbackObj = feedbackArray.getJSONObject(0);
                                    feedbackId = feedbackObj.getString("id");
                                    lastModifyUserId = feedbackObj.getString("lastModifyUserId");
                                    mContent = feedbackObj.getString("content");
                                    // getString returns the text "null" for a JSON null value, so
                                    // that text is filtered out along with empty content.
                                    if (!TextUtils.isEmpty(mContent)&& !"null".equals(mContent)) {
                                        etFeedback.setText(mContent);
                                    }
                                    JSONArray attachs = feedbackObj.getJSONArray("attachs");
                                    addAttachs(attachs);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Caching is turned off so that each visit loads the feedback as it is now saved.
        stringRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fills the attachment views for the current mode. Text mode matches no case, so its
     * attachments are only counted.
     */
    private void addAttachs(JSONArray attachs) {
        Log.i(TAG, "addAttachs: " + attachs.toString());
        mOldAttaches = attachs.length();
        switch (feedbackCode) {
            // Each picture's path becomes the download URL built from srcFileId, and its id
            // becomes resId. For each picture the presenter also gets a one-entry map from path to
            // id, which checkParams flattens back into an id list.
            case FeedbackCode.IMAGE: {
                findViewById(R.id.add_picture_container).setVisibility(View.VISIBLE);
                List<ImageItem> picturePaths = new ArrayList<>();
                String path;
                for (int i = 0; i < attachs.length(); i++) {
                    try {
                        JSONObject object = attachs.getJSONObject(i);
                        String srcFileId = object.getString("srcFileId");
                        String id = object.getString("resId");
                        ImageItem imageItem = new ImageItem();
                        imageItem.setId(id);
                        path = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + srcFileId;
                        imageItem.setPath(path);
                        picturePaths.add(imageItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mPresenter.addPictures(picturePaths);
                for (int i = 0; i < picturePaths.size(); i++) {
                    ImageItem imageItem = picturePaths.get(i);
                    Map<String, String> map = new HashMap<>();
                    map.put(imageItem.getPath(), imageItem.getId());
                    mPresenter.addPictureIds(map);
                }
                break;
            }
            // Each loaded recording is added with 0 seconds, so its row shows no length. It also
            // carries its resId, so checkParams does not upload it again.
            case FeedbackCode.AUDIO:
                for (int i = 0; i < attachs.length(); i++) {
                    try {
                        JSONObject object = attachs.getJSONObject(i);
                        String resId = object.getString("srcFileId");
                        String id = object.getString("resId");
                        String path = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + resId + "/test";
                        onAddOnLineAudio(0, path, id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Only the first attachment is shown. Because the item keeps its resId, sending it
            // again reuses that id and does not upload.
            case FeedbackCode.VIDEO:
                try {
                    if (attachs.length() > 0) {
                        JSONObject object = attachs.getJSONObject(0);
                        String srcFileName = object.getString("srcFileName");
                        String resId = object.getString("srcFileId");
                        String id = object.getString("resId");
                        String mVideoPath = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + resId + "/test";
                        mVideoItem = new VideoItem(mVideoPath, id, true);
                        MediaController mediaController = new MediaController(this);
                        mVideoView.setVideoPath(mVideoPath);
                        mVideoView.setMediaController(mediaController);
                        mediaController.setMediaPlayer(mVideoView);
                        mVideoView.requestFocus();
                        mVideoView.start();
                        mRlVideo.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llFooterBar:
                navigateTo();
                break;
            // Clearing the item makes the next send treat video as absent, so video mode shows its
            // missing-video toast.
            case R.id.ivVideoDelete:
                mVideoItem = null;
                mRlVideo.setVisibility(View.GONE);
                break;
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                checkParams();
                break;
        }
    }

    /**
     * First checks that any content exists at all, then runs the send path for the current mode.
     * Text mode posts even when only media is present, because isHasContent counts every kind of
     * content.
     */
    private void checkParams() {
        boolean isHasText = etFeedback.getText().toString().trim().length() > 0;
        List<ImageItem> pictures = mPresenter.getPictures();
        List<Map<String, String>> idsMap = mPresenter.getPictureIds();
        List<String> ids = new ArrayList<>();
        // Each picture with a known id adds one map entry. The send goes ahead only when the id
        // count equals the picture count. For example, 3 pictures with 2 ids gives the uploading
        // toast and nothing is sent.
        for (Map<String, String> map : idsMap) {
            ids.addAll(map.values());
        }
        int size = pictures.size();
        boolean isHasPicture = !pictures.isEmpty();
        boolean isHasAudio = mAudioPaths != null && mAudioPaths.size() > 0;
        boolean isHasVideo = mVideoItem != null;
        boolean isHasContent = isHasText || isHasPicture || isHasAudio || isHasVideo;
        if (!isHasContent) {
            Toast.makeText(mContext, "请添加反馈内容", Toast.LENGTH_SHORT).show();
        } else {
            Log.i(TAG, "checkParams: " + mFeedbackType);
            switch (feedbackCode) {
                case FeedbackCode.TEXT:
                    feedbackNoAttaches();
                    break;
                case FeedbackCode.IMAGE:
                    if (isHasPicture) {
                        Log.i(TAG, "checkParams: size=" + size);
                        if (pictures.size() == ids.size()) {
                            feedbackImage(ids, true);
                        } else Toast.makeText(mContext, "图片上传中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "请添加反馈图片", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FeedbackCode.AUDIO:
                    if (isHasAudio) {
                        Log.i(TAG, "checkParams: size=" + mAudioPaths.size());
                        // Recordings without an id are local and still need uploading. Loaded ones
                        // already carry their resource id. Counted afresh at each send, as the video is.
                        mNeedUploadFileCount = 0;
                        for (int i = 0; i < mAudioPaths.size(); i++) {
                            AudioItem uploadAudio = mAudioPaths.get(i);
                            if (TextUtils.isEmpty(uploadAudio.getId())) {
                                uploadFile(uploadAudio.getPath());
                                mNeedUploadFileCount++;
                            }
                        }
                        // If every recording already had an id, the count is 0 and the post goes
                        // out now. For example, with one loaded and two local recordings the count
                        // is 2, so this call does nothing and the second upload's saveAttachsId
                        // sends instead.
                        feedbackAudio(true);
                        Log.i(TAG, "checkParams: mNeedUploadFileCount="+mNeedUploadFileCount);
                    } else {
                        Toast.makeText(mContext, "请添加反馈录音", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FeedbackCode.VIDEO:
                    if (isHasVideo) {
                        // A local video is uploaded, and saveAttachsId posts its id directly. A
                        // loaded video's id is posted at once.
                        if (TextUtils.isEmpty(mVideoItem.getId())) {
                            uploadFile(mVideoItem.getPath());
                            mNeedUploadFileCount = 1;
                        } else {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(mVideoItem.getId());
                            feedback(jsonArray);
                        }
                    } else {
                        Toast.makeText(mContext, "请添加反馈视频", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void feedbackNoAttaches() {
        feedback(new JSONArray());
    }

    /**
     * progressDialog must already have been created by showDialog. Every caller in this class runs
     * after a showDialog call.
     */
    private void dismissDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * The runnable reports back to this activity through onSuccess or onFailure. The dialog is
     * shown before the upload is queued, so the user cannot send twice while it runs.
     */
    private void uploadFile(String filePath) {
        showDialog();
        File file = new File(filePath);
        ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(file, true, this));
    }

    /**
     * Text mode has no attachment screen, so a footer tap does nothing there.
     */
    private void navigateTo() {
        switch (feedbackCode) {
            case FeedbackCode.IMAGE:
                navigateToImageSelect();
                break;
            case FeedbackCode.AUDIO:
                showAudioRecordDialog();
                break;
            case FeedbackCode.VIDEO:
                navigateToVideoRecord();
                break;
        }
    }

    /**
     * If permissions are missing, the check asks for them. EasyPermissions then calls this method
     * again after a grant with this request code, and the recorder opens then.
     */
    @AfterPermissionGranted(PermissionsMgr.CAMERA_AUDIO_STORAGE)
    private void navigateToVideoRecord() {
        if (PermissionsMgr.checkCameraAudioExtra(this, PermissionsMgr.CAMERA_AUDIO_STORAGE)) {
            Intent intent = new Intent(mContext, VideoRecordActivity.class);
            startActivityForResult(intent, RECORDER_VIDEO);
        }
    }

    @AfterPermissionGranted(PermissionsMgr.AUDIO_STORAGE)
    private void showAudioRecordDialog() {
        if (PermissionsMgr.checkAudioExtra(this, PermissionsMgr.AUDIO_STORAGE)) {
            AudioRecordDialog audioRecordDialog = new AudioRecordDialog(this);
            audioRecordDialog.setAudioFinishRecorderListener(this);
            audioRecordDialog.show();
        }
    }

    @AfterPermissionGranted(PermissionsMgr.CAMERA_STORAGE)
    private void navigateToImageSelect() {
        if (PermissionsMgr.checkCameraExtra(this, PermissionsMgr.CAMERA_STORAGE)) {
            findViewById(R.id.add_picture_container).setVisibility(View.VISIBLE);
            // Asks only for the free slots. For example, if the limit were 9 with 4 pictures
            // already chosen, the selector would allow 5 more. Its result reaches the fragment
            // through the forwarding in onActivityResult.
            int count = AddPictureFragment.PICTURE_MAXSIZE - mPresenter.getPictures().size();
            MultiImageSelectorActivity.startSelect(this, AddPictureFragment.SELECT_PICTURE_CODE, count, MultiImageSelectorActivity.MODE_MULTI, true);
        }
    }

    /**
     * Creates the list and adapter on the first recording and reuses them after that. A new
     * recording has no id, so checkParams uploads it. The seconds are cut down to a whole number,
     * so 3.8 shows as 3.
     */
    @Override
    public void onFinished(float seconds, String filePath) {
        if (mAudioPaths == null) {
            mAudioPaths = new ArrayList<>();
            mAdapter = new MyAudioItemAdapter(mAudioPaths);
            mQzListView.setAdapter(mAdapter);
        }
        mAudioPaths.add(new AudioItem(filePath, (int) seconds));
        mAdapter.notifyDataSetChanged();
        mQzListView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter over the same list on every call, so the list view always shows the
     * full list.
     */
    public void onAddOnLineAudio(float seconds, String filePath, String id) {
        if (mAudioPaths == null) {
            mAudioPaths = new ArrayList<>();
        }
        mAdapter = new MyAudioItemAdapter(mAudioPaths);
        mQzListView.setAdapter(mAdapter);
        mAudioPaths.add(new AudioItem(filePath, (int) seconds, true, id));
        mAdapter.notifyDataSetChanged();
        mQzListView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the video recorder's result. The result is then passed to every fragment, because
     * the picture selector was started from the activity and its result arrives here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECORDER_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("filePath");
            Log.i(TAG, "onActivityResult: filePath=" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                MediaController mediaController = new MediaController(this);
                File videoFile = new File(filePath);
                if (videoFile.exists()) {
                    mVideoView.setVideoPath(filePath);
                    mVideoView.setMediaController(mediaController);
                    mediaController.setMediaPlayer(mVideoView);
                    mVideoView.requestFocus();
                    mVideoView.start();
                    // When the path is the same, the existing item and its id are kept. A new path
                    // makes a fresh item with an empty id, so checkParams will upload it.
                    if (mVideoItem == null || !filePath.equals(mVideoItem.getPath())) {
                        mVideoItem = new VideoItem(filePath, "");
                    }
                } else {
                    Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
                }
                mRlVideo.setVisibility(View.VISIBLE);
            }
        }
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            // The fragment list can hold null entries, so those are skipped.
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the whole feedback in one body. attachmentMongoids is the list of resource ids, and id
     * and lastModifyUserId are added only when the feedback was loaded. A code of 200 notifies
     * subscribers and closes the screen. Any other code shows the server's msg.
     */
    private void feedback(JSONArray attachmentMongoids) {
        showDialog();
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/hwfeedbacksvc/feedback";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("homeworkId", mHomeworkId);
            jsonObject.put("feedbackType", mFeedbackType);
            jsonObject.put("receiverUid", parentUid);
            jsonObject.put("childrenUid", studentUid);
            jsonObject.put("feedbackStatus", "FEEDBACKED");
            jsonObject.put("content", etFeedback.getText().toString().trim());
            jsonObject.put("attachmentMongoids", attachmentMongoids);
            if (lastModifyUserId != null) {
                jsonObject.put("lastModifyUserId", lastModifyUserId);
            }
            if (feedbackId != null){
                jsonObject.put("id",feedbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "feedback: jsonObject" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.i(TAG, response.toString());
                try {
                    if (response != null) {
                        String msg = response.getString("msg");
                        Log.i(TAG, "onResponse: " + response.toString());
                        if (response.getInt("code") == 200) {
                            // Subscribers on the default bus get this command so they can refresh
                            // the homework detail after the screen closes.
                            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_HOMEWORK_DETAIL);
                            finish();
                        } else Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Joining with an empty string means Log and Toast always receive a String, even
                // when the error has no message.
                Log.e(TAG, "" + error.getMessage());
                dismissDialog();
                Toast.makeText(mContext, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Makes one dialog and reuses it. It is shown only when hidden, so uploads and the final post
     * that overlap share one non-cancelable dialog.
     */
    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage("上传中...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Called after a file upload finishes. It registers the stored file as a feedback resource and
     * passes the returned resource id to saveAttachsId. For example, "rec.amr" with md5 "ab12"
     * gives the suffix ".amr", the filePathName "ab12.amr" and a filePath equal to today's date as
     * yyyy-MM-dd.
     */
    @Override
    public void onSuccess(final String fileName, String Md5, String fileId) {
        Log.i(TAG, "onSuccess: fileId==" + fileId);
        String url = EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/savefeedbackres";
        Log.i(TAG, "onSuccess: url==" + url);
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String now = sdfYmd.format(new Date());
            int index = fileName.lastIndexOf(".");
            String fileSuffix = fileName.substring(index);
            jsonObject.put("srcFileName", fileName);
            jsonObject.put("srcFileId", fileId);
            jsonObject.put("srcFileMd5", Md5);
            jsonObject.put("createUserId", parentUid);
            jsonObject.put("filePath", now);
            jsonObject.put("fileSuffix", fileSuffix);
            jsonObject.put("filePathName", Md5 + fileSuffix);
            jsonObject.put("resFrom", "phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onSuccess: jsonObject= " + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                try {
                    if (response != null) {
                        String msg = response.getString("msg");
                        Log.i(TAG, "onResponse: " + response.toString());
                        if (response.getInt("code") == 200) {
                            // The first element of data is the new resource id. saveAttachsId
                            // finds the item by the uploaded file's name.
                            JSONArray jsonArray = response.getJSONArray("data");
                            String resId = jsonArray.getString(0);
                            saveAttachsId(fileName, resId);
                        } else {
                            // When the code is not 200, the dialog closes without a toast. The
                            // pending count does not drop, so that send is never posted.
                            dismissDialog();
                        }
                        Log.d(TAG, "-----json.getInt===" + response.getInt("code"));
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
                Toast.makeText(mContext, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * An upload failure leaves the pending count unchanged, so no post goes out until a new send
     * recounts.
     */
    @Override
    public void onFailure(String errorMsg) {
        dismissDialog();
        Toast.makeText(mContext, "上传失败，网络错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * Upload progress is not shown, and the dialog keeps its fixed message.
     */
    @Override
    public void onProgress(double progress) {

    }

    @Override
    public void onSaved(String fileName, String Md5, String fileId) {

    }

    /**
     * Shows the recordings, with delete and play for each one. It shares the caller's list, so
     * changes made here are seen by the activity.
     */
    private class MyAudioItemAdapter extends BaseAdapter {
        private List<AudioItem> audios;

        public MyAudioItemAdapter(List<AudioItem> audios) {
            this.audios = audios;
        }

        @Override
        public int getCount() {
            return audios.size();
        }

        @Override
        public Object getItem(int i) {
            return audios.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.audio_feedback_item, viewGroup, false);
            LinearLayout ll_audio = (LinearLayout) view1.findViewById(R.id.ll_audio);
            ImageView ivAudioDelete = (ImageView) view1.findViewById(R.id.ivAudioDelete);
            final ImageView ivAudio = (ImageView) view1.findViewById(R.id.ivAudio);
            TextView tvAudioTitle = (TextView) view1.findViewById(R.id.tvAudioTitle);
            final AudioItem audioItem = audios.get(i);
            ivAudioDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured when the row was bound.
                    // notifyDataSetChanged rebuilds the rows so that later positions are correct
                    // again.
                    audios.remove(i);
                    notifyDataSetChanged();
                }
            });
            ll_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raising the token voids any prepare still running. The previous animation is
                    // stopped and the previous player released, so only one player plays at a
                    // time.
                    mPlayToken++;
                    if (ad != null) {
                        ad.stop();
                    }
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // A fresh AnimationDrawable for each tap. onCompletion and the error path each
                    // stop the one they were given.
                    ad = (AnimationDrawable) getResources().getDrawable(R.drawable.l_voice);
                    ivAudio.setImageDrawable(ad);
                    ad.start();
                    startPlayAudio(ad, audioItem, ivAudio);
                }
            });
            // Loaded recordings have 0 seconds, so they show the bare label without a length.
            if (audioItem.getSeconds() != 0) {
                tvAudioTitle.setText("语音" + audioItem.getSeconds() + "\"");
            } else {
                tvAudioTitle.setText("语音");
            }
            return view1;
        }

        /**
         * Prepares the player off the main thread, since prepare on a URL blocks on the network.
         * Starting happens back on the main thread, and only while the captured token still equals
         * mPlayToken. A stale player is released there instead.
         */
        private void startPlayAudio(final AnimationDrawable ad, final AudioItem audioItem, final ImageView ivAudio) {
            final int token = mPlayToken;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MediaPlayer player;
                        if (audioItem.isOnLine()) {
                            Log.i(TAG, "onClick: " + audioItem.getPath());
                            player = new MediaPlayer();
                            try {
                                player.reset();
                                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                player.setDataSource(audioItem.getPath());
                                player.prepare();
                            } catch (IOException | RuntimeException e) {
                                player.release();
                                throw e;
                            }
                        } else {
                            player = AudioEngineer.createAudioPlayer(new File(audioItem.getPath()));
                        }
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ad.stop();
                                        ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                                    }
                                });
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer tap or onDestroy has raised the token since this thread
                                // began, so this player is dropped.
                                if (token != mPlayToken) {
                                    player.release();
                                    return;
                                }
                                mediaPlayer = player;
                                mediaPlayer.start();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ad.stop();
                                ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                                // The icon is always reset, but the toast appears only if this was
                                // still the latest tap.
                                if (token == mPlayToken) {
                                    Toast.makeText(mContext, "播放失败，网络错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Stores an uploaded file's resource id on the items that are still without one, matched by
     * file name ignoring case. If two items share a name, both take the id and the count drops
     * twice. Audio then tries to post. Video posts the id directly when it is non-empty.
     */
    private void saveAttachsId(String fileName, String fileId) {
        switch (feedbackCode) {
            case FeedbackCode.TEXT:
                break;
            case FeedbackCode.IMAGE:
                List<ImageItem> imageItems = mPresenter.getPictures();
                for (int i = 0; i < imageItems.size(); i++) {
                    ImageItem imageItem = imageItems.get(i);
                    if (TextUtils.isEmpty(imageItem.getId())) {
                        File file = new File(imageItem.getPath());
                        Log.i(TAG, "saveAttachsId: " + file.getName() + "," + fileName);
                        if (fileName.equalsIgnoreCase(file.getName())) {
                            imageItem.setId(fileId);
                            mNeedUploadFileCount--;
                        }
                    }
                }
                break;
            case FeedbackCode.AUDIO:
                for (int i = 0; i < mAudioPaths.size(); i++) {
                    AudioItem audioItem = mAudioPaths.get(i);
                    if (TextUtils.isEmpty(audioItem.getId())) {
                        File file = new File(audioItem.getPath());
                        Log.i(TAG, "saveAttachsId: " + file.getName() + "," + fileName);
                        if (fileName.equalsIgnoreCase(file.getName())) {
                            audioItem.setId(fileId);
                            mNeedUploadFileCount--;
                        }
                    }
                }
                feedbackAudio(false);
                break;
            case FeedbackCode.VIDEO:
                if (!TextUtils.isEmpty(fileId)) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(fileId);
                    feedback(jsonArray);
                }
                break;
        }
    }

    /**
     * Posts the picture ids in list order, but only when no upload is pending.
     */
    private void feedbackImage(List<String> ids, boolean isCheckContent) {
        if (mNeedUploadFileCount == 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < ids.size(); i++) {
                    jsonArray.put(ids.get(i));
                }
                feedback(jsonArray);
        }
    }

    /**
     * Collects only recordings that already have an id, in list order, and posts them. It does
     * nothing until every upload has reported back.
     */
    private void feedbackAudio(boolean isCheckContent) {
        if (mNeedUploadFileCount == 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mAudioPaths.size(); i++) {
                    AudioItem audioItem = mAudioPaths.get(i);
                    if (!TextUtils.isEmpty(audioItem.getId())) {
                        jsonArray.put(audioItem.getId());
                    }
                }
                Log.i(TAG, "saveAttachsId: jsonArray" + jsonArray.toString());
                feedback(jsonArray);
        }
    }

    /**
     * Stops playback but keeps the player for onDestroy to release. ad is set on the same tap
     * before mediaPlayer, so it is non-null here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            ad.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Raising the token makes any prepare still running release its player instead of starting
        // it after the activity is gone.
        mPlayToken++;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mPresenter.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and rerun the
        // matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * Picks a label for the settings prompt. Storage is checked before audio, and any other set
     * gets the generic label. The settings dialog appears only for permissions the user has denied
     * permanently.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        String permissionsName = "相应";
        if (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsName = "存储";
        } else if (perms.contains(Manifest.permission.RECORD_AUDIO)) {
            permissionsName = "录音";
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again, permissionsName))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null /* click listener */)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }
    }

    /**
     * One recording in the list. The id is null until a local file has been uploaded. isOnLine
     * chooses URL playback over AudioEngineer.
     */
    private class AudioItem {
        private String path;
        private int seconds;
        private boolean isOnLine;
        private String id;

        /**
         * Constructor for a new local recording, with no id, so checkParams uploads it.
         */
        public AudioItem(String path, int seconds) {
            this.path = path;
            this.seconds = seconds;
            this.isOnLine = false;
        }

        public AudioItem(String path, int seconds, boolean isOnLine, String id) {
            this.path = path;
            this.seconds = seconds;
            this.isOnLine = isOnLine;
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public boolean isOnLine() {
            return isOnLine;
        }

        public void setOnLine(boolean onLine) {
            isOnLine = onLine;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
