// Stand-in for VerticalBannerView's BaseBannerAdapter (not served): the items a VerticalBannerView shows, one view an item.
package com.dino.verticalbanner;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> {
    private List<T> mDatas;
    private VerticalBannerView mBanner;

    public BaseBannerAdapter(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public void setData(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        if (mBanner != null) {
            mBanner.onDataChanged();
        }
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);

    int getCount() {
        return mDatas.size();
    }

    void setItem(View view, int position) {
        setItem(view, mDatas.get(position));
    }

    void attach(VerticalBannerView banner) {
        mBanner = banner;
    }
}
