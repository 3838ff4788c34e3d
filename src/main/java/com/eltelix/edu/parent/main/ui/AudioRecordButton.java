/*
 * Hold-to-talk button for chat that reuses AudioRecordDialogButton with its own recording dialog,
 * and registers itself with AudioRecordManager at each long press before recording starts.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.eltelix.edu.parent.homework.audiorecord.AudioRecordDialog;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordDialogButton;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordManager;

/**
 * 聊天页的按住说话按钮：即作业反馈的AudioRecordDialogButton，带上它需要的录音窗口。
 */
public class AudioRecordButton extends AudioRecordDialogButton {

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each button gets its own dialog, built from the view's context.
		setAudioRecordDialog(new AudioRecordDialog(context));
	}

	@Override
	public boolean performLongClick() {
		// AudioRecordManager只保存最后一个监听者（录音窗口里的控件也会注册），长按开始录音前重新注册本按钮
		AudioRecordManager.getInstance().setOnAudioStageListener(this);
		return super.performLongClick();
	}
}
