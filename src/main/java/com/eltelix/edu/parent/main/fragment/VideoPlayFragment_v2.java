/*
 * Plays one video lesson in a Vitamio VideoView and drives a custom controller with a seek bar,
 * play/pause buttons, a fullscreen toggle and a lock. On creation it reads the media arguments
 * and, from SharedPreferences, a progress record for this video's id. The view then either plays a
 * finished local copy or clears any stale copy and record and starts a background download to
 * external storage, writing "100.00" when the formatted progress reaches it. A String equal to
 * VIDEO_PATH arriving on the default EventBus starts playback of that file. A main-thread Handler
 * refreshes the seek bar about once per second while the controller is showing and hides the
 * controls on FADE_OUT. A playback error deletes the local copy and downloads again, and the
 * reload view either replays a complete copy or asks the host, through ReloadVedioInterface, to
 * reload the url.
 */
package com.eltelix.edu.parent.main.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.interfaces.BaseProgressListener;
import com.eltelix.edu.parent.main.util.FileUtilities;
import com.eltelix.edu.parent.permissions.PermissionsMgr;
import com.eltelix.edu.parent.task.BaseFileDownloadRunnable;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.OutlineTextView;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is itself the completion, info, buffering and error listener of the VideoView. Its
 * onPrepared is reached through a wrapper that first resets the playback speed, and that wrapper
 * is set only when the Vitamio library check passes.
 */
public class VideoPlayFragment_v2 extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, View.OnClickListener, View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, EasyPermissions.PermissionCallbacks
{

    private static final String TAG = VideoPlayFragment_v2.class.getSimpleName();
    private VideoView mVideoView;
    private View mLoadingView;
    private OutlineTextView mInfoView;
    private ImageView videothumb;//显示缩略图
    private ImageView mPauseButton;//播放和暂停按钮
    private ImageView mPauseButtonFull;//播放和暂停按钮
    private RelativeLayout bottom_layout;//操作条
    private RelativeLayout top_layout;//操作条
    private RelativeLayout player_title_layout;//操作条

    /**
     * Milliseconds the controller stays visible after a seek drag ends, before FADE_OUT hides it.
     */
    private static final int sDefaultTimeout = 5000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * True while the controller counts as visible. A SHOW_PROGRESS tick only schedules the next
     * tick while this is true, and hide() clears it, which ends the refresh loop.
     */
    private boolean mShowing;
    /**
     * Set between the start and the end of a seek-bar drag. While it is true, setProgress leaves
     * the bar alone and returns 0.
     */
    private boolean mDragging;
    private boolean appisVisible = true;
    /**
     * Resolution of the seek bar, which runs from 0 to 1000. Progress is a fraction of the
     * duration scaled by this value, so 30000 ms of a 120000 ms video is 250.
     */
    private static final int SEEKBAR_MAX = 1000;
    /**
     * Total length in milliseconds, set in onPrepared and again on every setProgress call. The
     * seek listener uses it to turn bar progress back into a position.
     */
    private long mDuration;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mDisplayType;//调整分辨率和比例
    private TextView mPlaySpeed;//播放倍速
    private ImageView video_img_instruction;
    private TextView tvProgress;
    private ImageView fullscreen_bt;//横屏竖屏按钮。
    private RelativeLayout mBackLayout; //返回键
    private RelativeLayout mFullscreen_back_layout; //全屏播放时的返回键

    private ImageView download_img;
    private ImageView focus_img;
    private ImageView more_img;
    private ImageView lock;
    private TextView courseName;
    private TextView sectionName;
    private ImageView sectionList;
    private PopupWindow mSectionListPop;
    private PopupWindow mVideoDisplayPop;
    private PopupWindow mVideoSpeedPop;
    private ReloadVedioInterface update;
    private RelativeLayout reload;
    private RelativeLayout video_layout;
    long changeDuration = 0;
    long downDuration = 0;
    private boolean isClickPaused = false;
    private boolean isFinishPlay = false;
    private boolean isFullScreenStatue = false;
    private boolean isHighDisplay = false;
    private boolean isLockFullScreen = false;
    boolean isShowBrightness = false;
    boolean isShowDuration = false;
    boolean isShowVolume = false;
    private static int cur_brig = 0;
    private static final float PLAY_SPEED_UP = 1.5f;
    private static final float PLAY_SPEED_UP_1P7 = 1.7f;
    private static final float PLAY_SPEED_UP_1P3 = 1.3f;
    private static final float PLAY_NORMAL = 1.0f;
    private float mCurrentPlaySpeed = PLAY_NORMAL;
    private static final int DURATION_PX = 10;
    private static final int VOLUME_PX = 30;
    int mDownMotionX = 0;
    int mDownMotionY = 0;
    int mFirstMotionX = 0;
    int mFirstMotionY = 0;
    int mLastMotionX = 0;
    int mLastMotionY = 0;
    BitmapDrawable mbd = null;
    private android.media.AudioManager audioManager;
    private TextView duration_tv;
    private RelativeLayout duration_layout;
    private ImageView duration_icon;
    /**
     * True after startPlayer and false after stopPlayer or completion. When buffering ends,
     * playback resumes only if this is true, so a user pause survives a buffering stall.
     */
    private boolean isPlayed;
    private boolean needResume = false;
    private String mMediaSrc;
    private String mMediaType;
    private String url;
    /**
     * When true, the video seeks on every thumb move and audio is muted for the drag. With its
     * initial false value, a single seek is made when the thumb is released.
     */
    private boolean mInstantSeeking = false;
    /**
     * Stored progress string for this video. "100.00" marks a finished download, and an empty
     * string means no record exists.
     */
    private String cacheVideoProgress;
    /**
     * Preferences file holding one progress entry per video, keyed by the id as a string. A null
     * id gives the key "null" through string concatenation.
     */
    private SharedPreferences sp;
    /**
     * Local file path for this video. It stays null when the id argument is empty, and every cache
     * check tests it for emptiness first.
     */
    private String cacheUrl;
    private String videoId;
    /**
     * Target path of the most recent download started here. It stays null until a download starts,
     * so no EventBus string can match it before then.
     */
    private String VIDEO_PATH;
    private EventBus eventBus;


