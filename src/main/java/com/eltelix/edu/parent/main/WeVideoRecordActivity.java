/*
 * Records a video through a MovieRecorderView and hands the file to a preview screen. The record
 * button toggles recording. Starting hides the flash and switch-camera buttons through handler
 * message 1; stopping shows them with message 2 and opens PreviewVideoActivity with the recorded
 * path. That preview either replaces this screen or, when the screen was launched with
 * isForResult, returns its result to be passed back to this screen's caller. The isFinish flag
 * decides whether finishActivity stops the recorder: onSaveInstanceState clears it after stopping,
 * and onResume sets it again. An upload routine with a progress listener, a JPEG size reducer and
 * an HMAC-SHA1 helper sit alongside.
 */
package com.eltelix.edu.parent.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.ui.MovieRecorderView;
import com.eltelix.edu.parent.task.BaseFileUploadRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WeVideoRecordActivity extends BaseFragmentActivity implements View.OnClickListener, MovieRecorderView.OnRecordProgressListener {
    private static final String TAG = WeVideoRecordActivity.class.getSimpleName();
    private RelativeLayout mTitleBarRecorder;
    private ImageButton mBtnRecorderBack;
    private ImageButton mBtnRecorderFlash;
    private ImageButton mBtnRecorderSwitchCamera;
    private RelativeLayout mLayoutRecorderSurface;
    private MovieRecorderView mMovieRecorderView;

    private RelativeLayout mBottomRecorder;
    private TextView mTvTotalTime;
    private RelativeLayout mBottomRecorderButtons;
    private ImageButton mBtnRecorderRollback;
    private ImageButton mBtnRecorderRecord;
    private ImageButton mBtnRecorderFinish;

    private DisplayMetrics displayMetrics;

    /**
     * Compared with mRecorderView.getTimeCount() when a press-and-hold recording ends; only a
     * count above 60 keeps the file.
     */
    public static final int MIN_RECORD_TIME = 60;
    /**
     * 60 * 60 * 2 gives 7200.
     */
    public static final int MAX_RECORD_TIME = 60 * 60 * 2;

    /**
     * True while the screen is resumed. It is false from onSaveInstanceState until the next
     * onResume, so finishActivity does not stop the recorder a second time in that span.
     */
    private boolean isFinish = true;

    /**
     * Looked up from the same movieRecorderView id as mMovieRecorderView, so both fields point to
     * one view.
     */
    private MovieRecorderView mRecorderView;

    private boolean isUploadFinish = false; // 是否上传结束
    private String videoFileName = ""; // 视频文件名
    private String scaleImageName = ""; // 缩放图片名
    /**
     * While true, onClick ignores every button; onFailure resets it to false.
     */
    private boolean isUploading = false; // 正在上传
    private boolean isRecording = false;
    private TextView recorder_tv;

    /**
     * Must run after setContentView, since every view comes from that layout by id. It also
     * registers this activity as the click listener and the recording-progress listener.
     */
    private void assignViews() {
        mTitleBarRecorder = (RelativeLayout) findViewById(R.id.title_bar_recorder);
        mBtnRecorderBack = (ImageButton) findViewById(R.id.btn_recorder_back);
        mBtnRecorderFlash = (ImageButton) findViewById(R.id.btn_recorder_flash);
        mBtnRecorderSwitchCamera = (ImageButton) findViewById(R.id.btn_recorder_switch_camera);
        mLayoutRecorderSurface = (RelativeLayout) findViewById(R.id.layout_recorder_surface);
        mMovieRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        mBottomRecorder = (RelativeLayout) findViewById(R.id.bottom_recorder);
        mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mBottomRecorderButtons = (RelativeLayout) findViewById(R.id.bottom_recorder_buttons);
        mBtnRecorderRollback = (ImageButton) findViewById(R.id.btn_recorder_rollback);
        mBtnRecorderRecord = (ImageButton) findViewById(R.id.btn_recorder_record);
        mBtnRecorderFinish = (ImageButton) findViewById(R.id.btn_recorder_finish);
        mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);

        mBtnRecorderBack.setOnClickListener(this);
        mBtnRecorderFlash.setOnClickListener(this);
        mBtnRecorderSwitchCamera.setOnClickListener(this);
        mBtnRecorderRollback.setOnClickListener(this);
        mBtnRecorderFinish.setOnClickListener(this);
        mBtnRecorderRecord.setOnClickListener(this);

        mBtnRecorderFlash.setSelected(true);

        mMovieRecorderView.setOnRecordProgressListener(this);

        percent_rl = (RelativeLayout) findViewById(R.id.percent_rl);
        percent_tv = (TextView) findViewById(R.id.percent_tv);
        upload_progressBar = (ProgressBar) findViewById(R.id.upload_progressBar);
        // Upload progress is shown in whole percent, from 0 to 100.
        upload_progressBar.setMax(100);

        recorder_tv = (TextView) findViewById(R.id.recorder_tv);
        recorder_tv.setText("点击进行录像");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stops recording before the state is saved and clears isFinish, so finishActivity skips
        // its stop until onResume sets the flag again.
        isFinish = false;
        mRecorderView.stop();
    }

    private void finishActivity() {
        if (isFinish) {
            mRecorderView.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        displayMetrics = getResources().getDisplayMetrics();
        assignViews();
    }

    @Override
    public void onClick(View view) {

        // All buttons are inert while an upload is running.
        if (isUploading == false) {// 没有上传时
            switch (view.getId()) {
                case R.id.btn_recorder_back:
                    finishActivity();
                    finish();
                    break;
                case R.id.btn_recorder_flash:
                    mRecorderView.cameraFlash(mBtnRecorderFlash);
                    break;
                case R.id.btn_recorder_switch_camera:
                    // The camera type is read before switchCamera runs, so the flash button
                    // matches the camera switched to: type 0 now hides it, and any other type
                    // shows it.
                    if (mRecorderView.getCameraType() == 0) {
                        mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                    } else {
                        mBtnRecorderFlash.setVisibility(View.VISIBLE);
                    }
                    mRecorderView.switchCamera();
                    break;
                case R.id.btn_recorder_rollback:
                    // Rollback returns the controls to their pre-recording state, stops the
                    // recorder unless state was saved, and restarts the preview for a new take.
                    mBtnRecorderFinish.setVisibility(View.INVISIBLE);
                    mBtnRecorderRollback.setVisibility(View.INVISIBLE);
                    if (mRecorderView.getCameraType() == 1) {
                        mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                    } else {
                        mBtnRecorderFlash.setVisibility(View.VISIBLE);
                    }
                    mBtnRecorderSwitchCamera.setVisibility(View.VISIBLE);
                    mBtnRecorderRecord.setEnabled(true);
                    finishActivity();
                    mRecorderView.reStartPreview();
                    recorder_tv.setText("点击进行录像");
                    break;
                case R.id.btn_recorder_record:
                    // The first press starts recording and hides flash and camera switch through
                    // message 1; the finish callback passed in does nothing.
                    if (isRecording == false) {
                        mBtnRecorderRecord.setSelected(true);
                        isRecording = true;
                        handler.sendEmptyMessage(1);
                        mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

                            @Override
                            public void onRecordFinish() {

                            }
                        });
                    } else {
                        // The second press stops recording, shows the controls again and builds
                        // the preview intent from the recorder's file path.
                        mBtnRecorderRecord.setSelected(false);
                        isRecording = false;
                        handler.sendEmptyMessage(2);
                        mRecorderView.stop();
                        final Intent intent = new Intent(this, PreviewVideoActivity.class);
                        intent.putExtra("videoPath", mRecorderView.getVideoPath());
                        boolean isForResult = getIntent().getBooleanExtra("isForResult", false);
                        // Without isForResult the preview replaces this screen. With it, this
                        // screen stays open and onActivityResult relays the preview's result to
                        // its own caller.
                        if (!isForResult) {
                            startActivity(intent);
                            finish();
                        } else {
                            intent.putExtra("isForResult", true);
                            startActivityForResult(intent, 0);
                        }
                    }
                    break;
            }
        }
    }

    private double mPercent;

    // 上传视频进度
    private ProgressBar upload_progressBar;
    private TextView percent_tv;
    private RelativeLayout percent_rl;

    /**
     * Resets the progress display to 0% and queues the recorded file for upload on
     * ThreadPoolManager's pool; results come back through listener.
     */
    public void uploadVideo() {
        upload_progressBar.setProgress(0);
        percent_tv.setText("上传：0%");
        mPercent = 0;
        String filePath = mRecorderView.getVideoPath();
        File file = new File(filePath);
        ThreadPoolManager.getInstance().addAsyncTask(new BaseFileUploadRunnable(file, true, listener));
    }

    /**
     * Upload callbacks update the percent bar and its label; onSaved does nothing.
     */
    ProgressActionCallbackListener listener = new ProgressActionCallbackListener() {

        @Override
        public void onSuccess(String fileName, String Md5, String fileId) {
            upload_progressBar.setProgress(100);
            percent_tv.setText("上传：100%");
        }

        @Override
        public void onSaved(String fileName, String Md5, String fileId) {
        }

        @Override
        public void onProgress(double progress) {
            // The cast truncates, so 42.9 shows as 42%.
            int p = (int) progress;
            upload_progressBar.setProgress(p);
            percent_tv.setText("上传：" + p + "%");
        }

        @Override
        public void onFailure(String errorMsg) {
            // A failure clears isUploading so the buttons respond again, and message 2 shows flash
            // and camera switch.
            isUploading = false;
            percent_tv.setText("上传失败，请重新上传");
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Created while the activity is constructed, so it is bound to the main looper and its
     * messages change views on the UI thread. A what of 1 hides flash and camera switch, 2 shows
     * them, and other values are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 隐藏信息
                    mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                    mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    // 显示信息
                    mBtnRecorderFlash.setVisibility(View.VISIBLE);
                    mBtnRecorderSwitchCamera.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Press-and-hold recording: ACTION_DOWN starts recording, and lifting or cancelling the touch
     * ends it. The record button stays disabled afterwards until rollback re-enables it.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinish() {
                        handler.sendEmptyMessage(1);
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // 停止录制视频
                recorder_tv.setText(getString(R.string.tips_recorder_video));
                Log.i(TAG, "---1------------------");
                mBtnRecorderRecord.setEnabled(false);
                // The count must exceed MIN_RECORD_TIME. At exactly 60 the recording is still too
                // short, so its file is deleted and the recorder stopped; above 60 the finish
                // button appears.
                if (mRecorderView.getTimeCount() > MIN_RECORD_TIME) {
                    mBtnRecorderFinish.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                } else {
                    if (mRecorderView.getmVecordFile() != null) {
                        mRecorderView.getmVecordFile().delete(); // 删除
                    }
                    mRecorderView.stop();
                    Toast.makeText(WeVideoRecordActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "---2------");
                }
                // In both cases rollback becomes available while flash and camera switch stay
                // hidden.
                mBtnRecorderRollback.setVisibility(View.VISIBLE);
                mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled touch always discards the recording, whatever its length.
                recorder_tv.setText(getString(R.string.tips_recorder_video));
                Log.i(TAG, "---1--------ACTION_CANCEL----------");
                mBtnRecorderRecord.setEnabled(false);
                if (mRecorderView.getmVecordFile() != null) {
                    mRecorderView.getmVecordFile().delete(); // 删除
                }
                mRecorderView.stop();
                Log.i(TAG, "---2---ACTION_CANCEL---");
                mBtnRecorderRollback.setVisibility(View.VISIBLE);
                mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    };

    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";

    /**
     * Encodes the bitmap as JPEG at quality 100, then re-encodes 10 points lower on each pass
     * until the byte count, integer-divided by 1024, is at most 20. A 21503-byte result already
     * passes, since 21503 / 1024 is 20. Quality runs 100, 90, 80 and so on, reaching 0 on the
     * tenth extra pass.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 20) { // 循环判断如果压缩后图片是否大于20kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        return baos.toByteArray();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms isFinish after onSaveInstanceState cleared it, so finishActivity stops the
        // recorder again.
        isFinish = true;
    }

    /**
     * 计算 HmacSHA1 摘要
     *
     * @param encryptText 要加密的原文
     * @param encryptKey  提供加密的密钥
     */
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        // Key and message both use the UTF-8 bytes of their strings, and the result is the 20-byte
        // HMAC-SHA1 of the text. An unsupported encoding or algorithm, or a key rejected by init,
        // surfaces as the declared Exception.
        byte[] data = encryptKey.getBytes(ENCODING);

        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);
        byte[] text = encryptText.getBytes(ENCODING);

        // 完成 Mac 操作
        byte[] digest = mac.doFinal(text);
        return digest;
    }

    @Override
    public void onProgress(final int timeCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTotalTime.setText(getString(R.string.time_count_seconds, timeCount));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
