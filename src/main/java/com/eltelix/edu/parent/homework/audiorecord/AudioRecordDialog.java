/*
 * Shows a bottom-anchored recording panel that an AudioRecordImageView drives while the user holds
 * it. The constructor inflates the layout, links the image view back to this dialog, and slides
 * the panel in each time it is shown. The image view then calls showRecording once audio is
 * prepared, updateVoiceLevelAndTime on every tick, recording, wantToCancel and moveingRight as the
 * finger moves, and normal when it resets; each of these only changes views here. dismiss plays a
 * slide-out and closes the window when it ends, while a tap on the outer area closes it at once.
 */
package com.eltelix.edu.parent.homework.audiorecord;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.util.ScreenUtil;
import com.eltelix.edu.parent.ui.AudioRecordLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义语音录制窗口(从底部滑出上来)
 *
 */
public class AudioRecordDialog extends Dialog implements View.OnClickListener {
    /**
     * The image view inside this panel; initView hands it this dialog and
     * setAudioFinishRecorderListener forwards its finish listener to it.
     */
    private AudioRecordImageView mVoice;
    private ImageView ivCancel;
    private TextView tvHint;
    private TextView tvRecordTime;
    private View animView;
    /**
     * Holds the same context as mContext; dismiss reads this one, which is assigned only after
     * initView returns.
     */
    private Context context;
    private AudioRecordLayout mAudioRecordLayout;
    /**
     * Base margin and padding of the cancel button in pixels (20dp and 5dp); showRecording and
     * normal restore them, and moveingRight offsets from them.
     */
    private int mOldMargin;
    private int mOldPadding;
    private ValueAnimator mAnimator;
    private Context mContext;

    public AudioRecordDialog(Context context) {
        super(context, R.style.AudioDialog);
        initView(context);
        this.context = context;
    }

    public AudioRecordDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
        this.context = context;
    }

    private void initView(Context context) {
    	mContext = context;
    	mOldMargin = ScreenUtil.dip2px(mContext, 20f);
    	mOldPadding = ScreenUtil.dip2px(mContext, 5f);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_audio_record_layout, null);
        animView = layout;
        tvHint = (TextView) layout.findViewById(R.id.dialog_hint);
        mVoice = (AudioRecordImageView) layout.findViewById(R.id.ivRecording);
        ivCancel = (ImageView) layout.findViewById(R.id.ivCancel);
        tvRecordTime = (TextView) layout.findViewById(R.id.tvRecordTime);
        mAudioRecordLayout = (AudioRecordLayout) layout.findViewById(R.id.audio_layout);
        // Taps on this area call myDismiss, which closes the window without the slide-out
        // animation that dismiss plays.
        layout.findViewById(R.id.ll_out).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	myDismiss();
                    }
                });
        ivCancel.setOnClickListener(this);
        // Gives the image view the dialog it calls back into for every state change; it has no
        // other way to reach this dialog.
        mVoice.setAudioRecordDialog(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams);

        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.push_bottom_in);
        // The slide-in starts from the show listener, so it runs on every show, not once at
        // construction.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                layout.startAnimation(animation);
            }
        });
        
    }
    
    public void setAudioFinishRecorderListener(AudioRecordImageView.AudioFinishRecorderListener listener) {
    	mVoice.setAudioFinishRecorderListener(listener);
    }
    
    public void showRecording() {
    	tvHint.setVisibility(View.GONE);
    	tvRecordTime.setVisibility(View.VISIBLE);
    	// Puts the cancel button back to its base margin and padding, undoing offsets that
    	// moveingRight left from an earlier drag.
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivCancel.getLayoutParams();
    	lp.rightMargin = mOldMargin;
    	lp.topMargin = mOldMargin;
    	ivCancel.setPadding(mOldPadding, mOldPadding, mOldPadding, mOldPadding);
    	ivCancel.setVisibility(View.VISIBLE);
		mAudioRecordLayout.setDrawLine(true);
    	mAudioRecordLayout.invalidate();
    }

	/**
	 * 根据分贝值设置录音时的音量大小
	 */
	public void updateVoiceLevelAndTime(int level, float time) {

		// The drawable name is "voice0" followed by the level, so level 3 looks up voice03;
		// getIdentifier returns 0 when no drawable has that name.
		int resId = mContext.getResources().getIdentifier("voice0" + level,
				"drawable", mContext.getPackageName());
		SimpleDateFormat timeFormat=new SimpleDateFormat("mm:ss");
		Date date=new Date();
		// Only minutes and seconds are formatted; Date is lenient, so 65.3 seconds truncates to 65
		// and rolls over to show 01:05.
		date.setMinutes(0);
		date.setSeconds((int) time);
		Log.i("AudioRecordDialog", "updateVoiceLevelAndTime: "+timeFormat.format(date)+","+level);
		tvRecordTime.setText(timeFormat.format(date));
		mVoice.setImageResource(resId);
	}

	public void tooShort() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.audio_too_short), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Grows the cancel button's padding and shrinks its right and top margins by the same amount,
	 * so margin plus padding stays mOldMargin + mOldPadding and the icon stays in place while its
	 * background widens. With mOldMargin 40 and mOldPadding 10, an input of 5 gives 15, so margins
	 * 35 and padding 15; any input of 25 or more is capped at 35, giving margins 15 and padding
	 * 35.
	 */
	public void moveingRight(int margin) {
		margin += mOldPadding;
		if (margin > mOldMargin - 5) {
			margin = mOldMargin - 5;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivCancel.getLayoutParams();
		lp.rightMargin = mOldMargin + mOldPadding - margin;
		lp.topMargin = mOldMargin + mOldPadding - margin;
		ivCancel.setPadding(margin, margin, margin, margin);
	}

	public void recording() {
		tvHint.setVisibility(View.GONE);
		ivCancel.setBackground(mContext.getResources().getDrawable(R.drawable.bg_circle_half_black));
	}

	public void wantToCancel() {
		tvHint.setText(mContext.getResources().getString(R.string.audio_record_cancel));
		tvHint.setVisibility(View.VISIBLE);
		ivCancel.setBackground(mContext.getResources().getDrawable(R.drawable.bg_circle_solid_half_black));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCancel:
			// Dialog.cancel goes through dismiss, so this route also plays the slide-out
			// animation.
			cancel();
			break;
		default:
			break;
		}
	}
	
	public View getCancelView() {
		return ivCancel;
	}
	
	@Override
	public void dismiss() {
		final Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.pull_bottom_out);
		animView.startAnimation(animation1);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				myDismiss();
			}
		});
	}
	
	/**
	 * Closes the window through Dialog.dismiss directly, bypassing the animated override.
	 */
	private void myDismiss() {
		super.dismiss();
	}
	
	/**
	 * Returns the panel to its idle look: hint shown, cancel button hidden and back at base
	 * padding, line drawing off.
	 */
	public void normal() {
		tvHint.setText(mContext.getResources().getString(R.string.audio_record_normal));
		tvHint.setVisibility(View.VISIBLE);
		ivCancel.setBackground(mContext.getResources().getDrawable(R.drawable.bg_circle_half_black));
		ivCancel.setPadding(mOldPadding, mOldPadding, mOldPadding, mOldPadding);
		ivCancel.setVisibility(View.INVISIBLE);
		mAudioRecordLayout.setDrawLine(false);
		mAudioRecordLayout.invalidate();
	}
}
