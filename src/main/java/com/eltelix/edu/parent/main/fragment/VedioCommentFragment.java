/*
 * Shows the comments for one course as a list with pull-to-refresh and load-more, and lets the
 * user post a text reply or open VideoCommentActivity to add an audio, image or video comment.
 * Each fetch goes through EduVolleyUtils.getData with the shared mComments list, the adapter, the
 * refresh layout and the empty-state view; getData calls back into updateInstance and setNoData
 * through the UpdateData interface. A new page is requested with the addTime of the last loaded
 * comment as its date. A successful post, or a VIDEO_COMMENT command on the default EventBus,
 * reloads the first page. Tapping reply on a row opens CommentDetailFragment in the parent's
 * detail slot.
 */
package com.eltelix.edu.parent.main.fragment;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.VideoCommentActivity;
import com.eltelix.edu.parent.main.adapter.CommentAdapter;
import com.eltelix.edu.parent.main.util.EduVolleyUtils;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.TimeUtils;
import com.eltelix.edu.parent.main.util.ViewUtil;
import com.eltelix.edu.parent.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Acts as the refresh layout delegate, the data callback target of EduVolleyUtils, the click
 * listener for the reply, add and media buttons, and the adapter's reply listener.
 */
public class VedioCommentFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        EduVolleyUtils.UpdateData, View.OnClickListener, CommentAdapter.OnReplyClickListener {
    private static final String TAG = "VedioCommentFragment";
    private ListView mListView;
    /**
     * One list instance is handed to both the adapter and every getData call, so rows loaded by
     * getData appear through this same reference.
     */
    private List<JSONObject> mComments;

    private BGARefreshLayout mRefreshLayout;
    private CommentAdapter mAdapter;
    /**
     * PAGENO is set to 1 on refresh and recomputed from the list size before each load-more.
     */
    private int PAGENO = 1;
    private int PAGESIZE = 10;
    /**
     * Set only by updateInstance; refreshing clears it so load-more works again after a
     * pull-to-refresh.
     */
    private boolean mNoMoreData;
    private LinearLayout mLoading;
    /**
     * Holds the course id read from the arguments; it goes into every request URL, the posted
     * reply and the intent extras.
     */
    private String id = "";
    private Button btnReply, mAddBtn;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheOnDisk(true).build();
    private EditText replyContent;
    private ProgressDialog progressDialog;
    /**
     * The value 1 shows the add button and its type picker; any other value, including a missing
     * "flag" argument (read as 0), hides them.
     */
    private int mFlag;
    private RelativeLayout mComment;
    private FrameLayout mComment_detail;
    private ImageLoadingListener listener;


    private View noDataView;
    private ImageView noData;
    private EduVolleyUtils mEduVolleyUtils;
    private EventBus eventBus;

