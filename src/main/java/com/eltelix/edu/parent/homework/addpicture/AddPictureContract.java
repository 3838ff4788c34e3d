/*
 * Defines what the add-picture view and presenter expect of each other. The view opens the picker,
 * shows the pictures and previews one by position. The presenter holds the picture list and a list
 * of maps from picture path to attachment id.
 */
package com.eltelix.edu.parent.homework.addpicture;

import com.eltelix.edu.parent.BasePresenter;
import com.eltelix.edu.parent.BaseView;

import java.util.List;
import java.util.Map;

public class AddPictureContract {
     public interface View extends BaseView<Presenter> {
         //点击添加按钮
         void showAddPictureUI();
         //显示图片
         void showPictures();
         //预览图片
         void showPreviewUI(int position);

     }
    /**
     * Package-private, so only classes in this package can implement or call it.
     */
    interface Presenter extends BasePresenter{
        //结果
        void result(int requestCode,int resultCode);
        //添加照片
        void addPictures(List<ImageItem > pictures);
        //获取所有的附件id
        List<Map<String, String>> getPictureIds();
        //获取list
        List<ImageItem> getPictures();
        //移出一个
        void removePicture(ImageItem item);

        void clear();
        //添加附件id
        void addPictureIds(Map<String, String> map);
        //移除一个附件id
        void removePictureId(String path);
    }
}
