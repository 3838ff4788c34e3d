/*
 * Records camera video into an mp4 file while showing the live preview. Creating the SurfaceView's
 * surface opens the camera and starts preview. record() creates the file, hands the unlocked
 * camera to a MediaRecorder and starts a one-second tick on the main thread. stop(), also run when
 * the surface is destroyed, cancels the tick, then stops and releases the recorder and then the
 * camera. Each release step nulls its field, so repeated stops are harmless. The tick counts
 * seconds, reports them to the progress listener and stops recording at MAX_RECORD_TIME.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;

/**
 * 录像控件: SurfaceView显示摄像头预览, MediaRecorder把视频录到一个新的mp4文件,
 * 每秒回调一次已录秒数, 到最长时间自动停止并通知调用方.
 * 打不开摄像头或录制失败时只提示, 不抛异常.
 */
public class MovieRecorderView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = MovieRecorderView.class.getSimpleName();

    /**
     * 最长录制时间(秒)
     */
    private static final int MAX_RECORD_TIME = 300;

    public interface OnRecordProgressListener {
        void onProgress(int timeCount);
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private int mCameraId;
    /**
     * Selects which facing camera initCamera opens; it also picks the orientation hint in record
     * and whether applyFlash does anything.
     */
    private int mCameraType = 0; // 0 后置, 1 前置
    private boolean mFlashOn = false;
    private MediaRecorder mMediaRecorder;
    /**
     * Replaced by each record call; after a failed start or a failed stop the path is kept but the
     * file has been deleted.
     */
    private File mVecordFile;
    /**
     * Seconds in the current take: record resets it to 0 and only mTick increments it.
     */
    private int mTimeCount;
    private OnRecordProgressListener mOnRecordProgressListener;
    private OnRecordFinishListener mOnRecordFinishListener;
    /**
     * Bound to the main looper, so mTick and the listener callbacks it makes run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 每秒计一次时, 到最长时间停止录制
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimeCount++;
            if (mOnRecordProgressListener != null) {
                mOnRecordProgressListener.onProgress(mTimeCount);
            }
            // With MAX_RECORD_TIME 300, the 300th tick, about 300 seconds after start, stops
            // recording and fires the finish listener; that branch does not repost the runnable.
            if (mTimeCount >= MAX_RECORD_TIME) {
                stop();
                if (mOnRecordFinishListener != null) {
                    mOnRecordFinishListener.onRecordFinish();
                }
            } else {
                // Reposting itself gives one tick per second until stop() removes it.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registering the callback ties the camera to the surface lifecycle: creation opens it,
        // destruction releases it through stop.
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setOnRecordProgressListener(OnRecordProgressListener onRecordProgressListener) {
        mOnRecordProgressListener = onRecordProgressListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /**
     * 打开当前类型的摄像头并开始预览; 已打开时什么也不做
     */
    private void initCamera() {
        // This guard lets surfaceCreated, record and reStartPreview all call initCamera without
        // opening the same camera twice.
        if (mCamera != null) {
            return;
        }
        try {
            int facing = mCameraType == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop ends at the first camera with the wanted facing; mCameraId keeps that index
            // for the CamcorderProfile lookup in record.
            for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCamera = Camera.open(i);
                    mCameraId = i;
                }
            }
            if (mCamera == null) {
                throw new IllegalStateException("no camera facing " + facing);
            }
            // The preview is turned 90 degrees; record writes a matching 90 or 270 orientation
            // hint into the file.
            mCamera.setDisplayOrientation(90);
            // Reapplies the stored flash choice to the newly opened camera, so the torch setting
            // survives a reopen or a camera switch.
            applyFlash();
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Any half-opened camera is released, so mCamera is null after a failure; record
            // relies on that check.
            freeCameraResource();
            Toast.makeText(getContext(), "无法打开摄像头", Toast.LENGTH_SHORT).show();
        }
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            try {
                // A failing stopPreview is only logged, so release still runs and the field is
                // still cleared.
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview failed", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void releaseRecord() {
        if (mMediaRecorder != null) {
            // The recorder is reset before release, and the field is nulled so both stop and the
            // error path in record can call this.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 开始录制到一个新的mp4文件. 失败时提示并删除该文件 (路径仍保留, 文件不存在)
     */
    public void record(OnRecordFinishListener onRecordFinishListener) {
        mOnRecordFinishListener = onRecordFinishListener;
        mTimeCount = 0;
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the internal
            // files dir is used instead.
            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = getContext().getFilesDir();
            }
            dir.mkdirs();
            // createTempFile adds a unique part to the name, so each take gets a new file instead
            // of overwriting the last one.
            mVecordFile = File.createTempFile("recording", ".mp4", dir);
            initCamera();
            // initCamera reports its own failure by toast and leaves mCamera null; throwing here
            // routes that case into the shared cleanup below.
            if (mCamera == null) {
                throw new IllegalStateException("camera not open");
            }
            mMediaRecorder = new MediaRecorder();
            // The camera has to be unlocked before MediaRecorder.setCamera can use it. The
            // recorder calls below follow the order its API requires: sources, then profile, then
            // output file, then prepare and start.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when this camera has one, otherwise the low-quality profile,
            // so cameras without 480p can still record.
            mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId,
                    CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P) ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
            // Players rotate the video by this hint; the front and back sensors need 270 and 90
            // respectively.
            mMediaRecorder.setOrientationHint(mCameraType == 1 ? 270 : 90);
            mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "record failed", e);
            // The tick has not been posted yet, so cleanup only needs to release the recorder and
            // delete the file.
            releaseRecord();
            if (mVecordFile != null) {
                mVecordFile.delete();
            }
            Toast.makeText(getContext(), "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Posted only after a successful start, so a failed record leaves no tick running and
        // mTimeCount at 0.
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * 停止录制并释放摄像头; 可重复调用
     */
    public void stop() {
        // Removing the tick first stops further progress callbacks and prevents an automatic stop
        // after a manual one.
        mHandler.removeCallbacks(mTick);
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 没有录到数据, 文件不可用
                Log.w(TAG, "stop failed", e);
                mVecordFile.delete();
            }
            releaseRecord();
        }
        // The camera is freed even when nothing was recording; preview only returns through
        // surfaceCreated or reStartPreview.
        freeCameraResource();
    }

    /**
     * Reopens the camera and preview after stop(); it does nothing if the camera is still open.
     */
    public void reStartPreview() {
        initCamera();
    }

    public void switchCamera() {
        mCameraType = mCameraType == 0 ? 1 : 0;
        // The open camera is released before the other one is opened.
        freeCameraResource();
        initCamera();
    }

    /**
     * 开关后置摄像头的闪光灯. 按钮选中表示闪光灯关 (调用方初始设为选中)
     */
    public void cameraFlash(ImageButton flashButton) {
        // The choice is kept even with no open camera or with the front camera; applyFlash uses it
        // the next time the back camera opens.
        mFlashOn = !mFlashOn;
        flashButton.setSelected(!mFlashOn);
        applyFlash();
    }

    private void applyFlash() {
        // Flash is set only on the back camera (type 0); with no open camera only the stored
        // choice changes.
        if (mCamera == null || mCameraType != 0) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Torch mode keeps the light on for the whole take; if the camera rejects the mode,
            // setParameters throws and the error is logged.
            parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "no flash", e);
        }
    }

    public int getCameraType() {
        return mCameraType;
    }

    public String getVideoPath() {
        // Null before the first record call; after a failed take the path is still returned even
        // though the file was deleted.
        return mVecordFile == null ? null : mVecordFile.getAbsolutePath();
    }

    public int getTimeCount() {
        return mTimeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }
}
