// Stand-in for Vitamio's widget.VideoView (not served): a SurfaceView playing through Android's MediaPlayer.
// It prepares as soon as a URI is set (also while hidden), draws once its surface exists, and a start()
// before the player is prepared starts it when prepared.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private android.media.MediaPlayer player;
    private MediaPlayer wrapper;
    private SurfaceHolder surface;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int bufferPercent;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnInfoListener onInfo;
    private MediaPlayer.OnBufferingUpdateListener onBuffering;
    private MediaPlayer.OnErrorListener onError;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        player = new android.media.MediaPlayer();
        wrapper = new MediaPlayer(player);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPrepared != null) {
                onPrepared.onPrepared(wrapper);
            }
            if (startWhenPrepared) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletion != null) {
                onCompletion.onCompletion(wrapper);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(wrapper, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> {
            bufferPercent = percent;
            if (onBuffering != null) {
                onBuffering.onBufferingUpdate(wrapper, percent);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return onError != null && onError.onError(wrapper, what, extra);
        });
        try {
            player.setDataSource(getContext(), uri);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onError != null) {
                onError.onError(wrapper, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
        bufferPercent = 0;
    }

    public void seekTo(long msec) {
        // A seek made before the player is prepared is dropped in this stub, unlike Vitamio's
        // VideoView, which keeps it and seeks once the player is prepared.
        if (prepared) {
            player.seekTo((int) msec);
        }
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    /** The platform player sizes its own buffer, so there is nothing to set. */
    public void setBufferSize(int bufSize) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Losing the surface only detaches the display here, and the player keeps its position and
     * state, while Vitamio's VideoView releases its player when the surface is destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
