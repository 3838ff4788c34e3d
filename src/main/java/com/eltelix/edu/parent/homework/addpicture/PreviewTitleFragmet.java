/*
 * Title bar fragment for the picture preview: its back button finishes the host activity, and it
 * shows a title pushed in through setTitle. The title is kept in a field so it can arrive before
 * or after the view exists. Whichever of onCreateView and setTitle runs second puts the title on
 * screen.
 */
package com.eltelix.edu.parent.homework.addpicture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

/**
 * 图片预览的标题栏：返回按钮和 "当前/总数" 标题
 */
public class PreviewTitleFragmet extends Fragment implements PreviewContract.TitleView {

    private PreviewContract.Presenter mPresenter;
    private TextView tvTitle;
    private String title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_title, container, false);
        tvTitle = (TextView) view.findViewById(R.id.txt_title_name);
        view.findViewById(R.id.txt_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole preview screen, not just this fragment.
                getActivity().finish();
            }
        });
        // 标题可能在视图创建之前就已设置
        if (title != null) {
            tvTitle.setText(title);
        }
        return view;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void setPresenter(PreviewContract.Presenter presenter) {
        this.mPresenter = presenter;
    }
}