    /**
     * Each touch on the video flips the visibility of the controller bars. While fullscreen is
     * locked, this listener is replaced by null so touches do nothing.
     */
    private View.OnTouchListener mTouchHideListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            showOrHide();
            return false;
        }
    };

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controller from fading out while the thumb is held.
            mDragging = true;
            // Remove pending progress messages so the progress is not
            // updated while the user drags the thumb.
            show(3600000);


            mHandler.removeMessages(SHOW_PROGRESS);

            // Muting happens only in instant-seek mode, but onStopTrackingTouch unmutes the stream
            // in every case.
            if (mInstantSeeking)
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.VISIBLE);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only drags made by the user move the playback position. The setProgress calls from
            // the Handler also fire this callback with fromuser false.
            if (!fromuser)
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;

            // mDuration is a long, so the product cannot overflow int. For example, progress 250
            // of a 120000 ms video gives 120000 * 250 / 1000 = 30000 ms.
            long newposition = mDuration * progress / SEEKBAR_MAX;
            String time = StringUtils.generateTime(newposition);
            if (mInstantSeeking)
                mVideoView.seekTo(newposition);

            if (mInfoView != null)
                mInfoView.setText(time);
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // In the default non-instant mode, this is the only seek made for the whole drag.
            if (!mInstantSeeking)
                mVideoView.seekTo(mDuration * bar.getProgress() / SEEKBAR_MAX);
            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.GONE);
            }
            show(sDefaultTimeout);

            // Restart the progress updates after dragging.
            mHandler.removeMessages(SHOW_PROGRESS);

            // Unmuting is unconditional, so a stream muted elsewhere is also unmuted here.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            mDragging = false;
            // Progress refresh restarts one second after the drag ends, once mDragging is already
            // false, so the first tick is not skipped.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };
    /**
     * The host must set this before the reload view is clicked while the device is online, because
     * that path calls reloadVedio without a null check.
     */
    public void setUpdate(ReloadVedioInterface update) {
        this.update = update;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // The loop keeps itself going only while the controller shows and no drag is
                    // active. startPlayer and onPrepared send a fresh SHOW_PROGRESS to start it
                    // again.
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines the next tick up with the next whole second of playback.
                        // At position 3400 ms, the next refresh comes 1000 - 400 = 600 ms later.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs an arguments Bundle holding "mediaSrc", "url" and "id".
        // getArguments() is dereferenced without a check.
        mMediaSrc = getArguments().getString("mediaSrc");
        url = getArguments().getString("url");
        // A bad url only shows a toast. Creation continues, and onCreateView then skips starting
        // any download.
        if(com.eltelix.edu.parent.main.util.StringUtils.isEmptyAddNull(url)){
            Toast.makeText(getActivity(), "视频地址有误", Toast.LENGTH_LONG).show();
        }
        videoId = getArguments().getString("id");
        if(!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(videoId)){
            // The cache path is built only for a non-empty id. Otherwise cacheUrl stays null and
            // every cache branch is skipped.
            cacheUrl = Environment.getExternalStorageDirectory()+"/demo_player/video"+videoId+".mp4";
        }
        sp = getActivity().getSharedPreferences("downloaded_video_config",
                Context.MODE_APPEND);
        // This is read once here. The reload handler reads it again, because the download may have
        // finished in the meantime.
        cacheVideoProgress = sp.getString("" + videoId, "");
        eventBus =EventBus.getDefault();
        // Registration is paired with the unregister call in onDestroy, and onEventMainThread is
        // what receives the String events.
        eventBus.register(this);
        if (PermissionsMgr.checkStorage(getActivity(), PermissionsMgr.STORAGE)) {
            Log.i("------mMediaSrc---", mMediaSrc);
        }

    }

    /**
     * This is the EventBus handler for String events and is run on the main thread. Only the
     * finished download of this video (its local path) starts playback; other strings are ignored.
     */
    public void onEventMainThread(String url) {
        Log.i("VideoPlayFragment_v2", "------------------------url=" + url);
        Uri path1 = Uri.parse("http://media.example/sample.mp4");
        // The url parameter must not be null. Only the path of a download started by this fragment
        // matches.
        if (url.equals(VIDEO_PATH)) {
            mVideoView.setVideoURI(Uri.parse(VIDEO_PATH));
            startPlayer();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending Handler messages are dropped before playback stops, so no SHOW_PROGRESS tick
        // queries a stopped player.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        eventBus.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_play_layout, container, false);
        duration_layout = (RelativeLayout) view.findViewById(R.id.duration_layout);
        /*****媒体区域**/
        video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
        mVideoView = (VideoView) view.findViewById(R.id.videoview);
        mLoadingView = view.findViewById(R.id.video_loading);
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        // The loading view stays visible until the buffering-end info or autoPlayLoadingBeforePlay
        // hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        if (LibsChecker.checkVitamioLibs(getActivity())) {
            String url = getArguments().getString("url");
            Uri path1 = Uri.parse("http://media.example/sample.mp4");

            if (!(url == null || url.equals(""))) {
                Uri uri = Uri.parse(url);
            }

            mVideoView.requestFocus();
            // 以正常速度播放
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The speed is reset to normal on every prepare before the fragment's own
                    // onPrepared runs.
                    mediaPlayer.setPlaybackSpeed(PLAY_NORMAL);
                    VideoPlayFragment_v2.this.onPrepared(mediaPlayer);
                }
            });

        }

        /*****媒体区域**/
        mVideoView.setOnCompletionListener(this);
        // These listeners are set even when the library check fails, unlike the prepared listener
        // above.
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnErrorListener(this);
        videothumb = (ImageView) view.findViewById(R.id.videothumb);
        player_title_layout = (RelativeLayout) view.findViewById(R.id.player_title_layout);

        // The same view is looked up again here, and its children are found under it.
        duration_layout = (RelativeLayout) view.findViewById(R.id.duration_layout);
        duration_tv = (TextView) duration_layout.findViewById(R.id.duration_tv);
        duration_icon = (ImageView) duration_layout.findViewById(R.id.duration_icon);
        initControllerView(view);
        reload = (RelativeLayout) view.findViewById(R.id.reload_rl);
        // Reload checks the cache first. A finished local file plays straight away. Otherwise a
        // partial file and its record are cleared, and the host reloads from the network if one is
        // available.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is read again, since a download running in the background may have
                // written "100.00" after creation.
                cacheVideoProgress = sp.getString("" + videoId, "");
                if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) && FileUtilities.exists(getActivity(),cacheUrl)&& cacheVideoProgress.equals("100.00")) {
                    releasePlayer();
                    reload.setVisibility(View.GONE);
                    Uri path = Uri.parse("http://media.example/sample.mp4");
                    Uri uri = Uri.parse(cacheUrl);
                    mVideoView.setVideoURI(uri);
                    startPlayer();
                } else {
                    // A file without a complete record is treated as a partial download. The file
                    // is deleted and its record is removed, so the next download starts fresh.
                    if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) &&  FileUtilities.exists(getActivity(),cacheUrl) &&!cacheVideoProgress.equals("100.00")) {
                        File file = new File(cacheUrl);
                        boolean hasDeleteVideo = false;
                        // Attempts the delete once, so the UI thread is not held when the file
                        // cannot be removed.
                        if (!hasDeleteVideo){
                            // The delete is tried once, and its result is not used further.
                            hasDeleteVideo = file.delete();
                        }
                        if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheVideoProgress)) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.remove("" + videoId);
                            editor.apply();
                        }
                    }
                    // A record whose file is gone is dropped, so a later "100.00" check cannot
                    // point at a missing file.
                    if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) && !FileUtilities.exists(getActivity(),cacheUrl)) {
                        if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheVideoProgress)) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.remove("" + videoId);
                            editor.apply();
                        }
                    }
                    // Offline, the reload view stays visible and only a toast explains why.
                    if (isNetworkConnect()) {
                        releasePlayer();
                        update.reloadVedio(url);
                        reload.setVisibility(View.GONE);
                        Log.d(TAG, "--------------reload-----------");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.current_no_connect), Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
        // The first load uses the same rule as reload: a file at cacheUrl whose record reads
        // exactly "100.00" plays locally, and no download starts.
        if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) && FileUtilities.exists(getActivity(),cacheUrl) && cacheVideoProgress.equals("100.00")) {
            Uri path = Uri.parse("http://media.example/sample.mp4");
            Uri uri = Uri.parse(cacheUrl);
            mVideoView.setVideoURI(uri);
            startPlayer();

        } else {
            // With an empty url, nothing is downloaded and the loading view stays up.
            if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(url)) {


                if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) && FileUtilities.exists(getActivity(),cacheUrl) && !cacheVideoProgress.equals("100.00")) {
                    File file = new File(cacheUrl);
                    boolean hasDeleteVideo = false;
                    if (!hasDeleteVideo){
                        hasDeleteVideo = file.delete();
                    }
                    if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheVideoProgress)) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.remove("" + videoId);
                        editor.apply();
                    }
                }

                if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) && !FileUtilities.exists(getActivity(),cacheUrl)) {
                    if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheVideoProgress)) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.remove("" + videoId);
                        editor.apply();
                    }

                }

                Log.d(TAG, "----------------uri----------");
                // This is the same path as cacheUrl, so the finished download is what later cache
                // checks find.
                VIDEO_PATH = Environment.getExternalStorageDirectory() + "/demo_player/video" + videoId + ".mp4";
                // Progress is reported from the pool thread and posted to the UI thread. The
                // finished file is played once a String equal to VIDEO_PATH arrives on the
                // EventBus.
                ThreadPoolManager.getInstance().addAsyncTask(
                        new BaseFileDownloadRunnable(
                                VIDEO_PATH,
                                url,
                                VIDEO_PATH,
                                new BaseProgressListener() {
                                    @Override
                                    public void onProgress(final double progress) {
                                        // Updates are dropped once the fragment is detached and
                                        // getActivity() returns null.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Two decimal places decide completion. For example,
                                                    // 99.996 formats as "100.00", while 99.994 formats
                                                    // as "99.99" and is not stored.
                                                    DecimalFormat dcmFmt = new DecimalFormat("0.00");
                                                    String progressStr = dcmFmt.format(progress);
                                                    tvProgress.setText(tvProgress.getResources().getString(R.string.app_dialog_loading) + progressStr + "%");
                                                    if (progressStr.equals("100.00")) {
                                                        // Only a complete download is recorded, so a stored
                                                        // value is either absent or "100.00".
                                                        SharedPreferences.Editor editor = sp.edit();
                                                        editor.putString("" + videoId, progressStr);
                                                        editor.apply();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }));
            }
        }
        return view;
    }

    /**
     * This must run after mVideoView is found, because it attaches the touch listener to it. It
     * also sets the seek bar's range to 0..SEEKBAR_MAX.
     */
    private void initControllerView(View rootView) {
        audioManager = (android.media.AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        bottom_layout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        top_layout = (RelativeLayout) rootView.findViewById(R.id.top_layout);

        mBackLayout = (RelativeLayout) rootView.findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(this);
        mFullscreen_back_layout = (RelativeLayout) rootView.findViewById(R.id.fullscreen_back_layout);
        mFullscreen_back_layout.setOnClickListener(this);
        download_img = (ImageView) rootView.findViewById(R.id.download_img);
        download_img.setOnClickListener(this);
        focus_img = (ImageView) rootView.findViewById(R.id.focus_img);
        focus_img.setOnClickListener(this);
        more_img = (ImageView) rootView.findViewById(R.id.more_img);
        more_img.setOnClickListener(this);
        courseName = (TextView) rootView.findViewById(R.id.course_name);

        lock = (ImageView) rootView.findViewById(R.id.lock);
        lock.setOnClickListener(this);
        video_img_instruction = (ImageView) rootView.findViewById(R.id.video_instruction);
        mPauseButton = (ImageView) rootView.findViewById(R.id.m_mediacontroller_play_pause);
        mPauseButtonFull = (ImageView) rootView.findViewById(R.id.m_mediacontroller_play_pause_);
        if (mPauseButtonFull != null) {
            mPauseButtonFull.setOnClickListener(mPauseListener);
        }
        fullscreen_bt = (ImageView) rootView.findViewById(R.id.full_screen);
        fullscreen_bt.setOnClickListener(this);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            mSeekBar.setMax(SEEKBAR_MAX);
        }
        mCurrentTime = (TextView) rootView.findViewById(R.id.m_mediacontroller_time_current);
        mTotalTime = (TextView) rootView.findViewById(R.id.m_mediacontroller_time_total);
        mPlaySpeed = (TextView) rootView.findViewById(R.id.play_speed);
        mDisplayType = (TextView) rootView.findViewById(R.id.play_display);
        mVideoView.setOnTouchListener(mTouchHideListener);
    }

    /**
     * Each bar is flipped on its own isShown() state, which is also false when a parent is hidden.
     * The full-size pause button follows the bottom bar.
     */
    private void showOrHide() {
        if (bottom_layout != null) {
            if (bottom_layout.isShown()) {
                bottom_layout.setVisibility(View.INVISIBLE);
                mPauseButtonFull.setVisibility(View.INVISIBLE);
            } else {
                bottom_layout.setVisibility(View.VISIBLE);
                mPauseButtonFull.setVisibility(View.VISIBLE);
            }
        }
        if (top_layout != null) {
            if (top_layout.isShown()) {
                top_layout.setVisibility(View.INVISIBLE);
            } else {
                top_layout.setVisibility(View.VISIBLE);
            }
        }

        if (player_title_layout != null) {
            if (player_title_layout.isShown()) {
                player_title_layout.setVisibility(View.INVISIBLE);
            } else {
                player_title_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The lock button uses this to restore the bars when it unlocks.
     */
    private void mshow() {
        if (bottom_layout != null) {
            bottom_layout.setVisibility(View.VISIBLE);
        }
        if (top_layout != null) {
            top_layout.setVisibility(View.VISIBLE);
        }

        if (player_title_layout != null) {
            player_title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lock button uses this to clear the bars when it locks; INVISIBLE keeps their layout
     * space.
     */
    private void mhide() {
        if (bottom_layout != null) {
            bottom_layout.setVisibility(View.INVISIBLE);
        }
        if (top_layout != null) {
            top_layout.setVisibility(View.INVISIBLE);
        }

        if (player_title_layout != null) {
            player_title_layout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The drawable depends only on whether the video is playing. Both fullscreen branches pick the
     * same images.
     */
    private void updatePausePlay() {
        if (mPauseButton == null || mVideoView == null)
            return;
        if (mVideoView.isPlaying()) {
            if (isFullScreenStatue) {
                mPauseButton.setImageResource(R.drawable.fullscreen_pauser);
            } else {
                mPauseButton.setImageResource(R.drawable.fullscreen_pauser);
            }
        } else {
            if (isFullScreenStatue) {
                mPauseButton.setImageResource(R.drawable.fullscreen_play);
            } else {
                mPauseButton.setImageResource(R.drawable.fullscreen_play);
            }
        }
    }

    /**
     * The full-size button is shown while paused and hidden while playing. mPauseButtonFull must
     * exist, as it is used without a null check.
     */
    private void doPauseResume() {
        if (mVideoView.isPlaying()) {
            mPauseButtonFull.setVisibility(View.VISIBLE);
            stopPlayer();
        } else {
            mPauseButtonFull.setVisibility(View.INVISIBLE);
            startPlayer();//开始
        }
        updatePausePlay();
    }

    /**
     * FADE_OUT calls this. Clearing mShowing stops the SHOW_PROGRESS loop until playback or
     * preparation restarts it.
     */
    public void hide() {
        if (mSectionListPop != null && mSectionListPop.isShowing()) {
            mSectionListPop.setFocusable(false);
            mSectionListPop.dismiss();
        }
        if (bottom_layout != null)
            bottom_layout.setVisibility(View.INVISIBLE);
        if (top_layout != null) {
            hideTopLayoutOnlyVideo();
        }
        if (mSectionListPop != null) {
            mSectionListPop.setFocusable(false);
            mSectionListPop.dismiss();
        }
        if (lock != null) {
            lock.setVisibility(View.GONE);
        }
        // The display and speed pop-ups close along with the bars.
        dismissVideoPop();
        mShowing = false;
    }

    private void dismissVideoPop() {
        if (mVideoDisplayPop != null && mVideoDisplayPop.isShowing()) {
            mVideoDisplayPop.dismiss();
        }
        if (mVideoSpeedPop != null && mVideoSpeedPop.isShowing()) {
            mVideoSpeedPop.dismiss();
        }

    }

    /**
     * Both views must be non-null. Callers check only top_layout before calling.
     */
    private void hideTopLayoutOnlyVideo() {
        top_layout.setVisibility(View.INVISIBLE);
        player_title_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the current position in milliseconds, which the Handler uses to line up its next
     * tick. It returns 0 without touching the views while a drag is in progress.
     */
    private long setProgress() {
        if (mVideoView == null || mDragging)
            return 0;

        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        if (mSeekBar != null) {
            // The duration guard avoids dividing by zero before the length is known.
            if (duration > 0) {
                // Casting to long keeps 1000 * position from overflowing. For example, 45000 ms of
                // 180000 ms gives 250.
                long pos = (long) SEEKBAR_MAX * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // The buffer percentage (0–100) times 10 fits the 0–1000 scale, so 45% shows as 450.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        mDuration = duration;

        if (mTotalTime != null)
            mTotalTime.setText(StringUtils.generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));

        return position;
    }

    /**
     * A timeout of 0 leaves any pending FADE_OUT as it is. Any other value replaces it with one
     * that fires after that many milliseconds.
     */
    public void show(int timeout) {

        if (isFullScreenStatue) {
            // In locked fullscreen, only the lock button is offered and both bars are removed from
            // the layout.
            if (isLockFullScreen) {
                if (bottom_layout != null) {
                    bottom_layout.setVisibility(View.GONE);
                }
                if (top_layout != null) {
                    top_layout.setVisibility(View.GONE);
                }
                lock.setVisibility(View.VISIBLE);
            }
        }
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
        if (!mShowing) {
            mShowing = true;
            updatePausePlay();
            if (bottom_layout != null) {
                bottom_layout.setVisibility(View.VISIBLE);
            }
            if (isFullScreenStatue) {
                if (top_layout != null) {
                    hideTopLayoutOnlyVideo();
                }
            }
            if (lock != null) {
                lock.setVisibility(View.VISIBLE);
                if (top_layout != null) {
                }
            }
            if (!mShowing) {
                mShowing = true;
                updatePausePlay();
                if (bottom_layout != null) {
                    bottom_layout.setVisibility(View.VISIBLE);
                }
                if (isFullScreenStatue) {
                    player_title_layout.setVisibility(View.INVISIBLE);
                    if (top_layout != null) {
                        hideTopLayoutOnlyVideo();
                    }
                }
                if (lock != null) {
                    lock.setVisibility(View.INVISIBLE);
                    if (top_layout != null) {
                        top_layout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Stops playback and returns the UI to its pre-play look: hidden video, loading view, time
     * 00:00 and the thumbnail.
     */
    public void setLoadingBeforePlay() {
        if (null != mVideoView) {
            releasePlayer();
            mVideoView.setVisibility(View.INVISIBLE);//设置原视频隐藏
        }
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (null != mCurrentTime) {
            mCurrentTime.setText(StringUtils.generateTime(0));
        }
        if (null != mSeekBar)
            mSeekBar.setProgress(0);
        if (null != videothumb)
            videothumb.setVisibility(View.VISIBLE);
        if (null != mReplay) {
            mReplay.setVisibility(View.GONE);
        }
    }

    /**
     * A failure while stopping playback is logged and swallowed, so callers such as onDestroy
     * carry on.
     */
    public void releasePlayer() {
        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动播放
     */
    public void startPlayer() {
        // mPauseButtonFull is used without a null check, so this must not be called before the
        // controller views are bound.
        mPauseButtonFull.setImageResource(R.drawable.play_);
        if (null != videothumb && videothumb.getVisibility() == View.VISIBLE) {
            videothumb.setBackgroundResource(0);
            if (null != mbd) {
                mbd.setCallback(null);
                // The thumbnail bitmap is recycled here and again in onPrepared, and mbd keeps its
                // reference afterwards.
                mbd.getBitmap().recycle();
            }
            videothumb.setVisibility(View.GONE);//  隐藏缩略图片
        }
        if (mReplay != null && mReplay.getVisibility() == View.VISIBLE) {
            mReplay.setVisibility(View.GONE);
        }

        if (null != fullscreen_bt) {
            fullscreen_bt.setVisibility(View.VISIBLE);//设置全屏按钮为显示
            fullscreen_bt.setOnClickListener(this);
        }

        if (null != mVideoView)
            mVideoView.start();//开始

        mShowing = true;//显示控制栏
        // mShowing is set first, so this tick keeps rescheduling itself every second.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        isPlayed = true;
    }

    public void stopPlayer() {
        // Pausing leaves the SHOW_PROGRESS loop running while the controller shows, so the time
        // keeps refreshing.
        mPauseButtonFull.setImageResource(R.drawable.pause_);
        if (null != mVideoView)
            mVideoView.pause();//暂停
        isPlayed = false;
    }

    /**
     * Switching modes always unlocks, sets the window fullscreen flag and orientation, and shows
     * or hides the speed and display controls. It does nothing once the fragment is detached.
     */
    public void doVideoFullOrWindow(boolean fullScreen) {

        if (getActivity() == null)
            return;
        updatePausePlay();
        isLockFullScreen = false;
        lock.setBackgroundResource(R.drawable.video_player_unlock);
        isFullScreenStatue = fullScreen;
        duration_layout.setVisibility(View.GONE);

        if (fullScreen) {

            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mVideoView != null && mVideoView.isPlaying()) {
                if (null != mPauseButton) {
                    mPauseButton
                            .setImageResource(R.drawable.fullscreen_pause_normal);
                }
            }
            if (fullscreen_bt != null) {
                fullscreen_bt.setImageResource(R.drawable.window_to_fullscreen_icon_);
            }

            if (mPlaySpeed != null) {
                mPlaySpeed.setVisibility(View.VISIBLE);
            }

            if (mDisplayType != null) {
                mDisplayType.setVisibility(View.VISIBLE);
            }
            if (lock != null) {
                lock.setVisibility(View.VISIBLE);
            }

            // This runs after the playing-state icon above, so in fullscreen the button ends as
            // fullscreen_play_normal either way.
            if (mPauseButton != null) {
                mPauseButton
                        .setImageResource(R.drawable.fullscreen_play_normal);
            }

        } else {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (mVideoSpeedPop != null) {
                mVideoSpeedPop.dismiss();
                mVideoSpeedPop = null;
            }
            if (mVideoView != null && mVideoView.isPlaying()) {
                if (null != mPauseButton) {
                    mPauseButton
                            .setImageResource(R.drawable.fullscreen_pauser);
                }
            }

            if (fullscreen_bt != null) {
                fullscreen_bt
                        .setImageResource(R.drawable.window_to_fullscreen_icon_);
            }

            if (mSectionListPop != null && mSectionListPop.isShowing()) {
                mSectionListPop.setFocusable(false);
                mSectionListPop.dismiss();
            }

            if (mPlaySpeed != null) {
                mPlaySpeed.setVisibility(View.GONE);
            }

            if (mDisplayType != null) {
                mDisplayType.setVisibility(View.GONE);
            }
            if (lock != null) {
                lock.setVisibility(View.GONE);
            } else {
                // Without a lock view, the portrait path returns here, which also skips restoring
                // the touch listener below.
                return;
            }

            if (mPauseButton != null) {
                mPauseButton
                        .setImageResource(R.drawable.fullscreen_play);
            }

        }
        // The touch listener is set again, undoing the null set by a lock.
        mVideoView.setOnTouchListener(mTouchHideListener);
    }

    /**
     * Sets the end-of-playback look used by onCompletion: loading view hidden, position reset to
     * zero and the thumbnail shown.
     */
    public void autoPlayLoadingBeforePlay() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (null != mCurrentTime) {
            mCurrentTime.setText(StringUtils.generateTime(0));
        }
        if (null != mSeekBar) {
            mSeekBar.setProgress(0);
        }
        if (null != videothumb) {
            videothumb.setVisibility(View.VISIBLE);
        }
        if (null != mReplay) {
            mReplay.setVisibility(View.VISIBLE);
        }
    }

    private ImageView mReplay;

    /**
     * Whole seconds, truncated. For example, 61999 ms gives 61.
     */
    public int getCurrentDuratoin() {
        return mVideoView == null ? 0 : (int) (mVideoView.getCurrentPosition() / 1000);
    }

    public ImageView getFocus_img() {
        return focus_img;
    }

    public boolean getIsClickPaused() {
        return isClickPaused;
    }

    public boolean getIsFullScreen() {
        return isFullScreenStatue;
    }

    public boolean getIsLockFullScreen() {
        return isLockFullScreen;
    }

    /**
     * Buffering start pauses the view without touching isPlayed, so the buffering-end case can
     * tell a stall from a user pause.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("-onInfo-", "----" + what);
        switch (what) {

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                videothumb.setVisibility(View.GONE);
                break;
            // When buffering ends, playback resumes unless the user paused it, and the loading
            // view is hidden.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (isPlayed)
                    mVideoView.start();
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i("-onBufferingUpdate--", "" + percent);
    }

    /**
     * Lock clicks take effect only in fullscreen. The back layout finishes the host activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.i("---onClick----", "" + v.getId());
        switch (id) {
            case R.id.back_layout:
                getActivity().finish();
                break;
            case R.id.download_img:
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage("此视频暂未提供下载！")
                        .setNegativeButton("知道了", null).show();
                break;
            case R.id.full_screen:
                if (isFullScreenStatue) {
                    doVideoFullOrWindow(false);
                } else {
                    doVideoFullOrWindow(true);
                }
                break;
            case R.id.fullscreen_back_layout:
                doVideoFullOrWindow(false);
                break;
            case R.id.lock:
                if (isFullScreenStatue) {
                    if (isLockFullScreen) {
                        lock.setBackgroundResource(R.drawable.video_player_unlock);
                        mVideoView.setOnTouchListener(mTouchHideListener);
                        isLockFullScreen = false;
                        mshow();
                    } else {
                        lock.setBackgroundResource(R.drawable.video_player_lock);
                        mVideoView.setOnTouchListener(null);
                        isLockFullScreen = true;
                        mhide();
                    }
                }
                break;
            case R.id.more_img:
                // The command is posted on the shared default EventBus for other subscribers.
                eventBus.post(EduURLConstant.COMMANDS.VIDEO_COMMENT);
                break;
            default:
                break;
        }
    }


    /**
     * Resets to the start: leaves fullscreen, seeks to 0, stops both Handler messages and shows
     * the reload view only when offline.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("-onCompletion--", "------------------");

        mPauseButtonFull.setImageResource(R.drawable.pause_);
        duration_layout.setVisibility(View.GONE);
        isPlayed = false;
        autoPlayLoadingBeforePlay();

        if (isFullScreenStatue) {
            // The flag is cleared before the call, and doVideoFullOrWindow(false) sets it to false
            // again.
            isFullScreenStatue = false;
            doVideoFullOrWindow(false);
        }

        isFinishPlay = true;
        mVideoView.seekTo(0);
        videothumb.setBackgroundResource(R.drawable.video_player_default_bg);
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
        updatePausePlay();
        if (!isNetworkConnect()) {
            reload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host and set through setUpdate. The reload click calls it with the
     * original url.
     */
    public interface ReloadVedioInterface {
        public void reloadVedio(String url);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("-onError-", what + "----" + extra);
        // On a playback error, any cached file for this video is deleted together with its
        // progress record, and the download is started again into the same path.
        if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(cacheUrl) && FileUtilities.exists(getActivity(),cacheUrl)) {
            File file = new File(cacheUrl);
            boolean hasDeleteVideo = false;
            if (!hasDeleteVideo){
                hasDeleteVideo = file.delete();
            }
            // The record is removed even when the delete fails, so the next check does not treat
            // the file as complete.
            sp.edit().remove("" + videoId).apply();
            // Restarts the same download as the first load, into the same VIDEO_PATH.
            if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(url)) {
                Log.d(TAG, "----------------uri----------");
                VIDEO_PATH = Environment.getExternalStorageDirectory() + "/demo_player/video" + videoId + ".mp4";
                ThreadPoolManager.getInstance().addAsyncTask(
                        new BaseFileDownloadRunnable(
                                VIDEO_PATH,
                                url,
                                VIDEO_PATH,
                                new BaseProgressListener() {
                                    @Override
                                    public void onProgress(final double progress) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DecimalFormat dcmFmt = new DecimalFormat("0.00");
                                                    String progressStr = dcmFmt.format(progress);
                                                    tvProgress.setText(tvProgress.getResources().getString(R.string.app_dialog_loading) + progressStr + "%");
                                                    if (progressStr.equals("100.00")) {
                                                        SharedPreferences.Editor editor = sp.edit();
                                                        editor.putString("" + videoId, progressStr);
                                                        editor.apply();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }));
            }
        }
        // The callback returns true for every error.
        return true;
    }


    /**
     * Prepares the UI and the Handler loop but pauses at once. Playback begins only through
     * startPlayer, or at buffering end when isPlayed is already true.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("-onPrepared-", "*******************");

        if (mVideoView != null) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        if (null != videothumb) {
            videothumb.setVisibility(View.GONE);
        }
        if (null != mbd) {
            mbd.setCallback(null);
            mbd.getBitmap().recycle();
        }
        if (null != mSeekBar) {
            mSeekBar.setMax(SEEKBAR_MAX);
            mSeekBar.setProgress(0);
        }

        mDuration = mp.getDuration();//获取媒体总时长   毫秒

        mHandler.sendEmptyMessage(SHOW_PROGRESS);//发送进度到控制条

        mShowing = true;//设置显示控制栏
        // This pause keeps a prepared video from running on its own, with the controller already
        // marked as showing.
        mp.pause();
        if (mVideoView != null) {
            // The buffer size is 512 * 1024 = 524288 bytes.
            mVideoView.setBufferSize(512*1024);
        }
        // Written with a leading slash, so it reads after the current time in the duration
        // overlay.
        duration_tv.setText("/" + StringUtils.generateTime(mDuration));

    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }


    /**
     * 计算在给定宽高内能容纳的最大 16:9 尺寸
     *
     * @param width
     * @param height
     * @return 宽和高
     */
    public static int[] calculateInSampleSize(int width, int height) {
        int[] result = new int[2];
        // Integer division trims each side to whole 16:9 units. For 1080×1920, the units are 67 by
        // width and 213 by height, so the result is [1080, 603]. For 1920×1080, the units tie at
        // 120 and the result is [1920, 1080].
        int unitByWidth = width / 16;
        int unitByHeight = height / 9;
        if (unitByHeight > unitByWidth) {
            result[0] = width;
            result[1] = unitByWidth * 9;
        } else {
            result[0] = unitByHeight * 16;
            result[1] = height;
        }
        return result;
    }

    /**
     * Only mobile and Wi-Fi connections count, and the fragment must be attached for getActivity()
     * to work.
     */
    public boolean isNetworkConnect() {
        // 获得网络连接服务
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// mobile 3G数据服务
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wifi

        return (mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial is passed to PermissionsMgr with the storage label. A grant does nothing here.
        PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");
    }
}
