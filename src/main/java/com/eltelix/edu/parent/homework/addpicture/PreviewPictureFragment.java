/*
 * Pages through the presenter's pictures in a ViewPager and reports the shown page to the
 * presenter, which in turn updates the title. Swipes and presenter-driven moves both pass through
 * setCurrentPosition, which ignores the page already shown.
 */
package com.eltelix.edu.parent.homework.addpicture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltelix.edu.parent.R;

import java.util.List;

public class PreviewPictureFragment extends Fragment implements PreviewContract.PictureView, ViewPager.OnPageChangeListener {

    private PreviewPictureAdapter mPreviewPictureAdapter;
    private PreviewContract.Presenter mPresenter;
    private ViewPager mViewPager;
    List<ImageItem> pictures;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_pictures, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.pictureViewPager);

        // The list is read once here, so setPictures must be called on the presenter before this
        // view is created.
        pictures = mPresenter.getPictures();

        mPreviewPictureAdapter = new PreviewPictureAdapter(pictures, getActivity());

        mViewPager.setAdapter(mPreviewPictureAdapter);
        mViewPager.addOnPageChangeListener(this);

        // Opens at the index passed under the position argument; if the key is missing,
        // Bundle.getInt gives 0.
        mPresenter.setCurrentPosition(getArguments().getInt("position"));

        return view;
    }

    @Override
    public void showPictures() {
        mPreviewPictureAdapter.notifyDataSetChanged();
        // Sends the current page back to the presenter so the title's count reflects the updated
        // list.
        mPresenter.setCurrentPosition(getCurrentPosition());
    }

    @Override
    public void setCurrentPosition(int position) {
        // Skipping the page already shown stops the loop where setCurrentItem fires
        // onPageSelected, which calls back here with the same position.
        if (mViewPager != null && position != getCurrentPosition()) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void setPresenter(PreviewContract.Presenter presenter) {
        this.mPresenter = presenter;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPresenter.setCurrentPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
