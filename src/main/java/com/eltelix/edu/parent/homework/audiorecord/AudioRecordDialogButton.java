/*
 * Press-and-hold button that records audio through the shared AudioRecordManager and reports the
 * result to an AudioFinishRecorderListener. A long press marks it ready and starts recording; the
 * manager's wellPrepared callback reaches the handler, which shows the dialog's recording state
 * and starts a thread that adds 0.1 s to mTime every 100 ms and posts level and time updates. On
 * finger up it discards a recording shorter than 0.6 s, finishes and reports it, or cancels it
 * when the finger has left the button, then resets. setAudioRecordDialog must be called before
 * recording, since the handler and state changes call the dialog.
 */
package com.eltelix.edu.parent.homework.audiorecord;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.eltelix.edu.parent.R;

public class AudioRecordDialogButton extends Button implements
		AudioRecordManager.AudioStageListener {

	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	private int mCurrentState = STATE_NORMAL;
	private boolean isRecording = false;
	/**
	 * Elapsed recording time in seconds, counted by the timing thread rather than read from the
	 * recorder.
	 */
	private float mTime = 0;

	/**
	 * Set only by the long press; a finger lifted before the long press fires finds it false and
	 * just resets.
	 */
	private boolean mReady;
	private String filePath;

	private AudioRecordDialog mAudioRecordDialog;
	private AudioRecordManager mAudioRecordManager;
	private AudioFinishRecorderListener mListener;

	private static final int DISTANCE_Y_CANCEL = 50;

	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	private static final int MSG_DIALOG_DIMISS = 0x112;

	public AudioRecordDialogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		try {
			// The manager is a singleton with one listener, so a long press registers this button
			// again before preparing.
			mAudioRecordManager = AudioRecordManager.getInstance();
			mAudioRecordManager.setOnAudioStageListener(this);
			// 监听长按事件
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mReady = true;
					mAudioRecordManager.setOnAudioStageListener(AudioRecordDialogButton.this);
					mAudioRecordManager.prepareAudio();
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

	public AudioRecordDialogButton(Context context) {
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
			// The loop ends once reset clears isRecording, at most one 100 ms sleep later.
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

	/**
	 * Created on the thread that builds the view, so messages from the manager callback and the
	 * timing thread are handled on that thread's looper.
	 */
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
					// getVoiceLevel(5) yields 1 to 11 for volumes within the recorder's maximum.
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
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// isRecording is false here after reset, so only the label changes; the dialog's
			// recording() runs only when a later move returns from the cancel state.
			changeState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecording) {
				if (wantToCancel(x, y)) {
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
				// !isRecording covers a long press whose preparation has not reported back yet; in
				// both cases the file is cancelled instead of reported.
				if (!isRecording || mTime < 0.6f) {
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
					mAudioRecordManager.cancel();
					mAudioRecordDialog.dismiss();
				}
				reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void reset() {
		isRecording = false;
		changeState(STATE_NORMAL);
		mReady = false;
		mTime = 0;
	}

	/**
	 * Cancels when the finger leaves the button sideways or goes more than 50 px above or below
	 * it; with a 100 px tall button, y = -60 or 160 cancels while y = -40 does not.
	 */
	private boolean wantToCancel(int x, int y) {
		if (x < 0 || x > getWidth()) {
			return true;
		}
		if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only on a real change, so repeated moves within one zone do not reapply the label or
	 * the dialog state.
	 */
	private void changeState(int state) {
		if (mCurrentState != state) {
			mCurrentState = state;
			switch (mCurrentState) {
			case STATE_NORMAL:
				setText(R.string.normal);
				break;
			case STATE_RECORDING:
				setText(R.string.recording);
				if (isRecording) {
					mAudioRecordDialog.recording();
				}
				break;
			case STATE_WANT_TO_CANCEL:
				setText(R.string.recording);
				mAudioRecordDialog.wantToCancel();
				break;
			}
		}
	}

	@Override
	public boolean onPreDraw() {
		return false;
	}
}
