/*
 * Shows one course comment as a header above the list of replies to it, and lets the parent post a
 * text reply. The fragment arguments carry the header's fields, media URLs and the ids of the
 * comment being answered. initView builds the views and calls getData, which fetches the replies
 * into mComments for CommentDetailAdapter to render. The reply button builds a JSON body for
 * saveReplyOther, and a code 200 answer reloads the list through refreshing. Audio playback uses
 * one MediaPlayer shared by a worker thread, its prepared callback, onStop and the back button,
 * each locking on the fragment instance.
 */
package com.eltelix.edu.parent.main.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.homework.PreviewPicturesActivity;
import com.eltelix.edu.parent.homework.addpicture.ImageItem;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.VideoDisplayActivity_v2;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.EduVolleyUtils;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.main.util.TimeUtils;
import com.eltelix.edu.parent.main.util.ViewUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

/**
 * Acts as its own click listener, pull-to-refresh delegate and EduVolleyUtils.UpdateData callback,
 * so updateInstance and setNoData can also be called from EduVolleyUtils.
 */
public class CommentDetailFragment extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, EduVolleyUtils.UpdateData {

    private ImageView mBack;
    private ImageView face;
    private TextView name, time;
    private TextView content;
    private Context context;
    private String commentId;         //回复id
    private BGARefreshLayout mRefreshLayout;
    private ListView mListView;
    private View mHeaderView;
    private View noDataView;
    private ImageView noData;
    private CommentDetailAdapter mAdapter;
    /**
     * Shared with CommentDetailAdapter, which reads it by position; a successful non-empty load
     * replaces its whole contents.
     */
    private List<JSONObject> mComments;
    private ProgressDialog progressDialog;
    private Button mReply;
    private EditText replyContent;
    private LinearLayout mLoading;
    /**
     * Also serves as the Volley request tag that onStop cancels.
     */
    private static final String TAG = CommentDetailFragment.class.getSimpleName();
    private EduVolleyUtils mEduVolleyUtils;
    /**
     * Reset to false on pull-to-refresh and overwritten by the updateInstance callback.
     */
    private boolean mNoMoreData;

