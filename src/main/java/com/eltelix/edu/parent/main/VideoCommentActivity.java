/*
 * Composes and posts a comment on a course in one of four content kinds (text, image, audio or
 * video), chosen by the "contentType" intent extra. The user picks or records media through
 * onClick and navigateTo, and the result comes back through onActivityResult or onFinished. Each
 * piece of media is uploaded at once by uploadMediaContent, whose successful response supplies
 * mCommentId; for image and video, uploadMediaThumb then sends a thumbnail under that id.
 * checkParams allows posting only once mCommentId is set and some media exists, then builds the
 * JSON body that saveReply posts. The upload progress label also serves as a retry button, and
 * isThumb decides whether a retry resends the thumbnail or the content.
 */
package com.eltelix.edu.parent.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordDialog;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordImageView;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.http.ProgressRequestListener;
import com.eltelix.edu.parent.main.entity.WeVideoEntity;
import com.eltelix.edu.parent.main.ui.QZListView;
import com.eltelix.edu.parent.main.util.FormatTools;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.permissions.PermissionsMgr;
import com.eltelix.edu.parent.util.AudioEngineer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description:播客的评论
 */
public class VideoCommentActivity extends BaseFragmentActivity implements View.OnClickListener, AudioRecordImageView.AudioFinishRecorderListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = VideoCommentActivity.class.getSimpleName();

    /**
     * Request code for the single-image picker. It is started from both the image tap and
     * navigateTo, and matched in onActivityResult.
     */
    public static final int SELECT_PICTURE_CODE = 10;
    /**
     * Request code for WeVideoRecordActivity, whose result is read in onActivityResult to obtain
     * the WeVideoEntity.
     */
    private static final int RECORDER_VIDEO = 40; // 录制视频

    private EditText etComment;
    private ImageView add_picture;
    private String courseId;
    private Context mContext;
    private VideoView mVideoView;
    /**
     * Numeric codes that initView maps from the ContentType strings. The switch statements in
     * navigateTo, checkParams and onClick compare against these codes rather than against the
     * strings.
     */
    private static class ContentTypeCode{
        private static final int TEXT=0;
        private static final int IMAGE =1;
        private static final int AUDIO=2;
        private static final int VIDEO=3;
    }
    /**
     * String values expected in the "contentType" intent extra. checkParams sends the same value
     * to the server unchanged as the "contentType" property.
     */
    public static class ContentType{
        public static final String TEXT="TEXT";
        public static final String IMAGE ="IMAGE";
        public static final String AUDIO="AUDIO";
        public static final String VIDEO="VIDEO";
    }

    /**
     * Stays -1 until initView matches the extra against one of the four ContentType strings.
     */
    private int contentType =-1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        getSupportActionBar();
        mContext = this;


        TextView title = (TextView) findViewById(R.id.txt_title_name);
        title.setText(getResources().getString(R.string.post_comment));

        // R.id.image is the preview that onActivityResult fills with the picked bitmap and that
        // the delete button resets. initView binds add_picture to the same view.
        mImageView = (ImageView) findViewById(R.id.image);

        // The delete button is made visible in onActivityResult after a picture is chosen and
        // hidden again by the img_delete click.
        mBtnImgDelete = findViewById(R.id.img_delete);
        mBtnImgDelete.setOnClickListener(this);
        // initView looks up views from the inflated layout, so it must run after setContentView.
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView(){
        Intent intent = getIntent();
        // courseId is sent later as the "courseId" property of the post. mContentType selects the
        // layout branch below and is also sent as-is.
        courseId= intent.getStringExtra("courseId");
        mContentType = intent.getStringExtra("contentType");

        TextView tvFeedbackType= (TextView) findViewById(R.id.tvFeedbackType);
        ImageView ivFeedbackType= (ImageView) findViewById(R.id.ivFeedbackType);
        LinearLayout llFooterBar= (LinearLayout) findViewById(R.id.llFooterBar);
        mQzListView= (QZListView) findViewById(R.id.mListView);
        mFlVideo = (FrameLayout) findViewById(R.id.flVideo);

        etComment = (EditText) findViewById(R.id.etFeedback);
        // add_picture and mImageView both refer to R.id.image, so tapping the preview reaches
        // onClick's R.id.image case and opens the picker again.
        add_picture = (ImageView) findViewById(R.id.image);



        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mPlayBtnView = findViewById(R.id.play_btn);
        mPlayBtnView.setOnClickListener(this);
        // The callbacks in mVideoPlayCallback handle closing the player and toggling between
        // shrunk and expanded layouts.
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        add_picture.setOnClickListener(this);
        etComment.setHint(getResources().getString(R.string.say_something));

        // Each branch sets the numeric code, the type label and its icon, and chooses which
        // progress TextView becomes mVideoUploadProg. Text and image share image_upload_progress.
        // Only the image branch reveals the picture container, and only the audio branch binds
        // flAudio, which onFinished later shows.
        switch (mContentType){
            case ContentType.TEXT:
                contentType = ContentTypeCode.TEXT;
                tvFeedbackType.setText(getResources().getString(R.string.text));
                ivFeedbackType.setVisibility(View.INVISIBLE);
                mVideoUploadProg= (TextView) findViewById(R.id.image_upload_progress);
                break;
            case ContentType.IMAGE:
                contentType = ContentTypeCode.IMAGE;
                tvFeedbackType.setText(getResources().getString(R.string.image));
                ivFeedbackType.setImageResource(R.drawable.ic_camera);
                findViewById(R.id.add_picture_container).setVisibility(View.VISIBLE);
                mVideoUploadProg= (TextView) findViewById(R.id.image_upload_progress);
                break;
            case ContentType.VIDEO:
                contentType = ContentTypeCode.VIDEO;
                tvFeedbackType.setText(getResources().getString(R.string.video));
                ivFeedbackType.setImageResource(R.drawable.ic_video);
                mVideoUploadProg= (TextView) findViewById(R.id.video_upload_progress);
                break;
            case ContentType.AUDIO:
                contentType = ContentTypeCode.AUDIO;
                tvFeedbackType.setText(getResources().getString(R.string.audio));
                ivFeedbackType.setImageResource(R.drawable.btn_record);
                mVideoUploadProg= (TextView) findViewById(R.id.audio_upload_progress);
                flAudio = (FrameLayout) findViewById(R.id.flAudio);
                break;
        }

        // The progress label is clickable so that, after a failed upload, tapping it runs the
        // retry case in onClick.
        mVideoUploadProg.setOnClickListener(this);
        llFooterBar.setOnClickListener(this);
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        TextView btnRight= (TextView) findViewById(R.id.btn_right);
        btnRight.setText(getResources().getString(R.string.post));
        btnRight.setOnClickListener(this);

        ivVideoDelete= (ImageView) findViewById(R.id.ivVideoDelete);
        ivVideoDelete.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image:
                //调起相册
                if (PermissionsMgr.checkCameraExtra(this, PermissionsMgr.CAMERA_STORAGE)){
                    MultiImageSelectorActivity.startSelect(this, SELECT_PICTURE_CODE, 1,
                            MultiImageSelectorActivity.MODE_SINGLE, true);
                }
                break;
            case R.id.llFooterBar://按评论类型添加内容
                // navigateTo opens the picker, recorder or video capture that matches the content
                // type fixed in initView.
                navigateTo();
                break;
            case R.id.ivVideoDelete://删除视频
                // Clearing the entity makes checkParams see no video, and clearing mThumbByte
                // drops the thumbnail bytes prepared by loadVideo.
                mWeVideoEntity=null;
                mThumbByte=null;
                mFlVideo.setVisibility(View.GONE);
                break;
            case R.id.img_delete:
                // A null mImgPath makes checkParams treat the picture as absent, and the preview
                // goes back to its placeholder drawable.
                mImgPath = null;
                mImageView.setImageResource(R.drawable.add_picture);
                mThumbByte = null;
                mBtnImgDelete.setVisibility(View.GONE);
                break;
            case R.id.play_btn:
                // The play button is hidden while the player is shown. onCloseVideo in
                // mVideoPlayCallback restores it, along with the video delete icon hidden further
                // down.
                mPlayBtnView.setVisibility(View.GONE);
                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                mSuperVideoPlayer.setAutoHideController(false);

                // Wraps the recorded file's local path in one VideoUrl inside one Video, so the
                // list passed to loadMultipleVideo holds a single entry played from index 0.
                Video video = new Video();

                VideoUrl videoUrl1 = new VideoUrl();
                videoUrl1.setFormatUrl(mWeVideoEntity.getPath());

                ArrayList<VideoUrl> arrayList1 = new ArrayList<>();
                arrayList1.add(videoUrl1);

                video.setVideoUrl(arrayList1);

                ArrayList<Video> videoArrayList = new ArrayList<>();
                videoArrayList.add(video);

                mSuperVideoPlayer.loadMultipleVideo(videoArrayList, 0, 0, 0);

                ivVideoDelete.setVisibility(View.GONE);

                break;
            case R.id.image_upload_progress:
            case R.id.audio_upload_progress:
            case R.id.video_upload_progress:
                // The label is disabled first so repeated taps cannot start parallel uploads. The
                // error paths in both upload methods enable it again.
                mVideoUploadProg.setEnabled(false);
                // isThumb is true only after a thumbnail upload failed, so only the thumbnail is
                // resent under the existing mCommentId. Otherwise the content is uploaded again:
                // mImgPath for IMAGE, the first audio item's path for AUDIO, and the video
                // entity's path in every other case. For example, with AUDIO and one recording the
                // path comes from mAudioPaths.get(0).
                if(isThumb){
                    uploadMediaThumb(mThumbByte);
                } else {
                    uploadMediaContent(contentType == ContentTypeCode.IMAGE ? mImgPath
                            : contentType == ContentTypeCode.AUDIO ? mAudioPaths.get(0).getPath() : mWeVideoEntity.getPath());
                }
                break;
            case R.id.txt_title_back:
                // Leaves without posting. Media already uploaded stays on the server.
                finish();
                break;
            case R.id.btn_right://校验参数
                // checkParams validates the input, shows the progress dialog and posts the
                // comment.
                checkParams();

                break;
        }
    }

    /**
     * 检验参数
     */
    private void checkParams(){
        // This text-based value is overwritten just below by the three media flags alone. Typed
        // text by itself therefore does not pass; at least one picture, audio item or video must
        // be present.
        boolean isHasContent= etComment.getText().toString().trim().length()>0 ;

        boolean isHasPicture = !TextUtils.isEmpty(mImgPath);
        // mAudioPaths stays null until the first recording finishes in onFinished, and it can
        // become empty again when the adapter's delete button removes an item.
        boolean isHasAudio = mAudioPaths !=null && mAudioPaths.size() >0;
        boolean isHasVideo = mWeVideoEntity!=null;
        //只要有一项不为空即可
        isHasContent = isHasPicture||isHasAudio||isHasVideo;
        if(!isHasContent){
            Toast.makeText(mContext,getResources().getString(R.string.add_content_hint,getResources().getString(R.string.vedio_comment)),Toast.LENGTH_SHORT).show();
            return;
        }

        // uploadMediaContent clears mCommentId before every upload and sets it only from a
        // successful response. Posting is therefore refused, with an "uploading" toast, until the
        // media is stored on the server.
        if(StringUtils.isEmpty(mCommentId)){
            Toast.makeText(mContext,getResources().getString(R.string.uploading),Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i(TAG, "checkParams: "+mContentType);
        // The dialog is created here if needed and cannot be cancelled. Both saveReply callbacks
        // dismiss it.
        showDialog();

        JsonObject jsonParam = new JsonObject();
        try {
            // "id" ties this post to the media already uploaded, through the commentId the server
            // returned.
            jsonParam.addProperty("id",mCommentId);
            jsonParam.addProperty("courseId",courseId);
            jsonParam.addProperty("playbackId","");
            jsonParam.addProperty("lecturerUid",getIntent().getStringExtra("lecturerUid"));
            jsonParam.addProperty("lecturerName",getIntent().getStringExtra("lecturerName"));

            // The commenter's identity comes from the application singleton. getString on the
            // selected child's JSON can throw JSONException; that exception is caught below and
            // only printed, and the request is still sent with whatever properties were added
            // before it.
            jsonParam.addProperty("commentUid",EleduApplication.getInstance().getUserBean().getId());
            jsonParam.addProperty("commentName",EleduApplication.getInstance().getUserBean().getRealName());
            jsonParam.addProperty("commentClassId",EleduApplication.getInstance().getSelectChildrenJsonObject().getString("class_id"));
            jsonParam.addProperty("commentClassName",EleduApplication.getInstance().getSelectChildrenJsonObject().getString("class_name"));

            jsonParam.addProperty("contentType",mContentType);

            jsonParam.addProperty("textContent",etComment.getText().toString().trim());
            Gson gson = new Gson();

            // mediaSuffix is the file name after its last dot. For "rec_01.amr", lastIndexOf
            // returns 6 and substring(7) gives "amr". A name with no dot gives -1, so substring(0)
            // returns the whole name. TEXT adds no suffix.
            switch (contentType){
                case ContentTypeCode.AUDIO:
                    Log.i(TAG, "checkParams: size="+mAudioPaths.size());
                    if( isHasAudio ){
                        File file = new File(mAudioPaths.get(0).getPath());
                        jsonParam.addProperty("mediaSuffix",file.getName().substring(file.getName().lastIndexOf(".")+1));
                    }
                    break;
                case ContentTypeCode.TEXT:
                    break;
                case ContentTypeCode.IMAGE:
                    if(isHasPicture){
                        File file = new File(mImgPath);
                        jsonParam.addProperty("mediaSuffix",file.getName().substring(file.getName().lastIndexOf(".")+1));
                    }
                    break;
                case ContentTypeCode.VIDEO:
                    if(isHasVideo){
                        File file = new File(mWeVideoEntity.getPath());
                        jsonParam.addProperty("mediaSuffix",file.getName().substring(file.getName().lastIndexOf(".")+1));
                    }
                    break;

            }

            // Device details are added after the switch so that every content type sends them.
            jsonParam.addProperty("deviceType","Android");
            jsonParam.addProperty("deviceName", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = EduURLConstant.RES_HOST+"reslib/api/v2/coursecommentsvc/save";

        // saveReply performs the POST; checkParams returns without waiting for the response.
        saveReply(url,this,jsonParam);

    }

    /**
     * 提交评论
     */
    public void saveReply(String url, final Context context, JsonObject jsonObject){
        // On error the dialog is dismissed and a failure toast is shown, so the user can tap post
        // again. In onNext, "msg" is read before "code" is checked. Code 200 broadcasts
        // VIDEO_COMMENT on EventBus so subscribers can refresh, then closes the activity; any
        // other code shows the server's message and keeps the screen open.
        EduApi.instance().postJsonObjectObservable(url,jsonObject).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissDialog();
                Toast.makeText(context,"提交失败，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                dismissDialog();
                if(jsonObject!=null){
                    String msg = jsonObject.get("msg").getAsString();
                    if(jsonObject.get("code").getAsInt()==200){
                        //返回，刷新界面
                      EventBus.getDefault().post(EduURLConstant.COMMANDS.VIDEO_COMMENT);
                        finish();
                    }else{
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void dismissDialog() {
        // progressDialog is only non-null after showDialog, and saveReply is only reached from
        // checkParams after showDialog has run.
        if(progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }


    /**
     * 依照选择的查看类型而导航
     */
    private void navigateTo(){

        // TEXT needs no extra input, so its branch does nothing. Each media branch first runs the
        // matching PermissionsMgr check and continues only if it returns true.
        switch (contentType){
            case ContentTypeCode.TEXT:
                break;
            case ContentTypeCode.IMAGE:
                //调起相册
                if (PermissionsMgr.checkCameraExtra( this, PermissionsMgr.CAMERA_STORAGE)){
                    MultiImageSelectorActivity.startSelect(this, SELECT_PICTURE_CODE, 1,
                            MultiImageSelectorActivity.MODE_SINGLE, true);
                }
                break;
            case ContentTypeCode.AUDIO:
                //调起录音器
                if (PermissionsMgr.checkAudioExtra(this, PermissionsMgr.AUDIO_STORAGE)) {
                    // The activity registers itself as the recorder listener, so the finished
                    // recording arrives in onFinished.
                    AudioRecordDialog audioRecordDialog = new AudioRecordDialog(this);
                    audioRecordDialog.setAudioFinishRecorderListener(this);
                    audioRecordDialog.show();
                }
                break;
            case ContentTypeCode.VIDEO:
                //调起录像
                if (PermissionsMgr.checkCameraAudioExtra(this,PermissionsMgr.CAMERA_AUDIO_STORAGE)) {
                    Intent intent=new Intent(mContext, WeVideoRecordActivity.class);
                    // "isForResult" is passed to WeVideoRecordActivity. Its result comes back in
                    // onActivityResult under RECORDER_VIDEO.
                    intent.putExtra("isForResult", true);
                    startActivityForResult(intent, RECORDER_VIDEO);
                }
                break;

        }
    }


    /**
     * The adapter and list are created lazily on the first recording. The adapter holds the same
     * list instance, so removals made in the list rows change what checkParams and the retry path
     * see.
     */
    private MyAudioItemAdapter mAdapter;
    private List<AudioItem> mAudioPaths;
    private QZListView mQzListView;

    /**
     * 录音完毕
     * @param seconds
     * @param filePath
     */
    @Override
    public void onFinished(float seconds, final String filePath) {
        // On the first call the list is created and bound to the list view. Later calls reuse the
        // same list and adapter.
        if(mAudioPaths==null){
            mAudioPaths = new ArrayList<>();
            mAdapter = new MyAudioItemAdapter(mAudioPaths);
            mQzListView.setAdapter(mAdapter);

        }

        // The list is cleared before adding, so it holds at most one recording and a new one
        // replaces the previous one. The cast to int drops the fraction: 3.7 seconds is stored as
        // 3.
        mAudioPaths.clear();
        mAudioPaths.add(new AudioItem(filePath,(int)seconds));
        mAdapter.notifyDataSetChanged();
        flAudio.setVisibility(View.VISIBLE);

        // The new recording is uploaded at once. That upload clears mCommentId, so posting waits
        // until it succeeds.
        uploadMediaContent(filePath);
    }

    /**
     * Presents the recordings in mAudioPaths. Each row shows a duration label, a delete icon and a
     * tap area that plays the file.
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
            // A new row is inflated on every call instead of reusing the recycled view. Each
            // listener therefore captures the current position and item.
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.audio_feedback_item,viewGroup,false);
            LinearLayout ll_audio = (LinearLayout) view1.findViewById(R.id.ll_audio);

            ImageView ivAudioDelete = (ImageView) view1.findViewById(R.id.ivAudioDelete);
            final ImageView ivAudio = (ImageView) view1.findViewById(R.id.ivAudio);
            TextView tvAudioTitle = (TextView) view1.findViewById(R.id.tvAudioTitle);

            final AudioItem audioItem = audios.get(i);
            ivAudioDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is removed by the position captured when the row was built. Because
                    // the list is shared with the activity, removing the only recording makes
                    // checkParams report no audio.
                    audios.remove(i);
                    notifyDataSetChanged();
                }
            });
            ll_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation is stored in the activity field ad so that onStop can stop it
                    // if playback is still running.
                    ad = (AnimationDrawable)getResources().getDrawable(R.drawable.l_voice);
                    ivAudio.setImageDrawable(ad);
                    ad.start();

                    startPlayAudio(ad,audioItem,ivAudio);
                }
            });
            // A non-zero duration is appended with a trailing double quote; 12 seconds shows as
            // the audio label followed by 12". Zero shows the bare label.
            if(audioItem.getSeconds() !=0){
                tvAudioTitle.setText(getResources().getString(R.string.audio)+audioItem.getSeconds()+"\"");
            }else{
                tvAudioTitle.setText(getResources().getString(R.string.audio));
            }
            return view1;
        }

        private void startPlayAudio(final AnimationDrawable ad, final AudioItem audioItem, final ImageView ivAudio) {
            // run() is called directly rather than start(), so the body executes on the calling
            // thread, which is the UI thread of the click. This is why the catch block can update
            // views and show a Toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any previous player is released first, so tapping a second item stops
                        // the first.
                        if(mediaPlayer != null){
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // Online items are streamed through a fresh MediaPlayer that is prepared
                        // synchronously. Local files go through AudioEngineer. Items made in
                        // onFinished use the two-argument constructor and are always local.
                        if(audioItem.isOnLine()){
                            Log.i(TAG, "onClick: "+audioItem.getPath());
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.reset();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(audioItem.getPath());
                            mediaPlayer.prepare();
                        }else{
                            mediaPlayer =AudioEngineer.createAudioPlayer(new File(audioItem.getPath()));
                        }

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // The field is cleared only if it still points at this player,
                                // since a later tap may already have replaced it. The icon is then
                                // restored through runOnUiThread.
                                if(VideoCommentActivity.this.mediaPlayer == mediaPlayer){
                                    VideoCommentActivity.this.mediaPlayer = null;
                                }
                                mediaPlayer.release();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ad.stop();
                                        ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                                    }
                                });
                            }
                        });
                        mediaPlayer.start();
                    } catch (IOException e) {
                        // On an IOException the animation is stopped, the static icon restored and
                        // a toast shown.
                        e.printStackTrace();
                        ad.stop();
                        ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                        Toast.makeText(mContext, "播放失败，网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }).run();
        }
    }

    private ImageView mImageView;
    private TextView mVideoUploadProg;
    private AnimationDrawable ad;
    private View mBtnImgDelete;
    private SuperVideoPlayer mSuperVideoPlayer;
    private View mPlayBtnView;

    private FrameLayout mFlVideo;
    private ImageView ivVideoDelete;
    private FrameLayout flAudio;

    /**
     * Set from the picker result in onActivityResult and cleared by the image delete button.
     * checkParams uses it both as the "has picture" test and as the source of the suffix.
     */
    private String mImgPath;
    private WeVideoEntity mWeVideoEntity;
    /**
     * Thumbnail bytes sent by uploadMediaThumb. They hold the 200x200 Glide bitmap for an image
     * and the re-encoded entity thumbnail for a video.
     */
    private byte[] mThumbByte;
    /**
     * 上传的内容是否为缩略图　如果为内容或者视频则为false 否则为true
     */
    private boolean isThumb;
    private String mContent;
    /**
     * Raw "contentType" extra. It drives initView's switch and is posted unchanged.
     */
    private String mContentType;
    /**
     * Id returned by the upload endpoints. It is null while a content upload is running and is
     * sent as "id" in the final post.
     */
    private String mCommentId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RECORDER_VIDEO) {
            // The entity comes from the "WeVideoEntity" serializable extra. When the path is
            // non-empty the video frame is shown, but only an existing file reaches loadVideo and
            // is uploaded; a missing file gets a toast.
            if (resultCode == RESULT_OK&&data!=null) {
                mWeVideoEntity = (WeVideoEntity) data.getSerializableExtra("WeVideoEntity");
                String filePath = mWeVideoEntity.getPath();
                if (!TextUtils.isEmpty(filePath)) {
                    File videoFile = new File(filePath);
                    if (videoFile.exists()) {
                        loadVideo(mWeVideoEntity);
                    } else
                        Toast.makeText(this, getResources().getString(R.string.file_not_exist), Toast.LENGTH_LONG)
                                .show();
                    mFlVideo.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == SELECT_PICTURE_CODE && resultCode == RESULT_OK) {
            List<String> mSelectPath = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used, matching the single-selection mode requested
            // when the picker was opened.
            mImgPath = mSelectPath.get(0);


            // Glide loads two bitmaps by blocking on FutureTarget.get(): a 320x480 preview and a
            // 200x200 thumbnail. The first target is cleared before it is reused, and finally
            // clears whichever target was assigned last. The thumbnail is encoded into mThumbByte
            // before uploadMediaContent starts, because a successful upload sends those bytes for
            // images.
            Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    Bitmap bm=null,bmThumb=null;
                    FutureTarget<Bitmap> target= null;
                    try {
                        target = Glide.with(mContext)
                                .load(mImgPath)
                                .asBitmap()
                                .into(320,480);
                        bm = target.get();
                        Glide.clear(target);
                        target = Glide.with(mContext)
                                .load(mImgPath)
                                .asBitmap()
                                .into(200,200);
                        bmThumb = target.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } finally {
                        Glide.clear(target);
                    }
                    mThumbByte = FormatTools.getInstance().Bitmap2Bytes(bmThumb);
                    uploadMediaContent(mImgPath);
                    subscriber.onNext(bm);
                }
            });

            // The create body runs on Schedulers.io(), and the preview bitmap is delivered to the
            // main thread, where it is set on the preview.
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    });

            // The delete button appears at once, before the background load finishes.
            mBtnImgDelete.setVisibility(View.VISIBLE);
        }

        // super is called after this handling so the base activity still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadVideo(WeVideoEntity mWeVideoEntity){

        // The entity's thumbnail bytes are decoded and shown as the frame's background. They are
        // then re-encoded through FormatTools into mThumbByte, which the upload chain sends for
        // video.
        byte[] bytes = mWeVideoEntity.getThumb();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Drawable drawable = new BitmapDrawable(bitmap);
        mThumbByte = FormatTools.getInstance().Bitmap2Bytes(bitmap);
        mFlVideo.setBackgroundDrawable(drawable);
        mFlVideo.setVisibility(View.VISIBLE);

        String filePath = mWeVideoEntity.getPath().trim();

        // For a non-empty path, any open player is closed and hidden, so the frame shows the
        // thumbnail with its play button.
        if (!"".equals(filePath)) {
            mSuperVideoPlayer.close();
            mSuperVideoPlayer.setVisibility(View.GONE);
        }
        uploadMediaContent(filePath);

    }

    private void uploadMediaContent(String filePath){
        // mCommentId is cleared first so checkParams refuses to post while this upload runs. The
        // URL's commentId parameter is left empty; the id is read from the response.
        mCommentId =null;
        String url = EduURLConstant.RES_HOST+"reslib/api/down/v1/downloadres/coursecomment/upload?type=content&commentId=";
        EduApi.instance().uploadFile(url, filePath, new ProgressRequestListener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength,final boolean done) {
                // The percentage uses long arithmetic: 512000 of 2048000 bytes gives 51200000 /
                // 2048000 = 25. Only values below 100 are posted to the UI, through runOnUiThread;
                // success hides the label instead.
                Log.d("OkHttp", "onRequestProgress: " + (bytesWritten * 100 / contentLength));
                final int p = (int)(bytesWritten * 100 / contentLength);
                    if(p<100)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideoUploadProg.setText("上传："+p+"%");
                                mVideoUploadProg.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure leaves mCommentId null and re-enables the label, so a tap runs the
                // retry case in onClick. isThumb is left unchanged.
                mVideoUploadProg.setText("上传失败，点击请重新上传");
                mVideoUploadProg.setEnabled(true);
            }

            @Override
            public void onNext(JsonObject responseBody) {
                // On "success" the new commentId is stored. IMAGE and VIDEO then chain the
                // thumbnail upload, which uses that id, while AUDIO and TEXT end here.
                boolean isSuccess= responseBody.get("success").getAsBoolean();
                if(isSuccess){
                    mVideoUploadProg.setText("上传：100%");
                    mVideoUploadProg.setVisibility(View.GONE);
                    mCommentId =responseBody.get("commentId").getAsString();
                    if(contentType == ContentTypeCode.IMAGE||contentType==ContentTypeCode.VIDEO)
                        uploadMediaThumb(mThumbByte);
                }else{
                    mVideoUploadProg.setText("上传失败，点击请重新上传");
                    mVideoUploadProg.setEnabled(true);
                }
            }
        });
    }

    private void uploadMediaThumb(byte[] bytes){
        // The current mCommentId is appended so the thumbnail is attached to the comment created
        // by the content upload.
        String url = EduURLConstant.RES_HOST+"reslib/api/down/v1/downloadres/coursecomment/upload?type=thumb&commentId="+ mCommentId;
        EduApi.instance().uploadBytes(url, bytes, new ProgressRequestListener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength,final boolean done) {
                // Same percentage calculation as the content upload, shown with a
                // thumbnail-specific label.
                Log.d("OkHttp", "onRequestProgress: " + (bytesWritten * 100 / contentLength));
                final int p = (int)(bytesWritten * 100 / contentLength);
                if(p<100)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoUploadProg.setText("上传缩略图："+p+"%");
                            mVideoUploadProg.setVisibility(View.VISIBLE);
                        }
                    });
            }
        }).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // isThumb becomes true so the next tap on the label retries only the thumbnail
                // instead of the content.
                isThumb = true;
                mVideoUploadProg.setText("上传缩略图失败，点击请重新上传");
                mVideoUploadProg.setEnabled(true);
            }

            @Override
            public void onNext(JsonObject responseBody) {
                boolean isSuccess= responseBody.get("success").getAsBoolean();
                if(isSuccess){
                    // A successful thumbnail upload clears isThumb and replaces mCommentId with
                    // the id in this response.
                    isThumb = false;
                    mVideoUploadProg.setText("上传缩略图：100%");
                    mVideoUploadProg.setVisibility(View.GONE);
                    mCommentId =responseBody.get("commentId").getAsString();

                }else{
                    isThumb = true;
                    mVideoUploadProg.setText("上传缩略图失败，点击请重新上传");
                    mVideoUploadProg.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
       // Playback and its animation stop when the activity leaves the screen. The player object is
       // kept until onDestroy or the next play releases it.
       if(mediaPlayer !=null && mediaPlayer.isPlaying()){
           mediaPlayer.stop();
           ad.stop();
       }
    }
    /**
     * Shared by the adapter's playback code, onStop and onDestroy, so only one audio clip plays at
     * a time.
     */
    private MediaPlayer mediaPlayer;

    private ProgressDialog progressDialog;
    private void showDialog(){
        // The dialog is created once and reused. Making it non-cancelable keeps the user on the
        // screen until saveReply dismisses it.
        if(progressDialog ==null)
            progressDialog = new ProgressDialog(this);
        if(!progressDialog.isShowing()){//dialog 没被显示
            progressDialog.setMessage(getResources().getString(R.string.uploading));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Player callbacks: closing restores the play button and delete icon and forces portrait.
     * Toggling flips the requested orientation and the player's page type, and the actual resizing
     * happens in onConfigurationChanged.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {


        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            ivVideoDelete.setVisibility(View.VISIBLE);
            resetPageToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {

        }
    };

    /**
     * 始终保持竖屏页面
     */
    private void resetPageToPortrait() {
        // This only acts when landscape was requested, so a portrait page is left unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the window goes fullscreen and the player takes the full width and height
        // in pixels from DensityUtil. In portrait the fullscreen and no-limits flags are cleared,
        // and the player spans the width with a height of 200dp converted to pixels.
        if(mSuperVideoPlayer !=null){

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float widthPx = DensityUtil.getWidthInPx(this);
                float heightPx = DensityUtil.getHeightInPx(this);
                Log.i("-ORIENTATION_LANDSCAPE-", "" + widthPx + heightPx);
                mSuperVideoPlayer.getLayoutParams().height = (int) heightPx;
                mSuperVideoPlayer.getLayoutParams().width = (int) widthPx;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attr);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(this);
                float height = DensityUtil.dip2px(this, 200);
                Log.i("-ORIENTATION_PORTRAIT-", "" + height + width);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions routes the outcome to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials are handed to PermissionsMgr together with the request code and the denied
        // permissions.
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy so its native resources are freed when the
        // activity goes away.
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    /**
     * A recording shown in the audio list. The two-argument constructor marks it local, which is
     * how onFinished creates it; the four-argument form can mark an online item that
     * startPlayAudio streams from its path.
     */
    private class AudioItem{
        private String path;
        private int seconds;
        private boolean isOnLine;
        private String id;

        public AudioItem(String path, int seconds) {
            this.path = path;
            this.seconds = seconds;
            isOnLine =false;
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
