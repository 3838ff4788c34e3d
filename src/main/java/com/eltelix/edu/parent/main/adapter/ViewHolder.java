/*
 * Holds the views of one row: a content layout, an image and two text views.
 */
package com.eltelix.edu.parent.main.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	RelativeLayout rlContent;
	ImageView imageView;
	TextView textView;
	TextView name;
}
