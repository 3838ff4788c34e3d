/*
 * Adapter that shows one local image file per item. Each file is decoded twice: first only its
 * bounds, then at a sample size chosen from the screen width.
 */
package com.eltelix.edu.parent.im.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 本地图片的翻页浏览：每页一张图片（按屏幕宽度缩小读入）
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;

	public ImageAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Views are reused, and a recycled one keeps its scale type.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String path = paths.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// E.g. a 3000-px-wide image on a 1080-px screen gives 3000/1080 = 2 and decodes at half
		// size. Narrower images give 0, which is raised to 1. An unreadable file leaves outWidth
		// at -1, which also gives 1.
		options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, screenWidth));
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		return imageView;
	}
}
