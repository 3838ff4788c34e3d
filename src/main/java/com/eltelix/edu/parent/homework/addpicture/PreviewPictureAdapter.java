/*
 * Backs a ViewPager with one ImageView per picture, built when a page is needed and removed when
 * it is paged away; the view itself serves as the page key. The list is held as given, not copied,
 * so changes to it show after notifyDataSetChanged, which rebuilds every page.
 */
package com.eltelix.edu.parent.homework.addpicture;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltelix.edu.parent.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片预览的翻页适配器，每页一张图片（网络地址或本地路径）
 */
public class PreviewPictureAdapter extends PagerAdapter {

    private List<ImageItem> pictures;
    private Activity mActivity;
    private DisplayImageOptions options;

    public PreviewPictureAdapter(List<ImageItem> pictures, Activity activity) {
        this.pictures = pictures;
        this.mActivity = activity;
        // A null path shows default_error through showImageForEmptyUri, and a failed load shows it
        // through showImageOnFail.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_error)
                .showImageOnFail(R.drawable.default_error)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = pictures.get(position).getPath();
        // 本地图片需要加 file:// 前缀，UIL 才能加载
        if (path != null && !path.startsWith("http")) {
            path = "file://" + path;
        }
        ImageLoader.getInstance().displayImage(path, imageView, options);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 列表变化后重新创建所有页面
        return POSITION_NONE;
    }
}
