/*
 * Shows a bottom-centred waiting dialog with a single message. The create factories and setMessage
 * only store the text, and onCreate inflates the layout and copies the text into the message view.
 * Because onCreate runs once per instance, a message set after the first show does not change the
 * visible text.
 */
package com.eltelix.edu.parent.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

public class WaitingDialog extends AlertDialog implements DialogInterface
{
	private String message;

	public WaitingDialog(Context context)
	{
        super(context, R.style.common_alert_dialog_theme);
	}

	/**
	 * Goes through the one-argument constructor, so the common alert theme is always applied.
	 */
	public WaitingDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
	{
		this(context);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	public static WaitingDialog create(Context context)
	{
		return create(context, null, null);
	}

	public static WaitingDialog create(Context context, int messageId)
	{
		return create(context, context.getString(messageId), null);
	}

	public static WaitingDialog create(Context context, int messageId, OnCancelListener cancelListener)
	{
		return create(context, context.getString(messageId), cancelListener);
	}

	public static WaitingDialog create(Context context, String message)
	{
		return create(context, message, null);
	}

	/**
	 * All other factories end here; a null listener leaves no cancel callback, and a null message
	 * leaves the text view empty.
	 */
	public static WaitingDialog create(Context context, String message, OnCancelListener cancelListener)
	{
		WaitingDialog dialog = new WaitingDialog(context);
		dialog.message = message;
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	@Override
	public void dismiss()
	{
		try
		{
			// Any IllegalArgumentException thrown while dismissing is ignored rather than passed
			// to the caller.
			super.dismiss();
		} catch (IllegalArgumentException t)
		{

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_waiting);
		((TextView) findViewById(R.id.waiting_message)).setText(message);
		// Set after setContentView so the window already exists when its gravity is changed.
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	public void setMessage(int messageId)
	{
		message = getContext().getString(messageId);
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
