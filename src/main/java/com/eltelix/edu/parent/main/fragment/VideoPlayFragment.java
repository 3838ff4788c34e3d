/*
 * Plays a video stream in a Vitamio VideoView, with a tap-to-toggle control overlay, a seek bar, a
 * full-screen/window switch, a screen lock and a reload overlay. onCreate reads the "mediaSrc" and
 * "url" arguments. onCreateView inflates the layout, wires the listeners and starts playback when
 * a URL is present. While resumed, the fragment is registered on EventBus, so a posted String
 * arrives in onEventMainThread and switches the stream. A private Handler drives a one-second
 * SHOW_PROGRESS loop that refreshes the seek bar and time labels, and a FADE_OUT message that
 * hides the controls. The loop stops when mShowing or mDragging changes. Player callbacks
 * (prepared, info, completion) and user actions share mDuration, isPlayed, mShowing,
 * isFullScreenStatue and isLockFullScreen.
 */
package com.eltelix.edu.parent.main.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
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
import com.eltelix.edu.parent.main.VideoDisplayActivity;
import com.eltelix.edu.parent.main.WeikeVideoDisplayActivity;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.OutlineTextView;
import io.vov.vitamio.widget.VideoView;

/**
 *  视频播放用到的Fragment
 */
public class VideoPlayFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        View.OnClickListener, View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private VideoView mVideoView;
    private View mLoadingView;
    private ImageView duration_icon;
    private RelativeLayout mFullscreen_back_layout;
    private RelativeLayout duration_layout;
    private TextView duration_tv;
    private RelativeLayout player_title_layout;
    private RelativeLayout reload;
    /**
     * Host callback used by the reload overlay. It must be set through setUpdate before that
     * overlay is tapped while a network is connected, because the click handler calls it without a
     * null check.
     */
    private ReloadVedioInterface update;
    private RelativeLayout video_layout;
    /**
     * Current media URL. It starts from the "url" argument and is replaced by every String event
     * received in onEventMainThread, so a reload request always uses the most recent one.
     */
    private String url;
    private ImageView fullscreen_bt;
    private ImageView lock;
    private ImageView video_img_instruction;
    private ImageView videothumb;
    private ImageView mReplay;
    private ImageView sectionList;
    private TextView sectionName;
    private boolean appisVisible=true;
    private final static String TAG = VideoPlayFragment.class.getSimpleName();
    private static int cur_brig = 0;
    long changeDuration = 0;
    long downDuration = 0;
    /**
     * Obtained in initControllerView. The seek listener mutes the music stream at drag start only
     * when instant seeking is on, and unmutes it on every drag release.
     */
    AudioManager audioManager;
    private boolean isClickPaused = false;
    private boolean isFinishPlay = false;
    /**
     * True between doVideoFullOrWindow(true) and doVideoFullOrWindow(false). show() and the lock
     * button read it to decide which panels appear and whether locking is allowed.
     */
    private boolean isFullScreenStatue = false;
    private boolean isHighDisplay = false;
    /**
     * Only the lock button changes this, and only in full screen. Every call to
     * doVideoFullOrWindow resets it to false.
     */
    private boolean isLockFullScreen = false;
    private boolean needResume = false;
    boolean isShowBrightness = false;
    boolean isShowDuration = false;
    boolean isShowVolume = false;
    private float mCurrentPlaySpeed = PLAY_NORMAL;
    /**
     * Message codes for mHandler. FADE_OUT hides the controls; SHOW_PROGRESS refreshes them and
     * reschedules itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int DURATION_PX = 10;
    private static final int VOLUME_PX = 30;
    /**
     * Resolution of the seek bar. Progress p maps to position mDuration * p / 1000 ms; for
     * example, with a 120000 ms video, progress 250 gives 30000 ms.
     */
    private static final int SEEKBAR_MAX = 1000;
    private String mMediaSrc;
    /**
     * Set by startPlayer and cleared by stopPlayer and onCompletion. At the end of buffering,
     * onInfo resumes playback only when this is true, so a user pause survives a rebuffer.
     */
    private boolean isPlayed;
    private String mMediaType;
    private static final float PLAY_NORMAL = 1.0f;
    private static final float PLAY_SPEED_UP = 1.5f;
    private static final float PLAY_SPEED_UP_1P3 = 1.3f;
    private static final float PLAY_SPEED_UP_1P7 = 1.7f;
    int mDownMotionX = 0;
    int mDownMotionY = 0;
    int mFirstMotionX = 0;
    int mFirstMotionY = 0;
    int mLastMotionX = 0;
    int mLastMotionY = 0;
    /**
     * Thumbnail bitmap holder. When it is non-null, startPlayer and onPrepared detach its callback
     * and recycle its bitmap before the thumbnail is hidden.
     */
    BitmapDrawable mbd = null;
    private ImageView focus_img;
    private EventBus eventBus;
    private ImageView more_img;

    /**
     * Registers the host that rebuilds playback when the reload overlay is tapped.
     */
    public void setUpdate(ReloadVedioInterface update) {
        this.update = update;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs a non-null arguments bundle. EventBus registration is deferred to onResume, so URL
        // events cannot arrive before the view exists.
        super.onCreate(savedInstanceState);
        mMediaSrc = getArguments().getString("mediaSrc");
        url = getArguments().getString("url");
        eventBus = EventBus.getDefault();
        Log.i("------mMediaSrc---", mMediaSrc);
    }

    /**
     * 刷新视频播放
     */
    public void onEventMainThread(String url) {
        // EventBus delivers every String posted on the default bus to this method on the main
        // thread while the fragment is registered. The new URL is stored and also pushed to a
        // VideoDisplayActivity host so that both stay in sync.
        this.url = url;
        if (getActivity() instanceof VideoDisplayActivity){
            ((VideoDisplayActivity) getActivity()).setUrl(url);
        }
        Log.i("VideoPlayFragment", "------------------------url=" + url);
        // A fixed default URI is used when the event URL is null or empty. Otherwise the URL is
        // parsed as given.
        Uri uri = Uri.parse("http://media.example/o_19qnj0cn519qljv583fntdsq186.mp4");
        if (url != null && !url.equals("")) {
            uri = Uri.parse(url);
        }
        // Swapping the URI and then calling startPlayer hides the thumbnail, marks the controls as
        // showing and restarts the SHOW_PROGRESS loop for the new stream.
        mVideoView.setVideoURI(uri);
        startPlayer();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all pending messages stops the progress loop and any scheduled fade-out from
        // touching views after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        eventBus.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_play_layout, container, false);
        duration_layout = (RelativeLayout) view.findViewById(R.id.duration_layout);
        video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
        mVideoView = (VideoView) view.findViewById(R.id.videoview);
        mLoadingView = view.findViewById(R.id.video_loading);
        mLoadingView.setVisibility(View.VISIBLE);
        // The prepared listener is attached only when the Vitamio native libraries check succeeds.
        // Without it, onPrepared is never reached through this path.
        if (LibsChecker.checkVitamioLibs(getActivity())) {
            String url = getArguments().getString("url");
            Uri uri = Uri.parse("http://media.example/o_19qnj0cn519qljv583fntdsq186.mp4");
            if (url != null && !url.equals(""))
                uri = Uri.parse(url);
            mVideoView.requestFocus();
            // The anonymous listener forces normal playback speed first, then delegates to this
            // fragment's onPrepared, which records the duration and pauses the player.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setPlaybackSpeed(PLAY_NORMAL);
                    VideoPlayFragment.this.onPrepared(mediaPlayer);
                }
            });
        }
        // The fragment itself receives completion, info and buffering callbacks. These drive the
        // loading view, the rebuffer pause/resume and the end-of-playback reset.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        videothumb = (ImageView) view.findViewById(R.id.videothumb);
        player_title_layout = (RelativeLayout) view.findViewById(R.id.player_title_layout);
        duration_layout = (RelativeLayout) view.findViewById(R.id.duration_layout);
        duration_tv = (TextView) duration_layout.findViewById(R.id.duration_tv);
        duration_icon = (ImageView) duration_layout.findViewById(R.id.duration_icon);
        // Must run after mVideoView is found, because it attaches the touch listener to that view.
        initControllerView(view);
        reload = (RelativeLayout) view.findViewById(R.id.reload_rl);
        // When mobile or wifi is connected, the tap stops the current playback, asks the host to
        // reload the current url and hides the overlay. Offline, the tap only shows a toast and
        // leaves the overlay visible.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnect()){
                    releasePlayer();
                    update.reloadVedio(url);
                    reload.setVisibility(View.GONE);
                    Log.d(TAG,"--------------reload-----------");
                }else {
                    Toast.makeText(getActivity(), getString(R.string.current_no_connect), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Initial playback starts only when the argument URL is non-empty. This check uses the
        // app's own StringUtils; the Vitamio StringUtils imported above only formats times.
        if (!com.eltelix.edu.parent.main.util.StringUtils.isEmpty(url)){
            Log.d(TAG,"----------------uri----------");
            mVideoView.setVideoURI(Uri.parse(url));
            startPlayer();
        }
        return view;
    }

    private RelativeLayout bottom_layout;
    private RelativeLayout top_layout;
    private ImageView mPauseButtonFull;
    private ImageView mPauseButton;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mPlaySpeed;
    private TextView mDisplayType;
    private RelativeLayout mBackLayout;
    private PopupWindow mSectionListPop;
    private PopupWindow mVideoSpeedPop;
    private PopupWindow mVideoDisplayPop;
    private OutlineTextView mInfoView;
    private boolean mShowing;
    private ImageView download_img;
    private TextView courseName;
    private SeekBar mSeekBar;
    /**
     * Auto-hide delay in milliseconds, passed to show() when a seek drag ends.
     */
    private static final int sDefaultTimeout = 5000;// 默认的超时时间
    /**
     * Total length in milliseconds. It is set in onPrepared and refreshed on every setProgress
     * call. The seek listener converts bar progress to a position with it.
     */
    private long mDuration;
    /**
     * True while the user drags the seek bar. setProgress returns 0 without reading the player,
     * and the SHOW_PROGRESS loop does not reschedule, so polling cannot move the thumb under the
     * finger.
     */
    private boolean mDragging;
    /**
     * While false, the seek happens once, on release, instead of on every move, and the stream is
     * not muted at drag start.
     */
    private boolean mInstantSeeking = false;

    private void initControllerView(View v) {
        // Binds the controller views and routes most of their clicks to onClick. The full-screen
        // pause button uses mPauseListener instead, and the seek bar uses mSeekListener.
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        bottom_layout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
        top_layout = (RelativeLayout) v.findViewById(R.id.top_layout);
        mBackLayout = (RelativeLayout) v.findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(this);
        mFullscreen_back_layout = (RelativeLayout) v.findViewById(R.id.fullscreen_back_layout);
        mFullscreen_back_layout.setOnClickListener(this);
        download_img = (ImageView) v.findViewById(R.id.download_img);
        download_img.setOnClickListener(this);
        focus_img = (ImageView) v.findViewById(R.id.focus_img);
        focus_img.setOnClickListener(this);
        more_img = (ImageView) v.findViewById(R.id.more_img);
        more_img.setOnClickListener(this);
        courseName = (TextView) v.findViewById(R.id.course_name);
        lock = (ImageView) v.findViewById(R.id.lock);
        lock.setOnClickListener(this);
        video_img_instruction = (ImageView) v.findViewById(R.id.video_instruction);
        mPauseButton = (ImageView) v.findViewById(R.id.m_mediacontroller_play_pause);
        mPauseButtonFull = (ImageView) v.findViewById(R.id.m_mediacontroller_play_pause_);
        if (mPauseButtonFull != null) {
            mPauseButtonFull.setOnClickListener(mPauseListener);
        }
        fullscreen_bt = (ImageView) v.findViewById(R.id.full_screen);
        fullscreen_bt.setOnClickListener(this);
        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // The maximum must match SEEKBAR_MAX, because every progress-to-position conversion
            // divides by that constant.
            mSeekBar.setMax(SEEKBAR_MAX);
        }
        mCurrentTime = (TextView) v.findViewById(R.id.m_mediacontroller_time_current);
        mTotalTime = (TextView) v.findViewById(R.id.m_mediacontroller_time_total);
        mPlaySpeed = (TextView) v.findViewById(R.id.play_speed);
        mDisplayType = (TextView) v.findViewById(R.id.play_display);
        // A touch on the video toggles the controls. Locking in full screen replaces this listener
        // with null, and unlocking or switching mode puts it back.
        mVideoView.setOnTouchListener(mTouchHideListener);
    }

    private View.OnTouchListener mTouchHideListener = new View.OnTouchListener() {
        // Called for each touch event delivered to the video view. Returning false leaves the
        // event unconsumed, so the view's own handling still runs.
        public boolean onTouch(View v, MotionEvent event) {
            showOrHide();
            return false;
        }
    };

    private void showOrHide() {
        // Each panel is flipped according to its own isShown state, which also depends on its
        // ancestors being visible. The full-screen pause button follows the bottom panel.
        if (null != bottom_layout) {
            if (bottom_layout.isShown()) {
                bottom_layout.setVisibility(View.INVISIBLE);
                mPauseButtonFull.setVisibility(View.INVISIBLE);
            } else {
                bottom_layout.setVisibility(View.VISIBLE);
                mPauseButtonFull.setVisibility(View.VISIBLE);
            }
        }
        if (null != top_layout) {
            if (top_layout.isShown())
                top_layout.setVisibility(View.INVISIBLE);
            else
                top_layout.setVisibility(View.VISIBLE);

        }
        if (null != player_title_layout) {
            if (player_title_layout.isShown()) {
                player_title_layout.setVisibility(View.INVISIBLE);
            } else {
                player_title_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unconditionally reveals the three control panels; used when the screen is unlocked.
     */
    private void mshow() {
        if (null != bottom_layout) {
            bottom_layout.setVisibility(View.VISIBLE);
        }
        if (null != top_layout) {
            top_layout.setVisibility(View.VISIBLE);

        }
        if (null != player_title_layout) {
            player_title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unconditionally hides the three control panels; used when the screen is locked.
     */
    private void mhide() {
        if (null != bottom_layout) {
            bottom_layout.setVisibility(View.INVISIBLE);
        }
        if (null != top_layout) {
            top_layout.setVisibility(View.INVISIBLE);

        }
        if (null != player_title_layout) {
            player_title_layout.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePausePlay() {
        // The chosen icon depends only on whether the video is currently playing.
        if (mPauseButton == null || mVideoView == null) {
            return;
        }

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

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private void doPauseResume() {
        // Pausing shows the large pause button and resuming hides it. Either way the small
        // button's icon is then refreshed.
        if (mVideoView.isPlaying()) {
            mPauseButtonFull.setVisibility(View.VISIBLE);
            stopPlayer();
        } else {
            mPauseButtonFull.setVisibility(View.INVISIBLE);
            startPlayer();
        }
        updatePausePlay();
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up during the drag. Removing SHOW_PROGRESS
            // stops the polling loop until the drag ends.
            mDragging = true;
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking)
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.VISIBLE);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Programmatic changes from setProgress are ignored. For a user move with mDuration
            // 600000 and progress 500, newposition is 300000 ms, and that value is written to both
            // time labels.
            if (!fromuser)
                return;

            long newposition = (mDuration * progress) / SEEKBAR_MAX;
            String time = StringUtils.generateTime(newposition);
            if (mInstantSeeking)
                mVideoView.seekTo(newposition);
            if (mInfoView != null)
                mInfoView.setText(time);
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // The seek is applied once here from the final thumb position. The order matters:
            // show() re-arms the five-second fade, mDragging is cleared, and then polling restarts
            // after one second, so the handler loop can continue.
            if (!mInstantSeeking)
                mVideoView.seekTo((mDuration * bar.getProgress()) / SEEKBAR_MAX);
            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.GONE);
            }
            show(sDefaultTimeout);
            mHandler.removeMessages(SHOW_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };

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
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    public void hide() {
        // Closes the popups, hides the bottom and top panels and the lock, then clears mShowing,
        // which also ends the progress loop. The top-panel path also touches player_title_layout,
        // so that view must exist whenever top_layout does.
        if (mSectionListPop != null && mSectionListPop.isShowing()) {
            mSectionListPop.setFocusable(false);
            mSectionListPop.dismiss();
        }
        if (bottom_layout != null) {
            bottom_layout.setVisibility(View.INVISIBLE);
        }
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
        dismissVideoPop();
        mShowing = false;
    }

    private void dismissVideoPop() {
        // Each popup is dismissed only if it exists and is currently showing.
        if (mVideoDisplayPop != null && mVideoDisplayPop.isShowing()) {
            mVideoDisplayPop.dismiss();
        }
        if (mVideoSpeedPop != null && mVideoSpeedPop.isShowing()) {
            mVideoSpeedPop.dismiss();
        }
    }

    private void hideTopLayoutOnlyVideo() {
        top_layout.setVisibility(View.INVISIBLE);
        player_title_layout.setVisibility(View.INVISIBLE);
    }

    private long setProgress() {
        // Returns the current position in ms, or 0 when there is no view or a drag is in progress.
        // With position 45000 and duration 180000, progress becomes 250. A non-positive duration
        // leaves the thumb unchanged. The buffer percentage (0 to 100) is multiplied by 10 to fit
        // the 0 to 1000 range.
        long position = 0;
        if (mVideoView == null || mDragging) {
            return position;
        }
        position = mVideoView.getCurrentPosition();
        long  duration = mVideoView.getDuration();
        if (mSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = (long) SEEKBAR_MAX * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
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
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller until hide() is called.
     */
    public void show(int timeout) {
        // In locked full screen, both panels are removed and only the lock stays visible. A
        // non-zero timeout replaces any pending FADE_OUT with a new one. The panels are revealed
        // only on the transition from hidden to showing. This method does not restart the
        // SHOW_PROGRESS loop itself.
        if (isFullScreenStatue && isLockFullScreen) {
            if (bottom_layout != null)
                bottom_layout.setVisibility(View.GONE);
            if (top_layout != null)
                top_layout.setVisibility(View.GONE);
            lock.setVisibility(View.VISIBLE);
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
                if (top_layout != null)
                    hideTopLayoutOnlyVideo();
            }
            if (lock != null) {
                lock.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLoadingBeforePlay() {

        // Stops the stream and hides the video, then shows the loading view and the thumbnail and
        // zeroes the time label and the seek bar, ready for a new source.
        if (mVideoView != null) {
            releasePlayer();
            mVideoView.setVisibility(View.INVISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(StringUtils.generateTime(0));
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        if (videothumb != null) {
            videothumb.setVisibility(View.VISIBLE);
        }
        if (mReplay != null) {
            mReplay.setVisibility(View.GONE);
        }
    }

    public void releasePlayer() {
        // Exceptions from stopPlayback are printed and swallowed, so onPause and the reload flow
        // continue even if the player is in a bad state.
        try {
            if (null != mVideoView) {
                mVideoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startPlayer() {
        // mPauseButtonFull must already be bound. The thumbnail is hidden, and its bitmap
        // recycled, only if it is visible. The view is then started, mShowing is set and the
        // SHOW_PROGRESS loop is kicked off. isPlayed is set so a later buffering end resumes
        // playback.
        mPauseButtonFull.setImageResource(R.drawable.play_);
        if (videothumb != null && videothumb.getVisibility() == View.VISIBLE) {
            videothumb.setBackgroundResource(0);
            if (mbd != null) {
                mbd.setCallback(null);
                mbd.getBitmap().recycle();
            }
            videothumb.setVisibility(View.GONE);
        }
        if (mReplay != null && mReplay.getVisibility() == View.VISIBLE) {
            mReplay.setVisibility(View.GONE);
        }
        if (null != fullscreen_bt) {
            fullscreen_bt.setVisibility(View.VISIBLE);
            fullscreen_bt.setOnClickListener(this);
        }
        if (mVideoView != null) {
            mVideoView.start();
        }
        mShowing = true;
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        isPlayed = true;
    }

    public void stopPlayer() {
        // Clearing isPlayed keeps onInfo from restarting playback when a pending rebuffer
        // finishes.
        mPauseButtonFull.setImageResource(R.drawable.pause_);
        if (mVideoView != null) {
            mVideoView.pause();
        }
        isPlayed = false;
    }


    public void doVideoFullOrWindow(boolean fullScreen) {
        // Does nothing once detached from the activity. Every switch clears the lock state and
        // hides the duration panel. Full screen sets the window flag, requests landscape, sizes
        // both the video and its container to the display, and lets a known host activity adjust
        // its own layout.
        if (getActivity() == null) {
            return;
        }
        updatePausePlay();
        isLockFullScreen = false;
        lock.setBackgroundResource(R.drawable.video_player_unlock);
        isFullScreenStatue = fullScreen;
        duration_layout.setVisibility(View.GONE);
        if (fullScreen) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            ViewGroup.LayoutParams localLayoutParams3 = mVideoView.getLayoutParams();
            int[] i = calculateInSampleSize(display.getWidth(), display.getHeight());
            localLayoutParams3.width = display.getWidth();
            localLayoutParams3.height = display.getHeight();

            Log.i("-localLayoutParams3---", localLayoutParams3.width + "--" + localLayoutParams3.height);
            if (null != mVideoView) {
                mVideoView.setLayoutParams(localLayoutParams3);
            }
            if (getActivity() instanceof VideoDisplayActivity){
                ((VideoDisplayActivity) getActivity()).resetBofangLayout(fullScreen, localLayoutParams3);
            }else if (getActivity() instanceof WeikeVideoDisplayActivity) {
                ((WeikeVideoDisplayActivity) getActivity()).resetBofangLayout(fullScreen, localLayoutParams3);
            }
            ViewGroup.LayoutParams localLayoutParams4 = video_layout.getLayoutParams();
            localLayoutParams4.width = display.getWidth();
            localLayoutParams4.height = display.getHeight();
            Log.i("-localLayoutParams4---", localLayoutParams4.width + "--" + localLayoutParams4.height);
            if (null != video_layout) {
                video_layout.setLayoutParams(localLayoutParams4);
            }
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    if (mPauseButton != null) {
                        mPauseButton.setImageResource(R.drawable.fullscreen_pause_normal);
                    }
                }
            }

            if (fullscreen_bt != null) {
                fullscreen_bt.setImageResource(R.drawable.window_to_fullscreen_icon_);
            }

            if (mPlaySpeed != null)
                mPlaySpeed.setVisibility(View.VISIBLE);
            if (mDisplayType != null)
                mDisplayType.setVisibility(View.VISIBLE);
            if (lock != null) {
                lock.setVisibility(View.VISIBLE);
            }
            if (mPauseButton != null) {
                mPauseButton.setImageResource(R.drawable.fullscreen_play_normal);
            }

        } else {

            // Window mode requests portrait and gives the video a 16:9 box at full display width.
            // For example, width 1080 gives height 1080 * 9 / 16 = 607 (integer division). The
            // container copies that size, the speed popup is dropped, and the section popup is
            // closed.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            ViewGroup.LayoutParams localLayoutParams = mVideoView.getLayoutParams();
            localLayoutParams.width = display.getWidth();
            localLayoutParams.height = display.getWidth()*9/16;
            if (null != mVideoView) {
                mVideoView.setLayoutParams(localLayoutParams);
            }
            if (null != mVideoSpeedPop) {
                mVideoSpeedPop.dismiss();
                mVideoSpeedPop = null;
            }
            if (null != video_layout) {
                ViewGroup.LayoutParams localLayoutParams2 = video_layout.getLayoutParams();
                localLayoutParams2.width = localLayoutParams.width;
                localLayoutParams2.height = localLayoutParams.height;
                video_layout.setLayoutParams(localLayoutParams2);
            }
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    if (mPauseButton != null) {
                        mPauseButton.setImageResource(R.drawable.fullscreen_pauser);
                    }
                }

            }

            if (null != fullscreen_bt) {
                fullscreen_bt.setImageResource(R.drawable.window_to_fullscreen_icon_);
            }

            if (null != mSectionListPop && mSectionListPop.isShowing()) {
                mSectionListPop.setFocusable(false);
                mSectionListPop.dismiss();
            }

            if (mPlaySpeed != null)
                mPlaySpeed.setVisibility(View.GONE);
            if (mDisplayType != null)
                mDisplayType.setVisibility(View.GONE);
            if (lock == null) {
                return;
            }
            lock.setVisibility(View.GONE);
            if (mPauseButton != null) {
                mPauseButton.setImageResource(R.drawable.fullscreen_play);
            }
        }

        // Re-attached because locking from the lock button clears the video's touch listener.
        mVideoView.setOnTouchListener(mTouchHideListener);
    }

    /**
     * End-of-playback state: the loading view is hidden, the time label and seek bar are zeroed,
     * and the thumbnail and replay views are shown.
     */
    public void autoPlayLoadingBeforePlay() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(StringUtils.generateTime(0));
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        if (videothumb != null) {
            videothumb.setVisibility(View.VISIBLE);
        }
        if (mReplay != null) {
            mReplay.setVisibility(View.VISIBLE);
        }
    }

    public int getCurrentDuratoin() {
        // Current position in whole seconds, truncated; for example, 65432 ms gives 65. Returns 0
        // when there is no view.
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

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("-onInfo-", "----" + what);
        switch (what) {
            // While buffering, playback is paused and the thumbnail is hidden. When buffering
            // ends, playback restarts unless the user paused it, and the loading view is
            // cleared. Returning true marks every info event as handled.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                videothumb.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (isPlayed)
                    mVideoView.start();
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Implemented by the host to rebuild playback for the given URL when the reload overlay is
     * used.
     */
    public interface ReloadVedioInterface {
        void reloadVedio(String url);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only logs. The seek bar's buffered range is updated in setProgress from
        // getBufferPercentage instead.
        Log.i("-onBufferingUpdate--", "" + percent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Back finishes the host activity, and download shows an
        // informational dialog. The full-screen button toggles mode, and the full-screen back
        // button always returns to window mode. The "more" button posts a command on the default
        // EventBus.
        int id = v.getId();
        Log.i("---onClick----", "" + v.getId());
        switch (id) {
            case R.id.back_layout:
                getActivity().finish();
                break;
            case R.id.download_img:
                new   AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("此视频暂未提供下载！").setNegativeButton("知道了",null).show();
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
                // The lock works only in full screen. Locking removes the video's touch listener
                // and hides all panels, so taps no longer bring back the controls. Unlocking
                // restores both.
                if (isFullScreenStatue) {
                    if (isLockFullScreen) {
                        // 解锁
                        lock.setBackgroundResource(R.drawable.video_player_unlock);
                        mVideoView.setOnTouchListener(mTouchHideListener);
                        isLockFullScreen = false;
                        mshow();
                    } else {
                        // 锁屏
                        lock.setBackgroundResource(R.drawable.video_player_lock);
                        mVideoView.setOnTouchListener(null);
                        isLockFullScreen = true;
                        mhide();
                    }
                }
                break;
            case R.id.more_img:
                eventBus.post(EduURLConstant.COMMANDS.VIDEO_COMMENT);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets to the end state in a fixed order. The controls are zeroed, full screen is left,
        // and the player is rewound to 0 with the default thumbnail background. Both handler loops
        // are then stopped so a late tick cannot redraw progress. The reload overlay appears only
        // when neither mobile nor wifi is connected.
        Log.i("-onCompletion--", "------------------");
        mPauseButtonFull.setImageResource(R.drawable.pause_);
        duration_layout.setVisibility(View.GONE);
        isPlayed = false;
        autoPlayLoadingBeforePlay();
        if (isFullScreenStatue) {
            isFullScreenStatue = false;
            doVideoFullOrWindow(false);
        }
        isFinishPlay = true;
        mVideoView.seekTo(0);
        videothumb.setBackgroundResource(R.drawable.video_player_default_bg);
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
        updatePausePlay();
        if (!isNetworkConnect()){
            reload.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only logs the codes and reports the error as unhandled by returning false.
        Log.i("-onError-", what + "----" + extra);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reveals the video and hides the thumbnail, recycling its bitmap if one is held. The seek
        // bar and mDuration are reset, and the progress loop starts with mShowing set. The player
        // is then paused. The buffer size is 512 * 1024 bytes, and the duration label gets a "/"
        // prefix because it follows the current-time text.
        Log.i("-onPrepared-", "*******************");
        if (mVideoView != null) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        if (videothumb != null) {
            videothumb.setVisibility(View.GONE);
        }
        if (mbd != null) {
            mbd.setCallback(null);
            mbd.getBitmap().recycle();
        }

        if (mSeekBar != null) {
            mSeekBar.setMax(SEEKBAR_MAX);
            mSeekBar.setProgress(0);
        }
        mDuration = mp.getDuration();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mShowing = true;
        mp.pause();
        if (null != mVideoView) {
            mVideoView.setBufferSize(512 * 1024);
        }

        duration_tv.setText("/" + StringUtils.generateTime(mDuration));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public static int[] calculateInSampleSize(int reqWidth, int reqHeight) {
        // Returns the largest 16:9 box that fits the given size, in whole 16- or 9-pixel units.
        // For 1920 x 1200: 120 width units and 133 height units, so the width limits and the
        // result is 1920 x 1080. For 2000 x 1000: 125 and 111, so the result is 1776 x 1000.
        int[] result = new int[2];
        int widthradio = reqWidth / 16;
        int heightradio = reqHeight / 9;
        if (heightradio > widthradio) {
            result[0] = reqWidth;
            result[1] = widthradio * 9;
        } else {
            result[0] = heightradio * 16;
            result[1] = reqHeight;
        }
        return result;
    }


    public boolean isNetworkConnect() {
        // Needs an attached activity. Only the mobile and wifi network types are checked; any
        // other connection type counts as offline.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without a mobile or wifi radio return null for that type
        return (mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected());
    }

    @Override
    public void onPause() {
        // Playback stops and URL events are ignored whenever the fragment is not resumed. onResume
        // registers again, so a new URL only plays while the fragment is in the foreground.
        super.onPause();
        releasePlayer();
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }
}