    /**
     * PAGENO is reset to 1 on refresh, but the replies request built in getData carries no page or
     * size parameter.
     */
    private int PAGENO = 1, PAGESIZE = 10;
    private Subscription mSubscription;
    /**
     * Replaced on each audio tap in the header; onStop, the back button and the completion
     * callback stop it.
     */
    private AnimationDrawable ad;
    /**
     * Created lazily by startPlayAudio; every read or write happens while locked on this fragment.
     */
    private MediaPlayer mMediaPlayer;
    private ImageLoadingListener listener;
    /**
     * Shared by the header images and every reply avatar: stretched to the exact view size and
     * cached in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.comment_detail_frg, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
        // Takes the same lock as the setup thread so the player cannot be released while it is
        // being configured; ad is set here because the player only exists after an audio tap
        // assigned it.
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                ad.stop();
            }
        }
    }

    /**
     * The order matters: the header is built before it is handed to the refresh layout, and
     * commentId is read before getData uses it in the request path. The loading view stays up
     * until the first response or error.
     */
    private void initView(View view) {
        context = getActivity();
        Bundle arguments = getArguments();
        mEduVolleyUtils = new EduVolleyUtils();
        mEduVolleyUtils.setmUpdateData(this);
        mComments = new ArrayList<>();
        mBack = (ImageView) view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        View headerView = getHeadView(arguments);
        replyContent = (EditText) view.findViewById(R.id.vedio_comment_replyContent);
        mReply = (Button) view.findViewById(R.id.vedio_comment_reply_btn);
        mReply.setOnClickListener(this);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.comment_detail_refresh);
        mRefreshLayout.setDelegate(this);
        // The original comment becomes the refresh layout's custom header rather than a ListView
        // header, so it sits above the pull indicator.
        mRefreshLayout.setCustomHeaderView(headerView, true);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true/*是否支持上拉加载*/);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mListView = (ListView) view.findViewById(R.id.comment_detail_list);
        // The returned view is later filled with a message and image by setNoData when no replies
        // are available.
        noDataView = ViewUtil.setNoData(getActivity(), mListView);
        mHeaderView = headerView;
        mLoading = (LinearLayout) view.findViewById(R.id.vedio_ll_loading);
        mAdapter = new CommentDetailAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mLoading.setVisibility(View.VISIBLE);
        // The same "toCommentId" argument is sent as the reply target in onClick, so the list and
        // new replies refer to one comment.
        commentId = getArguments().getString("toCommentId");
        Log.d(TAG, "-----------------------------commentId=" + commentId);
        getData();
    }

    @NonNull
    private View getHeadView(Bundle arguments) {
        String type = arguments.getString("contentType");
        int resId = R.layout.item_comment_text;
        if ("TEXT".equals(type)) {
            resId = R.layout.item_comment_text;
        } else if ("IMAGE".equals(type)) {
            resId = R.layout.item_comment_picture;
        } else if ("AUDIO".equals(type)) {
            resId = R.layout.item_comment_audio;
        } else if ("VIDEO".equals(type)) {
            resId = R.layout.item_comment_video;
        }
        // Inflated without a parent because the refresh layout hosts it.
        View headerView = LayoutInflater.from(getActivity()).inflate(resId, null);
        String nameStr = arguments.getString("name");
        String contentStr = arguments.getString("content");
        String timeStr = arguments.getString("time");
        this.name = (TextView) headerView.findViewById(R.id.name);
        time = (TextView) headerView.findViewById(R.id.time);
        TextView replyCount = (TextView) headerView.findViewById(R.id.replyCount);
        TextView content = (TextView) headerView.findViewById(R.id.content);
        ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
        RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.rl_reply);
        // When StringUtils.isEmptyAddNull reports the value as empty, the name shows an empty
        // string instead.
        this.name.setText(StringUtils.isEmptyAddNull(nameStr) ? "" : nameStr);
        // An empty body is hidden so a picture, audio or video header shows no blank text row.
        if (!TextUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
            content.setText(contentStr);
        }
        time.setText(StringUtils.isEmptyAddNull(timeStr) ? "" : timeStr);
        replyCount.setText(arguments.getString("replyCount"));
        String faceUrl = arguments.getString("photoUrl");
        Log.d(TAG, "-------------------------------faceUrl=" + faceUrl);
        // The avatar is only requested when a URL was passed; otherwise the layout's default image
        // stays.
        if (!StringUtils.isEmptyAddNull(faceUrl)) {
            BitmapUtils.displayImage2Circle(avatar, faceUrl, listener, options);
        }
        String thumbURL = arguments.getString("thumbURL");
        String mediaURL = arguments.getString("mediaURL");
        // The list shows the thumbnail, while a tap opens the full-size mediaURL in the preview
        // screen as a one-item list.
        if ("IMAGE".equals(type)) {
            ImageView picture = (ImageView) headerView.findViewById(R.id.iv_picture);
            ImageLoader.getInstance().displayImage(thumbURL, picture, options);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PreviewPicturesActivity.class);
                    List<ImageItem> imageItems = new ArrayList<>();
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPath(mediaURL);
                    imageItems.add(imageItem);
                    // The ArrayList is cast to Serializable so it can travel as an intent extra.
                    intent.putExtra("pics", (Serializable) imageItems);
                    context.startActivity(intent);
                }
            });
        } else if ("AUDIO".equals(type)) {
            LinearLayout ll_audio = (LinearLayout) headerView.findViewById(R.id.ll_audio);
            ImageView ivAudio = (ImageView) headerView.findViewById(R.id.ivAudio);
            ll_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh animation is stored in the field on every tap, so onStop and the
                    // back button stop the one currently running.
                    ad = (AnimationDrawable) context.getResources().getDrawable(R.drawable.l_voice);
                    ivAudio.setImageDrawable(ad);
                    ad.start();
                    startPlayAudio(ad, mediaURL, ivAudio);
                }
            });
        } else if ("VIDEO".equals(type)) {
            FrameLayout fl_video = (FrameLayout) headerView.findViewById(R.id.fl_video);
            ImageView ivVideo = (ImageView) headerView.findViewById(R.id.ivVideo);
            fl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoDisplayActivity_v2.class);
                    // The player is started in stream mode with the media URL and fixed "flag" and
                    // "broadcastType" extras.
                    intent.putExtra(VideoDisplayActivity_v2.MEDIA, VideoDisplayActivity_v2.STREAM_VIDEO);
                    intent.putExtra("flag", 2);
                    intent.putExtra("broadcastType", 3);
                    intent.putExtra("url", mediaURL);
                    context.startActivity(intent);
                }
            });
            ImageLoader.getInstance().displayImage(thumbURL, ivVideo, options);
        }
        // View.setBackground exists only from API 16, so older devices keep the layout's own
        // background.
        if (Build.VERSION.SDK_INT >= 16) {
            headerView.setBackground(content.getResources().getDrawable(R.drawable.bg_bottom_line_gray));
        }
        return headerView;
    }

    /**
     * Runs player setup on a new thread so setDataSource stays off the UI thread. The existing
     * player is reused: stop and reset clear it before the new source is set, so another tap
     * restarts playback. The completion and IOException paths restore the idle speaker icon
     * through runOnUiThread, since those callbacks do not run on the UI thread.
     */
    private void startPlayAudio(AnimationDrawable ad, String url, ImageView ivAudio) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same lock as onStop and the back button, so a release cannot interleave with
                    // this setup.
                    synchronized (CommentDetailFragment.this) {
                        if (mMediaPlayer == null) {
                            mMediaPlayer = new MediaPlayer();
                        }
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setDataSource(url);
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ad.stop();
                                        ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                                    }
                                });
                            }
                        });
                        // Playback starts once the asynchronous prepare completes.
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Locks before starting, so start does not run while another
                                // thread is stopping or releasing the player.
                                synchronized (CommentDetailFragment.this) {
                                    mp.start();
                                }
                            }
                        });
                        mMediaPlayer.prepareAsync();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ad.stop();
                            ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                synchronized (this) {
                    // The player is only stopped here, not released; release happens in onStop.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                        ad.stop();
                    }
                }
                ((VedioCommentMainFragment) getParentFragment()).showComment();
                break;
            case R.id.vedio_comment_reply_btn:
                String contentStr = replyContent.getText().toString();
                // Blank input shows a toast and sends nothing.
                if (TextUtils.isEmpty(contentStr)) {
                    Toast.makeText(getActivity(), getString(R.string.vedio_comment_reply_content_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "----------------------content=" + contentStr);
                JsonObject jsonParam = new JsonObject();
                // getString on the selected child's org.json object throws when "class_id" or
                // "class_name" is missing; the click then returns before any dialog or request.
                try {
                    jsonParam.addProperty("courseId", getArguments().getString("courseId"));
                    // Only text replies are sent from here, so the media fields, suffix, playback
                    // id and thumbnail are empty.
                    jsonParam.addProperty("playbackId", "");
                    jsonParam.addProperty("lecturerUid", getArguments().getString("lecturerUid", ""));  // 老师的userId
                    jsonParam.addProperty("lecturerName", getArguments().getString("lecturerName", ""));    // 老师名字
                    jsonParam.addProperty("commentUid", EleduApplication.getInstance().getUserBean().getId());    //评论人的信息
                    jsonParam.addProperty("commentName", EleduApplication.getInstance().getUserBean().getRealName());
                    jsonParam.addProperty("commentClassId", EleduApplication.getInstance().getSelectChildrenJsonObject().getString("class_id"));
                    jsonParam.addProperty("commentClassName", EleduApplication.getInstance().getSelectChildrenJsonObject().getString("class_name"));
                    jsonParam.addProperty("contentType", "TEXT");
                    jsonParam.addProperty("textContent", contentStr);
                    jsonParam.add("mediaContent", new JsonArray());
                    jsonParam.addProperty("mediaSuffix", "");
                    jsonParam.addProperty("deviceType", "Android");
                    jsonParam.addProperty("deviceName", android.os.Build.MODEL);
                    // These two ids tie the new reply to the comment shown in the header.
                    jsonParam.addProperty("toCommentId", getArguments().getString("toCommentId"));
                    jsonParam.addProperty("toCommentUid", getArguments().getString("toCommentUid"));
                    jsonParam.add("thumb", new JsonArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Dismissed by both result callbacks in saveReplyOther.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.vedio_comment_reply_submit));
                progressDialog.show();
                String url = EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/comment/reply";
                saveReplyOther(url, getActivity(), jsonParam);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (noData != null) {
            ((ViewGroup) mListView.getParent()).removeView(noData);
        }
        mNoMoreData = false;
        PAGENO = 1;
        getData();
    }

    /**
     * Requests "replys/" plus commentId and handles the result in onNext. Both result paths first
     * hide the loading view and end the refresh animation. For code 200 with a "data" array of 3
     * objects, the list is cleared, 3 JSONObjects are added and the adapter is notified. An empty
     * or missing array, or any other code, calls setNoData instead.
     */
    private void getData() {
        StringBuilder sb = new StringBuilder();
        sb.append(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/mobile/find/replys/").append(commentId);
        mSubscription = EduApi.instance().getJsonObjectObservable(sb.toString())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoading.setVisibility(View.GONE);
                        mRefreshLayout.endRefreshing();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        mLoading.setVisibility(View.GONE);
                        mRefreshLayout.endRefreshing();
                        // After onDestroy unsubscribes, a late response stops here and does not
                        // touch the list.
                        if (isUnsubscribed()) {
                            return;
                        }
                        if (jsonObject != null) {
                            jsonObject.get("msg").getAsString();
                            int code = jsonObject.get("code").getAsInt();
                            if (code == 200) {
                                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                                if (jsonArray != null) {
                                    int length = jsonArray.size();
                                    if (length > 0) {
                                        // The list is only cleared when new rows arrived, so an
                                        // empty answer keeps the old rows and shows the no-data
                                        // message.
                                        mComments.clear();
                                        for (int i = 0; i < length; i++) {
                                            try {
                                                // Each Gson object is converted to org.json by a
                                                // string round trip because the adapter reads rows
                                                // through JsonUtil; a row that fails to parse is
                                                // skipped.
                                                mComments.add(new JSONObject(jsonArray.get(i).getAsJsonObject().toString()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        setNoData();
                                    }
                                } else {
                                    setNoData();
                                }
                                // Called for every code 200 answer, including empty ones.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                setNoData();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        mRefreshLayout.endLoadingMore();
        return false;
    }

    /**
     * Renders each mComments entry as a reply row; an item's id is its position.
     */
    private class CommentDetailAdapter extends BaseAdapter {

        private Context mContext;

        public CommentDetailAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the tag, so each field must be set on every call or a
            // reused row keeps old values.
            ViewHodler viewHodler;
            if (convertView == null) {
                viewHodler = new ViewHodler();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vedio_comment_detail_item, parent, false);
                viewHodler.face = (ImageView) convertView.findViewById(R.id.vedio_comment_face);
                viewHodler.name = (TextView) convertView.findViewById(R.id.vedio_comment_name);
                viewHodler.content = (TextView) convertView.findViewById(R.id.vedio_comment_content);
                viewHodler.time = (TextView) convertView.findViewById(R.id.vedio_comment_time);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            JSONObject obj = mComments.get(position);
            // The avatar URL is the avatar endpoint plus the row's "commentUid" plus "&show=1"; a
            // missing uid leaves an empty id in the URL.
            String faceUrl = EduURLConstant.AVATAR_IMG_UID_URL + JsonUtil.getStringValue(obj, "commentUid", "") + "&show=1";
            Log.d(TAG, "-------------------------------faceUrl=" + faceUrl);
            if (!"".equals(faceUrl)) {
                BitmapUtils.displayImage2Circle(viewHodler.face, faceUrl, listener, options);
            }
            viewHodler.name.setText(JsonUtil.getStringValue(obj, "commentName", ""));
            viewHodler.content.setText(JsonUtil.getStringValue(obj, "textContent", ""));
            // The default "-1" marks a missing timestamp; a real value is formatted through
            // TimeUtils.
            Long ctime = JsonUtil.getLongValue(obj, "addTime", "-1");
            if (ctime != -1) {
                String time = TimeUtils.getDateTime(TimeUtils.getTime(ctime));
                viewHodler.time.setText(time);
            } else {
                // Cleared so a recycled row does not show the previous reply's time.
                viewHodler.time.setText("");
            }
            return convertView;
        }

        private class ViewHodler {
            private ImageView face;
            private TextView name;
            private TextView content;
            private TextView time;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscription.unsubscribe();
    }

    /**
     * Reloads without resetting PAGENO or the no-more-data flag, unlike the pull-to-refresh path.
     */
    private void refreshing() {
        getData();
    }

    /**
     * Posts the reply and dismisses the progress dialog on both result paths. On code 200 it
     * reloads the replies, clears the input and hides the keyboard. A non-200 code gives no
     * message, and a null body shows a connection-failure toast.
     */
    public void saveReplyOther(String url, final Context context, final JsonObject jsonObject) {
        EduApi.instance().postJsonObjectObservable(url, jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        progressDialog.dismiss();
                        if (jsonObject != null) {
                            jsonObject.get("msg").getAsString();
                            Log.d(TAG, "----------------------------------json.getInt===" + jsonObject.get("code").getAsInt());
                            if (jsonObject.get("code").getAsInt() == 200) {  // 成功
                                // 刷新数据
                                refreshing();
                                replyContent.setText("");
                                // getActivity is null once the fragment is detached, so the
                                // keyboard is only hidden while it is attached.
                                if (getActivity() != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(replyContent.getWindowToken(), 0);
                                }
                            }
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.openclass_connection_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void updateInstance(boolean isOver) {
        mNoMoreData = isOver;
    }

    @Override
    public void setNoData() {   // 没有数据
        ViewUtil.setNoDataTextAndResId(noDataView, getResources().getString(R.string.no_comment_detail), R.drawable.no_infos_response);
    }

}
