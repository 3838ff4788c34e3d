/*
 * One ConvenientBanner page: createView builds a center-cropped ImageView, and UpdateUI sets the
 * page's drawable resource id on it, so createView must run on a holder before its UpdateUI.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 轮播图的一页: 显示一张本地图片资源
 */
public class LocalImageHolderView implements Holder<Integer> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