    private int mScreenWidth;
    private int mAnimationWidth;
    private View bottom_send;
    private ValueAnimator mMAnimator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once per fragment instance in onCreate, before any view exists, so
        // initView can hand it to the adapter and to getData.
        mComments = new ArrayList<>();
        this.eventBus = EventBus.getDefault();
        // The fragment stays registered from onCreate until onDestroy, so commands arrive even
        // while the view is not shown.
        this.eventBus.register(this);
    }


    /**
     * With this EventBus, a method named onEventMainThread is delivered on the main thread, so
     * refreshing can touch views here.
     */
    public void onEventMainThread(EduURLConstant.COMMANDS command) {
        Log.i("VedioCommentFragment", "------------------------commands=" + command);
        if (command == EduURLConstant.COMMANDS.VIDEO_COMMENT) {
            refreshing();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.eventBus.unregister(this);
    }



    @Override
    public void onStop() {
        super.onStop();
        // Stops playback only while it is playing; the media player is reset after the stop.
        if (mAdapter.getMediaPlayer() != null && mAdapter.getMediaPlayer().isPlaying()) {
            mAdapter.getMediaPlayer().stop();
            mAdapter.getMediaPlayer().reset();
            mAdapter.getAd().stop();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vedio_comment_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mEduVolleyUtils = new EduVolleyUtils();
        mEduVolleyUtils.setmUpdateData(this);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.vedio_comment_refresh);
        mRefreshLayout.setDelegate(this);

        mComment = (RelativeLayout) view.findViewById(R.id.comment);
        mComment_detail = (FrameLayout) view.findViewById(R.id.comment_detail);

        mAddBtn = (Button) view.findViewById(R.id.add_btn);
        btnReply = (Button) view.findViewById(R.id.vedio_comment_reply_btn);
        replyContent = (EditText) view.findViewById(R.id.vedio_comment_replyContent);
        btnReply.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        View type_picker = view.findViewById(R.id.type_picker);
        View send = view.findViewById(R.id.send);
        bottom_send = view.findViewById(R.id.content);
        mScreenWidth = ScreenUtil.getScreenWidth(getActivity());
        // getArguments() must be non-null here, as every branch below reads from it.
        mFlag = getArguments().getInt("flag");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) type_picker.getLayoutParams();
        // The picker width is the screen width minus 50dp; on a 1080px screen at density 3 that is
        // 1080 - 150 = 930px.
        mAnimationWidth = mScreenWidth - ScreenUtil.dip2px(getActivity(), 50);
        params.width = mAnimationWidth;
        type_picker.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) send.getLayoutParams();
        // Flag 1 reads the course id from "id" and narrows the send area to the picker width;
        // otherwise it reads "courseId", the send area takes the full screen width and a 10dp left
        // padding is added.
        if (mFlag == 1) {
            id = getArguments().getString("id");
            params1.width = mAnimationWidth;
            view.findViewById(R.id.ll_add).setVisibility(View.VISIBLE);
        } else {
            id = getArguments().getString("courseId");
            params1.width = mScreenWidth;
            view.findViewById(R.id.ll_add).setVisibility(View.GONE);
            bottom_send.setPadding(ScreenUtil.dip2px(getActivity(), 10), 0, 0, 0);
        }
        // the send bar is wider than the screen and starts shifted left, hiding the type picker
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bottom_send.getLayoutParams();
        // With the 930px example, the bar is 930 + 1080 = 2010px wide with a left margin of -930,
        // so only its right 1080px are on screen.
        params2.width = mAnimationWidth + mScreenWidth;
        params2.leftMargin = -mAnimationWidth;
        bottom_send.setLayoutParams(params2);
        send.setLayoutParams(params1);

        view.findViewById(R.id.btn_add_audio).setOnClickListener(this);
        view.findViewById(R.id.btn_add_pic).setOnClickListener(this);
        view.findViewById(R.id.btn_add_video).setOnClickListener(this);

        // 为下拉刷新设置自定义的下拉刷新头部视图
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mListView = (ListView) view.findViewById(R.id.vedio_comment_list);
        // Must run before the first getData call, which receives noDataView as an argument.
        setNoData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        mLoading = (LinearLayout) view.findViewById(R.id.vedio_ll_loading);
        mAdapter = new CommentAdapter(getActivity());
        mAdapter.setList(mComments);
        mAdapter.setListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        Log.d(TAG, "---------------VedioCommentFragment--------------id=" + id);
        StringBuilder builder = new StringBuilder();
        // The first page asks for comments of type "after" with an all-digit zero date and a limit
        // of PAGESIZE (10).
        builder.append(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/mobile/find/comments?").append("courseId=").append(id).append("&type=after")
                .append("&date=0000000000000").append("&limit=").append(PAGESIZE);
        mEduVolleyUtils.getData(builder.toString(), getActivity(), mComments, PAGENO, mRefreshLayout, mAdapter, mLoading, TAG, noDataView, getResources().getString(R.string.no_vedio_comments));

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        if (noData != null)
            ((ViewGroup) mListView.getParent()).removeView(noData);
        refreshing();
    }

    private void refreshing() {


        if (noData != null)
            ((ViewGroup) mListView.getParent()).removeView(noData);
        // Clearing the flag and the page number starts paging over from the first page.
        mNoMoreData = false;
        PAGENO = 1;
        StringBuilder builder = new StringBuilder();
        builder.append(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/mobile/find/comments?").append("courseId=").append(id)
                .append("&type=after").append("&date=0000000000000").append("&limit=").append(PAGESIZE);

        mEduVolleyUtils.getData(builder.toString(), getActivity(), mComments, PAGENO, mRefreshLayout, mAdapter, mLoading, TAG, noDataView, getResources().getString(R.string.no_vedio_comments));


    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean res = false;
        // Loads only while mNoMoreData is false. Once getData reports true through updateInstance,
        // the footer is closed at once and false is returned.
        if (!mNoMoreData) {
            res = true;
            long addTime = 0;
            // With an empty list the date stays 0; otherwise it is the addTime of the last row,
            // and the "before" query asks for the comments that follow it.
            if (!mComments.isEmpty()) {
                try {
                    addTime = mComments.get(mComments.size() - 1).getLong("addTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/mobile/find/comments?").append("courseId=").append(id).append("&type=before")
                    .append("&date=").append(addTime).append("&limit=").append(PAGESIZE);
            // The page number comes from the rows already loaded; with 23 comments it is 23 / 10 +
            // 1 = 3.
            PAGENO = mComments.size() / PAGESIZE + 1;
            mEduVolleyUtils.getData(builder.toString(), getActivity(), mComments, PAGENO, mRefreshLayout, mAdapter, mLoading, TAG, noDataView, getResources().getString(R.string.no_vedio_comments));
        } else {
            // Nothing more to load, so the footer is closed at once.
            mRefreshLayout.endLoadingMore();
        }

        return res;
    }


    /**
     * Posts the reply JSON and dismisses progressDialog in onError and onNext, so the caller must
     * create and show progressDialog before calling this.
     */
    public void saveReply(String url, Context context, JsonObject jsonObject) {
        EduApi.instance().postJsonObjectObservable(url, jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        // The dialog is dismissed on failure too, so it never stays on screen
                        // after an error.
                        progressDialog.dismiss();


                    }

                    @Override
                    public void onNext(JsonObject json) {
                        progressDialog.dismiss();
                        if (json != null) {
                            String msg = json.get("msg").getAsString();
                            Log.d(TAG, "----------------------------------json.getInt===" + json.get("code").getAsInt());

                            // Only code 200 reloads the first page, clears the input and hides the
                            // keyboard; any other code leaves the typed text in place.
                            if (json.get("code").getAsInt() == 200) {
                                refreshing();
                                replyContent.setText("");
                                // The response can arrive after the fragment has left its
                                // activity, so the keyboard is hidden only while getActivity() is
                                // non-null.
                                if (getActivity() != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(replyContent.getWindowToken(), 0);
                                }
                            }
                        }
                    }
                });

    }


    @Override
    public void updateInstance(boolean isOver) {
        // Called back by EduVolleyUtils; true blocks further load-more requests until the next
        // refresh.
        mNoMoreData = isOver;
    }

    @Override
    public void setNoData() {
        // Stores the empty-state view built for the list so it can be passed to each getData call.
        noDataView = ViewUtil.setNoData(getActivity(), mListView);
    }

    @Override
    public void onClick(View v) {
        JsonObject jsonParam = null;
        // The intent is built on every click, but only the three media buttons start it; each adds
        // its own contentType extra.
        Intent intent = new Intent(getActivity(), VideoCommentActivity.class);
        intent.putExtra("lecturerUid", getArguments().getString("lecturerUid", ""));
        intent.putExtra("lecturerName", getArguments().getString("lecturerName", ""));
        intent.putExtra("courseId", id);
        switch (v.getId()) {
            case R.id.vedio_comment_reply_btn:

                String contentStr = replyContent.getText().toString();
                // Empty input shows a toast and returns before any dialog or request is made.
                if (TextUtils.isEmpty(contentStr)) {
                    Toast.makeText(getActivity(), getString(R.string.vedio_comment_reply_content_null), Toast.LENGTH_SHORT)
                            .show();

                    return;
                } else {
                    jsonParam = new JsonObject();

                    try {
                        jsonParam.addProperty("courseId", id);
                        jsonParam.addProperty("playbackId", "");
                        jsonParam.addProperty("lecturerUid", getArguments().getString("lecturerUid", ""));
                        jsonParam.addProperty("lecturerName", getArguments().getString("lecturerName", ""));
                        jsonParam.addProperty("commentUid", EleduApplication.getInstance().getUserBean().getId());
                        jsonParam.addProperty("commentName", EleduApplication.getInstance().getUserBean().getRealName());
                        // The org.json getString throws JSONException when the selected child has
                        // no class_id or class_name, and the catch below then returns without
                        // posting.
                        jsonParam.addProperty("commentClassId", EleduApplication.getInstance().getSelectChildrenJsonObject()
                                .getString("class_id"));
                        jsonParam.addProperty("commentClassName", EleduApplication.getInstance().getSelectChildrenJsonObject()
                                .getString("class_name"));

                        jsonParam.addProperty("contentType", "TEXT");
                        jsonParam.addProperty("textContent", contentStr);
                        jsonParam.add("mediaContent", new JsonArray());
                        jsonParam.addProperty("mediaSuffix", "");
                        jsonParam.addProperty("deviceType", "Android");
                        jsonParam.addProperty("deviceName", Build.MODEL);
                        jsonParam.add("thumb", new JsonArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }


                // The dialog is created and shown before saveReply, whose callbacks dismiss it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.vedio_comment_reply_submit));
                progressDialog.show();
                saveReply(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/save", getActivity(), jsonParam);

                break;
            case R.id.btn_add_audio:
                intent.putExtra("contentType", "AUDIO");
                startActivity(intent);
                break;
            case R.id.btn_add_video:
                intent.putExtra("contentType", "VIDEO");
                startActivity(intent);
                break;
            case R.id.btn_add_pic:
                intent.putExtra("contentType", "IMAGE");
                startActivity(intent);
                break;
            case R.id.add_btn:
                // The animator is built on the first tap, after initView has set mAnimationWidth.
                if (mMAnimator == null) {
                    marginValueAnimator();
                }
                // The first tap plays the animator forward, moving the margin from
                // -mAnimationWidth to 0 to slide the picker in; the next tap reverses it, and the
                // flag flips after each tap.
                if (isReverse) {
                    mMAnimator.setTarget(bottom_send);
                    mMAnimator.start();
                } else {
                    mMAnimator.setTarget(bottom_send);
                    mMAnimator.reverse();
                }
                isReverse = !isReverse;
                break;
        }

    }

    /**
     * Starts as true because the bar begins in its shifted-left position.
     */
    private boolean isReverse = true;

    public void marginValueAnimator() {

        // Animates from the starting margin set in initView to 0, so the forward run shows the
        // type picker and the reverse run hides it again.
        mMAnimator = ValueAnimator.ofInt(-mAnimationWidth, 0);
        mMAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int animatorValue = (int) animation.getAnimatedValue();
                Log.i(TAG, "onAnimationUpdate: " + animatorValue);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bottom_send
                        .getLayoutParams();
                // Each frame moves the bar by its left margin. The rotation uses integer division
                // after the multiply: at -465 of -930 it gives 45 * -465 / 930 = -22, plus 45 = 23
                // degrees.
                marginLayoutParams.leftMargin = animatorValue;
                bottom_send.setLayoutParams(marginLayoutParams);
                // rotates the add button between 0 and 45 degrees as the bar slides
                mAddBtn.setRotation(45 * animatorValue / mAnimationWidth + 45);
            }
        });
        // Both directions take 300 ms.
        mMAnimator.setDuration(300);
    }

    @Override
    public void onReplyClick(int position) {

        // Looks for an existing detail fragment through the parent fragment's manager, and creates
        // a new one only when none is found.
        CommentDetailFragment commentDetailFragment = (CommentDetailFragment) getParentFragment().getFragmentManager().findFragmentById(R.id.comment_detail);
        if (commentDetailFragment == null) {
            commentDetailFragment = new CommentDetailFragment();
        }
        JSONObject obj = mComments.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("contentType", JsonUtil.getStringValue(obj, "contentType", ""));
        bundle.putString("toCommentUid", JsonUtil.getStringValue(obj, "commentUid", ""));
        bundle.putString("name", JsonUtil.getStringValue(obj, "commentName", ""));
        bundle.putString("content", JsonUtil.getStringValue(obj, "textContent", ""));
        // The avatar URL is built from the commenter uid followed by "&show=1".
        bundle.putString("photoUrl", EduURLConstant.AVATAR_IMG_UID_URL + JsonUtil.getStringValue(obj, "commentUid", "") + "&show=1");
        bundle.putString("toCommentId", JsonUtil.getStringValue(obj, "id", ""));
        bundle.putString("lecturerUid",JsonUtil.getStringValue(obj, "lecturerUid", ""));
        bundle.putString("lecturerName",JsonUtil.getStringValue(obj, "lecturerName", ""));
        bundle.putString("courseId", JsonUtil.getStringValue(obj, "courseId", ""));
        bundle.putString("replyCount",JsonUtil.getStringValue(obj, "replyCount", ""));
        bundle.putString("mediaURL", JsonUtil.getStringValue(obj, "mediaURL", ""));
        bundle.putString("thumbURL", JsonUtil.getStringValue(obj, "thumbURL", ""));
        // A missing or unreadable addTime gives -1, and then no "time" argument is added.
        Long ctime = JsonUtil.getLongValue(obj, "addTime", "-1");
        if (ctime != -1) {
            String time = TimeUtils.getTime(ctime);
            // Only a time string longer than 10 characters passes on its characters from index 5
            // to 9; a shorter one gives an empty string.
            bundle.putString("time", time.length() <= 10 ? "" : time.substring(5, 10));
        }
        commentDetailFragment.setArguments(bundle);
        // The detail fragment goes into the comment_detail container, and the parent is then told
        // to hide the list and show that container.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.comment_detail, commentDetailFragment);
        transaction.commit();
        ((VedioCommentMainFragment) getParentFragment()).showCommentDetail();
    }
}
