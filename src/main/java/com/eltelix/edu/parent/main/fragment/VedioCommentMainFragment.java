/*
 * Hosts VedioCommentFragment in the "comment" container and keeps a "comment_detail" container
 * next to it, showing one of the two at a time. It passes its own arguments to the list fragment,
 * and the list fragment calls showCommentDetail when a reply row is opened.
 */
package com.eltelix.edu.parent.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.eltelix.edu.parent.R;

public class VedioCommentMainFragment extends Fragment {
    private RelativeLayout mComment;
    private FrameLayout mComment_detail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vedio_comment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mComment = (RelativeLayout) view.findViewById(R.id.comment);
        mComment_detail = (FrameLayout) view.findViewById(R.id.comment_detail);
        // A list fragment already restored by the child manager is reused, so a new one is added
        // only on the first creation.
        VedioCommentFragment vedio = (VedioCommentFragment) getChildFragmentManager().findFragmentById(R.id.comment);
        if (vedio == null) {
            vedio = new VedioCommentFragment();
            // The same Bundle given to this fragment is passed on, so the child reads flag, id,
            // courseId and lecturer fields from it.
            vedio.setArguments(getArguments());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.comment, vedio);
            transaction.commit();
        }
        // The list is shown first and the detail container stays hidden until showCommentDetail is
        // called.
        showComment();
    }

    /**
     * Called by VedioCommentFragment.onReplyClick after it adds the detail fragment.
     */
    public void showCommentDetail() {
        mComment.setVisibility(View.GONE);
        mComment_detail.setVisibility(View.VISIBLE);
    }

    public void showComment() {
        mComment.setVisibility(View.VISIBLE);
        mComment_detail.setVisibility(View.GONE);
    }
}
