/*
 * Declares the preview screen's contract: a paging picture view, a title view that shows the
 * position, and a presenter that owns the picture list and sends each position change to both
 * views.
 */
package com.eltelix.edu.parent.homework.addpicture;

import com.eltelix.edu.parent.BasePresenter;
import com.eltelix.edu.parent.BaseView;

import java.util.List;

public class PreviewContract {

    public interface PictureView extends BaseView<Presenter>{

        void showPictures();

        void setCurrentPosition(int position);

        int getCurrentPosition();

    }

    public interface TitleView extends BaseView<Presenter>{

        void setTitle(String title);

    }

    interface Presenter extends BasePresenter{

        List<ImageItem> getPictures();
        void setPictures(List<ImageItem> pictures);
        void setCurrentPosition(int position);

    }

}
