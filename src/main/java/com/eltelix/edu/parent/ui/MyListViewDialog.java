/*
 * Bottom menu dialog that can only be built through its Builder. The Builder inflates a list
 * layout, fills it from a supplied adapter or from a list of strings, and sends row taps to one
 * DialogInterface.OnClickListener. Showing the dialog slides the layout in, and every dismiss
 * first plays a slide-out animation and closes the window only when that ends.
 */
package com.eltelix.edu.parent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

import java.util.List;

public class MyListViewDialog extends Dialog
{

	/**
	 * Root of the inflated menu. Builder.create sets it, and both show and dismiss animate it, so
	 * dismiss needs it non-null.
	 */
	private View animView;
	private Context context;

	private MyListViewDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	private MyListViewDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
	}

	/**
	 * Every close route ends here: the cancel button, taps on the layout, and back or outside
	 * touches, which cancel through dismiss. So the window closes only after the animation
	 * finishes.
	 */
	@Override
	public void dismiss()
	{

		Animation dismissAnimation = AnimationUtils.loadAnimation(context,
				R.anim.pull_bottom_out);
		animView.startAnimation(dismissAnimation);

		dismissAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				myDismiss();
			}
		});

	}

	/**
	 * Needed because super.dismiss written inside the anonymous listener would refer to the
	 * listener's superclass, not Dialog.
	 */
	private void myDismiss()
	{ // 这里记得带上原来的方法
		super.dismiss();
	}

	public static class Builder
	{
		private Context context;
		private List<String> strings;
		private DialogInterface.OnClickListener clickListener;
		private BaseAdapter oppAdapter;

		public Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * The strings feed the default adapter and are ignored once setListViewAdapter supplies an
		 * adapter.
		 */
		public Builder setItems(List<String> strings,
				DialogInterface.OnClickListener clickListener)
		{
			this.strings = strings;
			this.clickListener = clickListener;
			return this;
		}

		public Builder setListViewAdapter(BaseAdapter oppAdapter)
		{

			this.oppAdapter = oppAdapter;
			return this;
		}

		public Builder setOnClickListener(
				DialogInterface.OnClickListener clickListener)
		{
			this.clickListener = clickListener;
			return this;
		}

		public MyListViewDialog create()
		{

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyListViewDialog dialog = new MyListViewDialog(context,
					R.style.DialogMatchScreen);

			final View layout = inflater.inflate(R.layout.my_bottom_menu_dialog,
					null);
			dialog.animView = layout;
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			ListView listView = (ListView) layout.findViewById(R.id.menuListView);
			// Taps on the layout that no child consumes close the dialog.
			layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();
				}
			});

			// When no adapter is given, setItems must have been called, because the default
			// adapter reads the strings list.
			if (oppAdapter != null)
			{
				listView.setAdapter(oppAdapter);
			} else
			{
				listView.setAdapter(new MenuAdapter());
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3)
				{
					// Passes the tapped row index as which. The dialog is not dismissed here, so
					// the listener must do that itself, and a listener must be set because it is
					// called without a check.
					clickListener.onClick(dialog, arg2);
				}
			});
			Button cancel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();
				}
			});

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface arg0)
				{
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.push_bottom_in);
					layout.startAnimation(animation);
				}
			});
			return dialog;
		}

		class MenuAdapter extends BaseAdapter
		{

			@Override
			public int getCount()
			{
				return strings.size();
			}

			@Override
			public Object getItem(int arg0)
			{
				return strings.get(arg0);
			}

			@Override
			public long getItemId(int arg0)
			{
				return arg0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{

				// Inflates a new row on every call instead of reusing convertView.
				View view = LayoutInflater.from(context).inflate(R.layout.my_menu_item,
						null);
				final TextView textView = (TextView) view
						.findViewById(R.id.menuItemContent);
				textView.setText(strings.get(position));

				return view;
			}

		}
	}

}
