/*
 * Loads the details of one video or resource and shows them in four text fields, with a loading
 * view and a retryable error view around the request. The view is inflated, then initView binds
 * the widgets, shows the loading view and calls initDate. initDate builds the request URL from the
 * host activity's intent and subscribes to it. On success the item's play address is posted on the
 * default EventBus and its title, publisher, time and description fill the text fields. On failure
 * setNoData shows an error image, and tapping that image hides the error view and calls initDate
 * again.
 */
package com.eltelix.edu.parent.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class VedioDetailFragment extends Fragment implements View.OnClickListener {


    private TextView tvVideoTitle;//标题
    private TextView tvReleasePerson;//发布人
    private TextView tvReleaseDate;//发布时间
    private TextView tvVideoContent;//简介


    /**
     * Error container; it holds nothingImg and tvNoDataHint and is shown only by setNoData.
     */
    private RelativeLayout rlVideoDetailHint;
    private LinearLayout llLoading;
    private ImageView nothingImg;
    private TextView tvNoDataHint;

    /**
     * url is rebuilt by initDate on each request; userId is only used in the displayType 3 URL.
     */
    private String url, userId;
    /**
     * Read from the intent extra "broadcastType"; values 1, 2 and 3 choose the endpoint and 3 also
     * chooses which keys are read from the response.
     */
    private int displayType;
    /**
     * The subscription of the latest request, kept so onDestroyView can cancel it.
     */
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is attached to container by the framework, not here, so attachToRoot is
        // false.
        View view = inflater.inflate(R.layout.vedio_detail, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        tvVideoTitle = (TextView) view.findViewById(R.id.tv_video_title);//标题
        tvReleasePerson = (TextView) view.findViewById(R.id.tv_release_person);//发布人
        tvReleaseDate = (TextView) view.findViewById(R.id.tv_release_date);//发布时间
        tvVideoContent = (TextView) view.findViewById(R.id.tv_video_content);//简介


        rlVideoDetailHint = (RelativeLayout) view.findViewById(R.id.rl_video_detail_hint);
        llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        nothingImg = (ImageView) view.findViewById(R.id.nothing_img);
        // The error image is the retry button; onClick handles it.
        nothingImg.setOnClickListener(this);
        tvNoDataHint = (TextView) view.findViewById(R.id.tv_nodata_hint);

        // The loading view is shown before the request starts, and the response handler and
        // setNoData hide it.
        showLoadingLayout();

        initDate();
    }

    private void initDate() {
        userId = EleduApplication.getInstance().getUserBean().getId();
        // A missing extra gives 0, which matches none of the branches below.
        displayType = getActivity().getIntent().getIntExtra("broadcastType", 0);
        String secondId = getActivity().getIntent().getStringExtra("id");

        // If displayType is not 1, 2 or 3, no branch runs and url keeps its previous value, which
        // is null on the first call.
        if (displayType == 1) {
            url = EduURLConstant.RES_HOST + "reslib/api/v1/course/course/" + secondId;
        }
        if (displayType == 2) {
            url = EduURLConstant.RES_HOST + "reslib/api/v1/course/unicastcourses/" + secondId;
        }
        if (displayType == 3) {
            url = EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/" + secondId + "/" + userId;
        }

        // The request's callbacks update views directly, so the subscription is cancelled in
        // onDestroyView.
        subscription = EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request observable goes to case 1, where the network
                        // state picks the message.
                        setNoData(1);
                    }

                    @Override
                    public void onNext(JsonObject s) {
                        JSONObject object = null;
                        try {
                            // The Gson tree is turned back into text and parsed again with
                            // org.json, so the JSONException handling below covers the reading of
                            // fields.
                            object = new JSONObject(s.toString());
                            // org.json keeps small whole numbers as Integer, so this matches a
                            // numeric 200 but not the string "200"; any other code goes to case 3.
                            if (object.get("code").equals(200)) {
                                if (object.getJSONArray("data").length() != 0) {
                                    // Only the first element of data is used.
                                    Map<String, Object> map = JsonUtil.getListFromJSONArray(object.getJSONArray("data")).get(0);
                                    /*************url地址通过EventBus发送*************/
                                    if (displayType == 3) {
                                        // Starts as an empty string, so if the converted path
                                        // cannot be read, subscribers still get an event and it
                                        // carries "".
                                        String myUrl = "";
                                        try {
                                            Log.d("---aaa", "convertedResDTO--->" + map.get("convertedResDTO").toString());
                                            // The path is read from the convertedResDTO value,
                                            // reparsed as JSON, and appended to the fixed prefix.
                                            myUrl = "http://files.example/" + JsonUtil.getJSONObjectFromJsonStr(map.get("convertedResDTO").toString()).get("convertedFilePath").toString();
                                            Log.d("---aaa", "myUrl--->" + myUrl);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        EventBus.getDefault().post(myUrl);
                                    } else {
                                        // String concatenation turns a missing url into the text
                                        // "null" rather than a null event.
                                        EventBus.getDefault().post(map.get("url") + "");
                                    }
                                    // Type 3 reads title and createUserName; the other types read
                                    // name and lecturer for the same two fields.
                                    if (displayType == 3) {
                                        // A value whose text is "null" leaves the title as it is,
                                        // while the other fields fall back to a string resource.
                                        if (!"null".equals(map.get("title").toString().trim())) {
                                            String title = String.valueOf(map.get("title"));
                                            tvVideoTitle.setText(title);
                                        }
                                        if (!"null".equals(map.get("createUserName").toString().trim())) {
                                            tvReleasePerson.setText("发布人：" + map.get("createUserName"));
                                        } else {
                                            tvReleasePerson.setText(R.string.unknown_release_person);
                                        }
                                        if (!"null".equals(map.get("ctime").toString().trim())) {
                                            // ctime is scaled by 1000 before formatting, e.g.
                                            // 1500000000 becomes 1500000000000; a value that is
                                            // not a long throws NumberFormatException, which the
                                            // JSONException catch does not handle.
                                            String date = TimeUtils.getTime(Long.parseLong(String.valueOf(map.get("ctime"))) * 1000);
                                            // The last three characters of the formatted time are
                                            // dropped, e.g. a text ending in ":45" loses that
                                            // suffix.
                                            tvReleaseDate.setText("发布时间：" + date.substring(0, date.length() - 3));
                                        } else {
                                            tvReleaseDate.setText(R.string.unknown_release_time);
                                        }
                                        // Unlike the fields above, the description is tested for
                                        // empty text, not for "null".
                                        if (!TextUtils.isEmpty(map.get("description").toString().trim())) {
                                            tvVideoContent.setText("简介：" + map.get("description"));
                                        } else {
                                            tvVideoContent.setText(R.string.none_contents);
                                        }
                                    } else {
                                        if (!"null".equals(map.get("name").toString().trim())) {
                                            String title = String.valueOf(map.get("name"));
                                            tvVideoTitle.setText(title);
                                        }
                                        if (!"null".equals(map.get("lecturer").toString().trim())) {
                                            tvReleasePerson.setText("发布人：" + map.get("lecturer"));
                                        } else {
                                            tvReleasePerson.setText(R.string.unknown_release_person);
                                        }
                                        if (!"null".equals(map.get("ctime").toString().trim())) {
                                            String date = TimeUtils.getTime(Long.parseLong(String.valueOf(map.get("ctime"))) * 1000);
                                            tvReleaseDate.setText("发布时间：" + date.substring(0, date.length() - 3));
                                        } else {
                                            tvReleaseDate.setText(R.string.unknown_release_time);
                                        }
                                        if (!TextUtils.isEmpty(map.get("description").toString().trim())) {
                                            tvVideoContent.setText("简介：" + map.get("description"));
                                        } else {
                                            tvVideoContent.setText(R.string.none_contents);
                                        }
                                    }
                                    // The hint container is hidden here too, because a retry that
                                    // succeeds must clear an earlier error.
                                    if (llLoading.getVisibility() == View.VISIBLE) {
                                        hideLoadingLayout();
                                    }
                                    rlVideoDetailHint.setVisibility(View.GONE);
                                } else {
                                    // A code of 200 with an empty data array is shown as "no data"
                                    // rather than as a failure.
                                    setNoData(2);
                                }
                            } else {
                                setNoData(3);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A field that is missing or has the wrong type also ends here and
                            // shows the load-failed view.
                            setNoData(4);
                        }
                    }
                });
    }

    //1:网络错误   2：暂无数据  3, 4:加载不出来,重试一下~
    private void setNoData(int whichCase) {
        // The error view takes the loading view's place, so the loading view is hidden first.
        if (llLoading.getVisibility() == View.VISIBLE) {
            hideLoadingLayout();
        }
        rlVideoDetailHint.setVisibility(View.VISIBLE);
        switch (whichCase) {
            case 1:
                // Case 1 shows load failed when both network checks pass and network error
                // otherwise; cases 3 and 4 always show load failed.
                if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                    nothingImg.setImageResource(R.drawable.failed_to_load);
                    tvNoDataHint.setText(R.string.failed_to_load);
                } else {
                    nothingImg.setImageResource(R.drawable.network_error);
                    tvNoDataHint.setText(R.string.network_error);
                }
                break;
            case 2:
                nothingImg.setImageResource(R.drawable.no_infos_response);
                tvNoDataHint.setText(R.string.no_infos_response);
                break;
            case 3:
                nothingImg.setImageResource(R.drawable.failed_to_load);
                tvNoDataHint.setText(R.string.failed_to_load);
                break;
            case 4:
                nothingImg.setImageResource(R.drawable.failed_to_load);
                tvNoDataHint.setText(R.string.failed_to_load);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nothing_img:
                // The error view is hidden and the loading view shown before the request, so the
                // same state holds as on first load.
                if (rlVideoDetailHint.getVisibility() == View.VISIBLE) {
                    rlVideoDetailHint.setVisibility(View.GONE);
                }
                showLoadingLayout();

                /**重新请求*/
                initDate();

                break;
        }
    }

    @Override
    public void onDestroyView() {
        // subscription stays null if initDate never ran; unsubscribing stops callbacks from
        // touching the views of a destroyed layout.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void showLoadingLayout() {
        llLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoadingLayout() {
        llLoading.setVisibility(View.GONE);
    }
}
