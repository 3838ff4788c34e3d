/*
 * Records microphone audio to AMR files and builds media players. createMusic starts a
 * MediaRecorder on a new file named by timestamp. saveMusic and cancel both stop and free it
 * through release. getMusic returns the last file path, which stays set after release. getVolume
 * polls the amplitude while recording.
 */
package com.eltelix.edu.parent.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音（MediaRecorder，AMR 文件）与放音
 */
public class AudioEngineer {

    private static final String TAG = "AudioEngineer";

    private MediaRecorder mRecorder;
    private String mMusicPath;

    /**
     * 在 dir 下新建一个 .amr 文件并开始录音
     */
    public void createMusic(String dir) {
        new File(dir).mkdirs();
        // mMusicPath is set before start, so after a failed start getMusic still returns this path
        // even though recording did not begin.
        mMusicPath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mMusicPath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "录音启动失败", e);
            release();
        }
    }

    /**
     * 停止录音，文件留下
     */
    public void saveMusic() {
        release();
    }

    /**
     * 停止录音（文件由调用者删除）
     */
    public void cancel() {
        release();
    }

    private void release() {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop throws RuntimeException when nothing valid was recorded, e.g. when stopped
            // right after start. Catching it lets release still free the recorder and clear the
            // field.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "录音太短或未开始", e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    public String getMusic() {
        return mMusicPath;
    }

    /**
     * 自上次调用以来的最大振幅，0 到 getMaxVolume()
     */
    public int getVolume() {
        return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
    }

    public int getMaxVolume() {
        return 32767;
    }

    /**
     * 已 prepare 的播放器，调用者 start
     */
    public static MediaPlayer createAudioPlayer(File file) throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // On failure the player is released before the rethrow, so the caller gets either a
            // prepared player it must release or an exception.
            player.release();
            throw e;
        }
        return player;
    }
}
