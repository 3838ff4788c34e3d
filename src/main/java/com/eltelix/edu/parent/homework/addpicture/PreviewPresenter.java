/*
 * Owns the preview's picture list. On each position change it moves the pager and sets the title
 * to a one-based count over the list size.
 */
package com.eltelix.edu.parent.homework.addpicture;

import java.util.ArrayList;
import java.util.List;

public class PreviewPresenter implements PreviewContract.Presenter {

    private PreviewContract.PictureView mPictureView;
    private PreviewContract.TitleView mTitleView;
    private List<ImageItem> pictures;

    public PreviewPresenter(PreviewContract.PictureView pictureView, PreviewContract.TitleView titleView){
        this.mPictureView = pictureView;
        this.mTitleView = titleView;

        this.mPictureView.setPresenter(this);
        this.mTitleView.setPresenter(this);

        pictures = new ArrayList<>();

    }

    @Override
    public List<ImageItem> getPictures() {
        return pictures;
    }

    @Override
    public void setPictures(List<ImageItem> pictures) {
        this.pictures = pictures;
    }

    @Override
    public void setCurrentPosition(int position) {
        // Positions at or past the end are ignored. For example, position 2 with 5 pictures shows
        // 3/5, while position 5 does nothing.
        if(position < pictures.size()){
            mPictureView.setCurrentPosition(position);
            mTitleView.setTitle((position+1) + "/" + pictures.size());
        }

    }

    @Override
    public void start() {

    }
}
