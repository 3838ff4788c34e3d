/*
 * Process-wide singleton that wraps AudioRecoderUtils for the recording views: it starts, stops,
 * cancels and locates the recording and turns the current volume into a level. It holds one
 * listener, so whichever view registered last receives wellPrepared.
 */
package com.eltelix.edu.parent.homework.audiorecord;

import com.eltelix.edu.parent.homework.AudioRecoderUtils;

public class AudioRecordManager {

	private static AudioRecordManager mInstance;
	private boolean isPrepared;

	private AudioRecordManager() {

	}

	public static AudioRecordManager getInstance() {
		if (mInstance == null) {
			synchronized (AudioRecordManager.class) {
				if (mInstance == null) {
					mInstance = new AudioRecordManager();
				}
			}
		}
		return mInstance;
	}

	public interface AudioStageListener {
		void wellPrepared();
	}

	public AudioStageListener mListener;

	public void setOnAudioStageListener(AudioStageListener listener) {
		mListener = listener;
	}

	/**
	 * wellPrepared is called synchronously once startRec returns; an IllegalStateException leaves
	 * isPrepared false, skips the callback and makes getVoiceLevel return 1.
	 */
	public void prepareAudio() {
		try {
			isPrepared = false;
			AudioRecoderUtils.getInstance().startRec();
			isPrepared = true;
			if (mListener != null) {
				mListener.wellPrepared();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前音量换算音量等级,未准备好或出错时返回1
	 */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared) {
			try {
				// Integer arithmetic: with maxLevel 5 and the volume at half the max, 10 * volume
				// / max is 5, giving 6; volumes from zero to the max give 1 to 2 * maxLevel + 1.
				return maxLevel * 2 * AudioRecoderUtils.getInstance().getVolume()
						/ AudioRecoderUtils.getInstance().getMaxVolume() + 1;
			} catch (Exception e) {

			}
		}
		return 1;
	}

	public void release() {
		AudioRecoderUtils.getInstance().stopRecording();
	}

	public void cancel() {
		AudioRecoderUtils.getInstance().cancelRecording();
	}

	public String getCurrentFilePath() {
		return AudioRecoderUtils.getInstance().getSaveFilePath();
	}

}
