/*
 * Reads the picture list and a start position from the launching intent. It attaches a title
 * fragment and a picture fragment to two containers, reusing any the fragment manager has
 * restored. Both fragments are then wired into a new PreviewPresenter, which is handed the list.
 */
package com.eltelix.edu.parent.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.homework.addpicture.ImageItem;
import com.eltelix.edu.parent.homework.addpicture.PreviewPictureFragment;
import com.eltelix.edu.parent.homework.addpicture.PreviewPresenter;
import com.eltelix.edu.parent.homework.addpicture.PreviewTitleFragmet;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.util.ActivityUtils;

import java.util.List;

public class PreviewPicturesActivity extends BaseFragmentActivity{

    private List<ImageItem> pictures;
    private PreviewPresenter mPreviewPresenter;
    private int position;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        Intent intent=getIntent();
        pictures= (List<ImageItem>) intent.getSerializableExtra("pics");
        // Falls back to position 1 when the caller passes no position.
        position=intent.getIntExtra("position",1);
        if(pictures==null){
            // finish only ends the activity after onCreate returns, so the fragment setup below
            // still runs.
            finish();
        }
        // Looking the fragment up by container id finds the instance restored after recreation, so
        // it is not added a second time.
        PreviewTitleFragmet titleFragmet= (PreviewTitleFragmet) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_title_container);
        if(titleFragmet==null){
            titleFragmet=new PreviewTitleFragmet();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),titleFragmet,R.id.fragment_title_container);
        }

        PreviewPictureFragment previewPictureFragment= (PreviewPictureFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if(previewPictureFragment==null){
            previewPictureFragment=new PreviewPictureFragment();
            // The start position is handed to a new picture fragment; a restored one keeps its
            // arguments.
            Bundle bundle=new Bundle();
            bundle.putInt("position",position);
            previewPictureFragment.setArguments(bundle);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),previewPictureFragment,R.id.fragment_container);
        }


        // A new presenter is built on every onCreate, so restored fragments are also bound to a
        // fresh one.
        mPreviewPresenter=new PreviewPresenter(previewPictureFragment,titleFragmet);
        mPreviewPresenter.setPictures(pictures);
    }
}
