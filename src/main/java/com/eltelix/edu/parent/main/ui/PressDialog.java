/*
 * Shows a recording dialog whose voice-level image animates in a loop. onCreate takes the
 * ImageView's ClipDrawable, and show resets the step counter and starts a runnable that sets the
 * next clip level from PREASURE_LEVELS. The runnable reschedules itself every 100 ms, so the
 * animation runs until dismiss removes it.
 */
package com.eltelix.edu.parent.main.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.eltelix.edu.parent.R;

/**
 * Press dialog对话框
 */
@SuppressLint("DefaultLocale")
public class PressDialog extends Dialog
{
    /**
     * Clip levels cycled in order; ClipDrawable levels run from 0 to 10000, so the last entry
     * shows the whole image.
     */
    private static final int[] PREASURE_LEVELS =
    { 3766, 4675, 5584, 6493, 7402, 8311, 10000 };

    // 两级间距
    private static final int LEVEL_OFFSET = PREASURE_LEVELS[1]
            - PREASURE_LEVELS[0];

    // 提示从几级开始
    private static final int PROMPT_START_STATE = PREASURE_LEVELS.length * 2
            - 1;

    private static final int MSG_PROMPT_START = 1000;

    // 开始提示的偏移
    private static final int OFFSET_TO_PROMPT = -130;

    ClipDrawable clipDrawable;

    /**
     * Counts ticks since show; the index used is stepCount modulo 7, so step 9 gives index 2 and
     * level 5584.
     */
    int stepCount = 0;

    Handler handler = new Handler();

    public PressDialog(Context context)
    {
        super(context, R.style.press_dialog);

    }

    protected PressDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public PressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static PressDialog create(Context context, String message,
            OnCancelListener cancelListener)
    {
        PressDialog dialog = new PressDialog(context);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    @Override
    public void dismiss()
    {
        try
        {
        	// Removing the runnable before closing stops the self-rescheduling loop; an
        	// IllegalArgumentException from the dismissal is swallowed.
        	handler.removeCallbacks(rbVoice);
            super.dismiss();
        }
        catch (IllegalArgumentException t)
        {
        }
    }

    @Override
    public void show()
    {
        // super.show runs onCreate on first display, so clipDrawable is set before the runnable's
        // first tick 10 ms later.
        super.show();
        stepCount = 0;
        handler.postDelayed(rbVoice, 10);
    }

    Runnable rbVoice = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                int index = stepCount % PREASURE_LEVELS.length;
                Log.d("", "------------index-----------" + index);
                clipDrawable.setLevel(PREASURE_LEVELS[index]);
            }
            finally
            {
                // Done in finally so the next tick is scheduled even if setting the level throws.
                stepCount++;
                handler.postDelayed(rbVoice, 100);
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_record_dialog);
        ImageView iv = (ImageView) this.findViewById(R.id.voice_preasure_iv);
        // The image's drawable must be a ClipDrawable, or this cast fails.
        clipDrawable = (ClipDrawable) iv.getDrawable();
        clipDrawable.setLevel(0);
    }
}
