/*
 * Records a video while the record button is held and returns the recorded file's path to the
 * caller. onCreate checks camera permission through PermissionsMgr, and the views and listeners
 * are wired only once that check passes, either at once or when EasyPermissions re-invokes
 * requestCamera after a grant. Pressing down starts MovieRecorderView recording. Releasing keeps
 * the clip if it is longer than MIN_RECORD_TIME and deletes it otherwise. After that, rollback
 * restarts the preview, while finish returns "filePath" with RESULT_OK. A main-thread Handler runs
 * the stop step, and the isFinish flag, cleared when instance state is saved and set again on
 * resume, decides whether finishActivity stops the recorder.
 */
package com.eltelix.edu.parent.homework.videorecord;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.ui.MovieRecorderView;
import com.eltelix.edu.parent.permissions.PermissionsMgr;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Displays video recorder interface and returns the path of the
 * recorded video as the "filePath" result extra.
 */
public class VideoRecordActivity extends BaseFragmentActivity implements View.OnClickListener, MovieRecorderView.OnRecordProgressListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = VideoRecordActivity.class.getSimpleName();
    /**
     * 最短录制时间
     */
    public static final int MIN_RECORD_TIME = 1;    //最短录制时间
    /**
     * 最长录制时间
     */
    public static final int MAX_RECORD_TIME = 300;    //最长录制时间
    /**
     * 视频拍摄权限请求码
     */
    public static final int CAMERA = 100;    //视频拍摄权限请求码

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
    /**
     * Looks up the same movieRecorderView id as mMovieRecorderView; the recording, preview and
     * camera calls in this class all go through this reference.
     */
    private MovieRecorderView mRecorderView;
    private double mPercent;
    private RelativeLayout percent_rl;
    private TextView percent_tv;
    private ProgressBar upload_progressBar;
    /**
     * Whether finishActivity may stop the recorder; cleared in onSaveInstanceState.
     */
    private boolean isFinish = true;
    private boolean isUploadFinish = false;
    private String videoFileName = "";
    private String scaleImageName = "";
    /**
     * Set once finish is tapped on an existing file; from then on onClick ignores every click.
     */
    private boolean isUploading = false;
    private DisplayMetrics displayMetrics;
    private TextView recorder_tv;

    /**
     * Created during construction on the main thread, so handleMessage runs there. Both the
     * record-finish callback and touch-up use it to hide the camera buttons and stop the recorder;
     * the message's what value is not read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBtnRecorderFlash.setVisibility(View.INVISIBLE);
            mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
            finishActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        displayMetrics = getResources().getDisplayMetrics();
        // If the camera check fails, assignViews does not run here and waits for EasyPermissions
        // to call requestCamera again after a grant.
        requestCamera();
    }

    /**
     * The annotation makes EasyPermissions call this method again once request code CAMERA is
     * granted, so a delayed grant still binds the views.
     */
    @AfterPermissionGranted(CAMERA)    //视频拍摄权限请求码
    private void requestCamera() {
        if (PermissionsMgr.checkCamera(this, PermissionsMgr.CAMERA))
            assignViews();
    }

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
        // Recorder progress ticks arrive in onProgress, which updates mTvTotalTime.
        mRecorderView.setOnRecordProgressListener(this);

        mBtnRecorderBack.setOnClickListener(this);
        mBtnRecorderFlash.setOnClickListener(this);
        mBtnRecorderSwitchCamera.setOnClickListener(this);
        mBtnRecorderRollback.setOnClickListener(this);
        mBtnRecorderFinish.setOnClickListener(this);
        // Recording is driven by raw touch events rather than clicks: down starts it, and up or
        // cancel ends it.
        mBtnRecorderRecord.setOnTouchListener(onTouchListener);
        mBtnRecorderRecord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        percent_rl = (RelativeLayout) findViewById(R.id.percent_rl);
        percent_tv = (TextView) findViewById(R.id.percent_tv);
        upload_progressBar = (ProgressBar) findViewById(R.id.upload_progressBar);
        // Upload progress is expressed on a 0–100 scale, matching the percent shown in percent_tv.
        upload_progressBar.setMax(100);
        recorder_tv = (TextView) findViewById(R.id.recorder_tv);
    }

    /**
     * 录制视频 or 释放录制
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

                    @Override
                    public void onRecordFinish() {
                        // Posted through handler so the button hiding and the stop in
                        // handleMessage run on the main thread, whichever thread calls
                        // onRecordFinish.
                        handler.sendEmptyMessage(1);
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                recorder_tv.setText(getString(R.string.tips_recorder_video));
                Log.i(TAG, "---1------------------");
                // Keeps a new recording from starting until rollback re-enables the button.
                mBtnRecorderRecord.setEnabled(false);

                // 录制时间是否足够
                if (mRecorderView.getTimeCount() > MIN_RECORD_TIME) {
                    mBtnRecorderFinish.setVisibility(View.VISIBLE);
                    // Stops through handler → finishActivity, which stops only while isFinish is
                    // true.
                    handler.sendEmptyMessage(1);
                } else {    //否则就删除
                    if (mRecorderView.getmVecordFile() != null)
                        mRecorderView.getmVecordFile().delete();    //删除
                    mRecorderView.stop();
                    Toast.makeText(VideoRecordActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "---2------");
                }
                // Both branches end with rollback shown, so the user can discard the result and
                // record again.
                mBtnRecorderRollback.setVisibility(View.VISIBLE);
                mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                //取消时删除已录制的文件
                recorder_tv.setText(getString(R.string.tips_recorder_video));
                Log.i(TAG, "---1--------ACTION_CANCEL----------");
                // Unlike ACTION_UP, a cancelled gesture never keeps the clip, whatever its length.
                mBtnRecorderRecord.setEnabled(false);
                if (mRecorderView.getmVecordFile() != null)
                    mRecorderView.getmVecordFile().delete();    //删除
                mRecorderView.stop();
                Log.i(TAG, "---2---ACTION_CANCEL---");
                mBtnRecorderRollback.setVisibility(View.VISIBLE);
                mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
            }
            // Consuming every event keeps the down, up and cancel sequence coming to this
            // listener.
            return true;
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While false, finishActivity skips its stop; the recorder is stopped directly here
        // instead, and onResume sets the flag back.
        isFinish = false;
        if (mRecorderView != null)
            mRecorderView.stop();
    }

    /**
     * The shared stop step used by the handler, back and rollback; it stops nothing between
     * onSaveInstanceState and the next onResume.
     */
    private void finishActivity() {
        if (isFinish) {
            mRecorderView.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Once the result is being returned, all buttons are ignored until the activity closes.
        if (isUploading) return;
        switch (v.getId()) {
            case R.id.btn_recorder_back:
                finishActivity();
                finish();
                break;
            case R.id.btn_recorder_flash:
                mRecorderView.cameraFlash(mBtnRecorderFlash);
                break;
            case R.id.btn_recorder_switch_camera:
                // Visibility is chosen from the type before switchCamera runs: leaving type 0
                // hides flash and leaving any other type shows it, which matches rollback hiding
                // flash for type 1.
                if (mRecorderView.getCameraType() == 0) {
                    mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                } else {
                    mBtnRecorderFlash.setVisibility(View.VISIBLE);
                }
                mRecorderView.switchCamera();    //前置/后置摄像头切换
                break;
            case R.id.btn_recorder_rollback:
                // Rollback undoes the after-recording state: it hides finish and rollback,
                // restores the camera buttons and re-enables recording.
                mBtnRecorderFinish.setVisibility(View.INVISIBLE);
                mBtnRecorderRollback.setVisibility(View.INVISIBLE);
                if (mRecorderView.getCameraType() == 1) {
                    mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                } else {
                    mBtnRecorderFlash.setVisibility(View.VISIBLE);
                }
                mBtnRecorderSwitchCamera.setVisibility(View.VISIBLE);
                mBtnRecorderRecord.setEnabled(true);
                // Stops the recorder before reStartPreview below resumes the preview.
                finishActivity();
                mTvTotalTime.setText("");
                mRecorderView.reStartPreview();    //重新开始预览
                recorder_tv.setText(getString(R.string.tips_recorder));
                break;
            case R.id.btn_recorder_finish:
                mBtnRecorderFinish.setVisibility(View.INVISIBLE);
                mBtnRecorderRollback.setVisibility(View.INVISIBLE);
                mBtnRecorderFlash.setVisibility(View.INVISIBLE);
                mBtnRecorderSwitchCamera.setVisibility(View.INVISIBLE);
                // A clip deleted as too short no longer exists, so the tip appears and rollback is
                // offered again instead of returning a result.
                if (!mRecorderView.getmVecordFile().exists()) {
                    Toast.makeText(VideoRecordActivity.this, getString(R.string.tips_recorder_time_short), Toast.LENGTH_SHORT).show();
                    mBtnRecorderRollback.setVisibility(View.VISIBLE);
                } else {
                    // Set before setResult, so any click that arrives before the activity finishes
                    // is dropped.
                    isUploading = true;
                    setResult();
                    percent_rl.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void setResult() {
        Intent intent = new Intent();

        // The caller reads the path under the "filePath" key from the returned intent.
        intent.putExtra("filePath", mRecorderView.getVideoPath());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets finishActivity stop the recorder again after a save-state pause.
        isFinish = true;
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied and to the
        // @AfterPermissionGranted method requestCamera.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; view binding happens through the annotated requestCamera.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // A generic word ("corresponding") that becomes "camera" when CAMERA is among the denied
        // permissions; it fills the rationale_ask_again placeholder.
        String permissionsName = "相应";
        if (perms.contains(Manifest.permission.CAMERA)) permissionsName = "相机";
        //根据相应的拒绝来提示用户
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {    //当我们的失败集合中有永久拒绝了，我们就提醒用户App设置中进行权限设置
            //当我们拒绝失败时，提醒用户可以在设置里去修改
            new AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again, permissionsName))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null /* click listener */)
                    .setRequestCode(requestCode)    //设置请求码
                    .build().show();
        }
    }
}
