/*
 * Row view for a reside menu. Each constructor first inflates R.layout.residemenu_item into this
 * RelativeLayout through initViews, then fills the icon and title views. The four-argument form
 * also loads the icon from a string through BitmapUtils as a circle and sets a grade subtitle.
 * setRightImg shows or hides the selection marker, and setIcon and setTitle change the row after
 * it is built. Every view field stays null until initViews runs.
 */
package com.eltelix.edu.parent.main.residemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.util.BitmapUtils;

public class ResideMenuItem extends RelativeLayout {

	/** resideMenu item icon  设置图标*/
	private ImageView menu_item_icon;
	/** resideMenu item title   文字标题*/
	private TextView menu_item_title;
	/**  年级*/
	private TextView menu_item_grade;
	/**
	 * These display options apply only to the string-icon constructor: the image is stretched
	 * exactly to the view's size and cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
	private ImageLoadingListener listener;
	private ImageView menu_item_select;

	/**
	 * Only inflates the layout; the icon and title stay as the layout defines them until a setter
	 * is called.
	 */
	public ResideMenuItem(Context context) {
		super(context);

		initViews(context);
	}

	/**
	 * title is a string resource id here, so setText resolves it from resources.
	 */
	public ResideMenuItem(Context context, int icon, int title) {
		super(context);
		initViews(context);
		menu_item_icon.setImageResource(icon);
		menu_item_title.setText(title);
	}

	/**
	 * ResideMenuItem 初始化item界面
	 * @param context
	 * @param icon 
	 * @param title 显示文字
	 */
	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		initViews(context);
		menu_item_icon.setImageResource(icon);
		menu_item_title.setText(title);
	}

	public ResideMenuItem(Context context, String icon, String title, String subtitle) {
		super(context);
		initViews(context);
		// The icon string and the class's display options go to BitmapUtils.displayImage2Circle
		// together with the listener field.
		BitmapUtils.displayImage2Circle(menu_item_icon, icon,listener,options);
		menu_item_title.setText(title);
		menu_item_grade.setText(subtitle);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden marker takes no space in the row.
	 */
	public void setRightImg(boolean flag){
		if (flag) {
			menu_item_select.setVisibility(View.VISIBLE);
		}else {
			menu_item_select.setVisibility(View.GONE);
		}
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this attaches the layout as children of the item, so the findViewById
		// calls below find its views.
		inflater.inflate(R.layout.residemenu_item, this);
		menu_item_icon = (ImageView) findViewById(R.id.menu_item_icon);
		menu_item_title = (TextView) findViewById(R.id.menu_item_title);
		menu_item_grade = (TextView) findViewById(R.id.menu_item_grade);
		menu_item_select = (ImageView) findViewById(R.id.menu_item_select);
	}

	/**
	 * 设置的弹出菜单的  显示的图标
	 * @param icon
	 */
	public void setIcon(int icon) {
		menu_item_icon.setImageResource(icon);
	}

	/**
	 * resideMenu item title 设置弹出菜单显示文字
	 * @param title
	 */
	public void setTitle(int title) {
		menu_item_title.setText(title);
	}

	/**
	 * resideMenu item title
	 * @param title
	 */
	public void setTitle(String title) {
		menu_item_title.setText(title);
	}
}
