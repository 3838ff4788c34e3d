/*
 * Image-view variant of the press-and-hold recorder that sits inside AudioRecordDialog and shares
 * the singleton AudioRecordManager. A long press that passes the storage check starts recording
 * and plays a short scale animation; wellPrepared posts to a handler that shows the recording
 * state and starts a 100 ms timing thread feeding level and time to the dialog. Dragging right of
 * centre moves the dialog's cancel button, and holding the finger over that button switches to the
 * cancel state. On finger up, a recording under 1 s or one released over the cancel button is
 * discarded, otherwise it is finished and reported, and reset returns the dialog to its idle look.
 */
package com.eltelix.edu.parent.homework.audiorecord;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.eltelix.edu.parent.permissions.PermissionsMgr;

public class AudioRecordImageView extends ImageView implements
		AudioRecordManager.AudioStageListener {

	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	private int mCurrentState = STATE_NORMAL;
	private boolean isRecording = false;
	private float mTime = 0;

	private boolean mReady;
	private String filePath;

	private AudioRecordDialog mAudioRecordDialog;
	private AudioRecordManager mAudioRecordManager;
	private AudioFinishRecorderListener mListener;

	private static final int DISTANCE_Y_CANCEL = 50;

	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	private static final int MSG_DIALOG_DIMISS = 0x112;

	public AudioRecordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scales from 110% down to normal size around the centre over 200 ms; it is started again
		// on each successful long press.
		final ScaleAnimation animation = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		setAnimation(animation);
		try {
			mAudioRecordManager = AudioRecordManager.getInstance();
			mAudioRecordManager.setOnAudioStageListener(this);
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// When the storage check fails, mReady stays false, so finger up only resets
					// and nothing is recorded.
					if (PermissionsMgr.checkStorage(context, PermissionsMgr.STORAGE)) {
						mReady = true;
						mAudioRecordManager.setOnAudioStageListener(AudioRecordImageView.this);
						mAudioRecordManager.prepareAudio();
						animation.start();
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAudioRecordDialog(AudioRecordDialog audioRecordDialog) {
		mAudioRecordDialog = audioRecordDialog;
	}

	public AudioRecordImageView(Context context) {
		this(context, null);
	}

	/**
	 * 录音完成后的回调
	 *
	 *
	 */
	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	public void setAudioFinishRecorderListener(
			AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRecording) {
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				try {
					mAudioRecordDialog.showRecording();
					isRecording = true;
					new Thread(mGetVoiceLevelRunnable).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_VOICE_CHANGE:
				try {
					mAudioRecordDialog.updateVoiceLevelAndTime(
							mAudioRecordManager.getVoiceLevel(5), mTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_DIALOG_DIMISS:
				break;
			}
		}
	};

	@Override
	public void wellPrepared() {
		mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		int rawx = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			changeState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the right half of the view moves the cancel button, by half the distance past
			// centre: on a 200 px wide view, x = 150 gives moveingRight(25).
			if (x > getWidth() / 2) {
				mAudioRecordDialog
						.moveingRight((x - getWidth() / 2) / 2);
			}
			if (isRecording) {
				// rawY - y is the screen y of this view's top, which wantToCancel uses to shift
				// the cancel view's bounds into screen coordinates.
				if (wantToCancel(rawx, rawY, rawY - y)) {
					changeState(STATE_WANT_TO_CANCEL);
				} else {
					changeState(STATE_RECORDING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				if (!mReady) {
					reset();
					return super.onTouchEvent(event);
				}
				// The threshold here is 1.0 s, about ten ticks of the timing thread.
				if (!isRecording || mTime < 1.0f) {
					mAudioRecordDialog.tooShort();
					mAudioRecordManager.cancel();
					mhandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
				} else if (mCurrentState == STATE_RECORDING) {
					mAudioRecordDialog.dismiss();
					mAudioRecordManager.release();
					if (mListener != null) {
						mListener.onFinished(mTime,
								mAudioRecordManager.getCurrentFilePath());
					}
				} else if (mCurrentState == STATE_WANT_TO_CANCEL) {
					// This cancel branch does not dismiss the dialog; reset then restores its idle
					// look through normal().
					mAudioRecordManager.cancel();
				}
				reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clearing isRecording also stops the timing thread; changeState(STATE_NORMAL) calls the
	 * dialog's normal() unless the state was already normal.
	 */
	private void reset() {
		isRecording = false;
		changeState(STATE_NORMAL);
		mReady = false;
		mTime = 0;
	}

	// 手指(屏幕坐标)是否落在取消按钮的范围内
	private boolean wantToCancel(int x, int y, int bottom) {
		View view = mAudioRecordDialog.getCancelView();
		// this.getTop() is relative to the parent, so bottom - this.getTop() is the parent's
		// screen top; adding the cancel view's own top and bottom gives screen bounds when both
		// views share that parent. x is compared with getLeft and getRight as given.
		int top = view.getTop() + bottom - this.getTop();
		int bottom2 = view.getBottom() + bottom - this.getTop();
		if (x > view.getLeft() && x < view.getRight() && y > top
				&& y < bottom2) {
			return true;
		}
		return false;
	}

	private void changeState(int state) {
		if (mCurrentState != state) {
			mCurrentState = state;
			switch (mCurrentState) {
			case STATE_NORMAL:
				mAudioRecordDialog.normal();
				break;
			case STATE_RECORDING:
				// The recording look is applied only after preparation has reported back, so the
				// ACTION_DOWN call before that just records the state.
				if (isRecording) {
					mAudioRecordDialog.recording();
				}
				break;
			case STATE_WANT_TO_CANCEL:
				mAudioRecordDialog.wantToCancel();
				break;
			}
		}
	}
}
