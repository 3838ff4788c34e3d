/*
 * Feeds a grid of square picture cells plus a trailing add cell, capped at maxSize cells. Each
 * picture cell loads its image through Universal Image Loader. It shows a progress overlay until
 * the presenter's id list holds a map keyed by that picture's path. Its delete button removes the
 * entry from the list shared with the caller, and when no other entry has the same path it also
 * drops the id from the presenter and from AddPictureFragment.urlkey.
 */
package com.eltelix.edu.parent.homework.addpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.eltelix.edu.parent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddPictureAdapter extends BaseAdapter {
    private int maxSize;
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private List<ImageItem> picturePaths;
    /**
     * Cell side in pixels, worked out on the first getView that sees a parent wide enough and then
     * reused.
     */
    private int contentWidth;
    private  List<String> urlkey = new ArrayList<>();

    private AddPictureContract.Presenter mPresenter;
    private int type;

    public AddPictureAdapter(int maxSize, Context mContext, AddPictureContract.Presenter mPresenter,int type) {
        this.type=type;
        this.mPresenter=mPresenter;
        this.maxSize = maxSize;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        // One placeholder covers loading, empty and failed URIs; images are cached in memory and
        // decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_error)
                        .showImageForEmptyUri(R.drawable.default_error)
                        .showImageOnFail(R.drawable.default_error)
                        .cacheInMemory(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .resetViewBeforeLoading(true)
                        .displayer(new FadeInBitmapDisplayer(100))
                        .build();
    }

    public void setPicturePaths(List<ImageItem> picturePaths) {
        // The caller's list is kept as given, so deletes made here change that list as well.
        this.picturePaths = picturePaths;
        notifyDataSetChanged();
    }

    public AddPictureAdapter(int maxSize, List<ImageItem> picturePaths, Context mContext,
                             AddPictureContract.Presenter mPresenter,int type) {
        this(maxSize,mContext,mPresenter,type);
        this.picturePaths = picturePaths;
    }

    @Override
    public int getCount() {
        // With maxSize 9: a null list gives 1 cell (add only), 3 pictures give 4 cells, and 9 or
        // more give 9 cells with no add cell.
        return picturePaths==null?1:(picturePaths.size() < maxSize ? picturePaths.size() + 1: maxSize);
    }

    @Override
    public Object getItem(int i) {
        return picturePaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call, so the recycled view is never reused.
        view=mInflater.inflate(R.layout.single_imageview_item,null,false);
        RelativeLayout progressRl=view.findViewById(R.id.chat_item_pic_pro_rl);
        TextView progress=view.findViewById(R.id.chat_item_pic_pro_tv);
        ImageView imageView=view.findViewById(R.id.image);
        ImageView delelte=view.findViewById(R.id.img_delete);
        FrameLayout content=view.findViewById(R.id.content);
        FrameLayout.LayoutParams params;
        if(contentWidth<=0) {
            // Three columns with four dp_20 gaps; for example, a 1080 px parent with dp_20 = 40 px
            // gives (1080 - 160) / 3 = 306 px.
            contentWidth = viewGroup.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_20) * 4;
            contentWidth = contentWidth / 3;
        }
        params= (FrameLayout.LayoutParams) content.getLayoutParams();
        params.width=contentWidth;
        params.height=contentWidth;
        content.setLayoutParams(params);
        if(isAddbtn(i)){
            progressRl.setVisibility(View.GONE);
            delelte.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.add_picture);
        }else{
            progressRl.setVisibility(View.VISIBLE);
            String imagePath=picturePaths.get(i).getPath();
            // The overlay hides as soon as any map in the id list has a key equal to this path.
            List<Map<String, String>> keyList = mPresenter.getPictureIds();
            for (int m = 0; m < keyList.size(); m++) {
                Map<String, String> keyMap = keyList.get(m);
                for (String key : keyMap.keySet()) {
                    if (key.equals(imagePath)){
                        progressRl.setVisibility(View.GONE);
                    }
                }
            }
            view.setTag(imagePath);
            if(!imagePath.startsWith("http")){
                imagePath="file://"+imagePath;
            }
            ImageLoader.getInstance().displayImage(imagePath,imageView,options);
        }


        delelte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //此时你想要删除的图片是否有相同
                if(!hasSamePicture(i)){
                    String path=picturePaths.get(i).getPath();
                    mPresenter.removePictureId(path);
                    AddPictureFragment.urlkey.remove(path);
                }
                // remove(int) deletes by index, not by matching the item.
                picturePaths.remove(i);
                Log.i("AddPictureAdapter", "onClick:   picturePaths"+picturePaths.size());
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Returns false without scanning when the list holds as many entries as there are ids.
     * Otherwise it compares every other position's path; for paths [a, b, a] with 2 ids, position
     * 0 finds a at position 2 and returns true.
     */
    private boolean hasSamePicture(int position) {
        String current=picturePaths.get(position).getPath();//当前选择的path
        if(picturePaths.size()==mPresenter.getPictureIds().size()){

            return false;
        }
            for (int i=0;i<picturePaths.size();i++){
                if(i==position)
                    continue;
                if(picturePaths.get(i).getPath().equals(current))
                    return true;
            }
            return false;

    }

    /*
    * 检查当前条目是否是添加按钮
    * */
    private boolean isAddbtn(int position) {
        // A count of 1 covers both the null and the empty list, and checking it first avoids
        // reading the size of a null list.
        return getCount() == 1 || (position==getCount()-1&&picturePaths.size()<maxSize);
    }




}
