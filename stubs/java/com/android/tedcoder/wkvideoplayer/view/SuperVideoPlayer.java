// Stand-in for the tedcoder "wkvideoplayer" SuperVideoPlayer (not served): the platform VideoView under a bar
// of play/pause, full-screen and close buttons, reporting to VideoPlayCallbackImpl.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;

import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    private final VideoView videoView;
    private final LinearLayout bar;
    private final Button playButton;
    private final Button pageButton;
    private VideoPlayCallbackImpl callback;
    private boolean autoHide = true;
    private final Runnable hideBar = new Runnable() {
        @Override
        public void run() {
            bar.setVisibility(GONE);
        }
    };

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0x99000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        playButton = button("暂停");
        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            playButton.setText(videoView.isPlaying() ? "暂停" : "播放");
            showBar();
        });
        pageButton = button("全屏");
        pageButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSwitchPageType();
            }
        });
        button("关闭").setOnClickListener(v -> {
            if (callback != null) {
                callback.onCloseVideo();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            playButton.setText("播放");
            showBar();
            if (callback != null) {
                callback.onPlayFinish();
            }
        });
        setOnClickListener(v -> showBar());
    }

    private Button button(String text) {
        Button b = new Button(getContext());
        b.setText(text);
        bar.addView(b, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    private void showBar() {
        bar.setVisibility(VISIBLE);
        removeCallbacks(hideBar);
        if (autoHide) {
            postDelayed(hideBar, 3000);
        }
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    public void setAutoHideController(boolean autoHide) {
        this.autoHide = autoHide;
        showBar();
    }

    /** Plays format selectFormat of video selectVideo, from seekTime milliseconds. */
    public void loadMultipleVideo(ArrayList<Video> videos, int selectVideo, int selectFormat, int seekTime) {
        String url = videos.get(selectVideo).getVideoUrl().get(selectFormat).getFormatUrl();
        videoView.setVideoURI(Uri.parse(url));
        if (seekTime > 0) {
            videoView.seekTo(seekTime);
        }
        videoView.start();
        playButton.setText("暂停");
        showBar();
    }

    public void close() {
        removeCallbacks(hideBar);
        videoView.stopPlayback();
    }

    public void setPageType(MediaController.PageType pageType) {
        pageButton.setText(pageType == MediaController.PageType.EXPAND ? "退出全屏" : "全屏");
    }
}
