/*
 * Shows one class's practice schedule for the current day as a paged list with pull-to-refresh and
 * load-more. A refresh resets offset and length and calls getData with flag 0, while load-more
 * advances offset and calls it with flag 2. getData turns the response's data array into
 * listItems, and updateView passes that page to the adapter and ends the spinners. The shared
 * fields offset, length and total decide whether another page is requested.
 */
package com.eltelix.edu.parent.main;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.adapter.ClassPracticeAdapter;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ClassPracticeAcitivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private static final String TAG = "ClassPracticeAcitivity";
    private ImageButton back;
    private BGARefreshLayout mRefreshLayout;
    private ListView practice_lv;
    private ClassPracticeAdapter classPracticeAdapter;
    private String classId;
    private String date;
    private List<Map<String, Object>> listItems;
    //开始页
    private int offset = 1;
    //每页返回的最大数
    private int limit = 10;
    /**
     * Running count of items received since the last refresh, summed across pages and compared
     * with total to stop paging.
     */
    private int length = 0;
    /**
     * Item count reported by the server in the latest successful response; it stays 0 until then.
     */
    private int total = 0;
    /**
     * Footer shown once load-more decides there is nothing further to request.
     */
    private View mFooterView;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_practice);
        initView();
    }

    private void initView() {
        listItems = new ArrayList<>();
        classPracticeAdapter = new ClassPracticeAdapter(this, listItems);
        // class_id comes from the child currently selected in the application; if it cannot be
        // read, classId stays null.
        try {
            JSONObject jsonObject = EleduApplication.getInstance().getSelectChildrenJsonObject();
            classId = jsonObject.getString("class_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query date is today in year-month-day form, fixed when the screen is created.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = simpleDateFormat.format(new Date());
        Log.d(TAG, "initView: date=" + date + "   classId==" + classId);
        practice_lv = (ListView) findViewById(R.id.practice_lv);
        setNoData();
        if (mFooterView == null) {
            mFooterView = View.inflate(this, R.layout.view_footer, null);
            mFooterView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The footer is added before setAdapter, an order older ListView versions require, and
        // stays hidden until paging is exhausted.
        practice_lv.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        practice_lv.setAdapter(classPracticeAdapter);
        practice_lv.setDividerHeight(0);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.practice_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        // beginRefreshing triggers onBGARefreshLayoutBeginRefreshing through the delegate set
        // above, which loads the first page, so it must come last.
        mRefreshLayout.beginRefreshing();
    }

    /**
     * flag 0 means a refresh and flag 2 a load-more. With offset 1 and limit 10 the query ends in
     * offset=1&limit=10, and flag decides how the result reaches updateView.
     */
    private void getData(final int flag) {
        String url = EduURLConstant.RES_HOST + "reslib/api/v1/course/schedule/" + classId + "?date=" + date + "&offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getData: url" + url);
        EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // The error state replaces the list only on a refresh with nothing shown;
                        // a network check chooses between the load-failure and network-error
                        // messages.
                        if (flag == 0 && listItems.size() == 0) {
                            if (NetworkHelper.isNetworkAvailable(ClassPracticeAcitivity.this) && NetworkHelper.checkNetState(ClassPracticeAcitivity.this)) {
                                ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.failed_to_load), R.drawable.failed_to_load);
                            } else {
                                ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.network_error), R.drawable.network_error);
                            }
                            listItems.clear();
                            classPracticeAdapter.notifyDataSetChanged();
                        }
                        // Load-more already incremented offset, so undoing it makes the next
                        // attempt request the same page.
                        if (flag == 2) {
                            offset--;
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        Log.d(TAG, "onNext: " + jsonObject.toString());
                        try {
                            // The Gson object is re-parsed as org.json so code, data and total can
                            // be read with JSONObject.
                            JSONObject response = new JSONObject(jsonObject.toString());
                            int code = response.getInt("code");
                            if (code == 200) {
                                if (!response.isNull("data")) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // For example, a refresh returning 10 items sets length to 10,
                                    // and a following page of 5 raises it to 15; total is taken
                                    // from each response.
                                    length = length + jsonArray.length();
                                    total = response.getInt("total");
                                    // listItems now holds only this page, which updateView hands
                                    // to the adapter.
                                    listItems = JsonUtil.getListFromJSONArray(jsonArray);
                                    updateView(flag);
                                    Log.d(TAG, "onNext: length=" + length + "total=" + total);
                                } else {
                                    updateView(1);
                                }

                            } else if (length == total && length != 0) {
                                mRefreshLayout.endRefreshing();
                                mRefreshLayout.endLoadingMore();
                            } else {
                                //标明没有数据
                                updateView(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is shown as the no-practice state.
                            updateView(1);
                        }
                    }
                });

    }

    /**
     * what selects the outcome: 0 replaces the list after a refresh, 1 shows the no-practice
     * state, 2 appends a page, and 3 ends both spinners with a toast. In cases 0 and 2, listItems
     * is cleared after being passed to the adapter.
     */
    private void updateView(int what) {
        switch (what) {
            case 0://下拉刷新
                mRefreshLayout.endRefreshing();
                classPracticeAdapter.addNewDatas(listItems);
                if (listItems == null || listItems.size() <= 0) {
                    ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_class_practice), R.drawable.no_infos_response);
                } else {
                    listItems.clear();
                }

                break;
            case 1:
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_class_practice), R.drawable.no_infos_response);
                break;
            case 2://加载更多
                mRefreshLayout.endLoadingMore();
                classPracticeAdapter.addMoreDatas(listItems);
                if (listItems == null || listItems.size() <= 0) {
                    // An empty later page changes the empty-state text only when the server
                    // reported no items at all.
                    if (total <= 0) {//无数据
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_class_practice), R.drawable.no_infos_response);
                    }

                } else {
                    listItems.clear();
                }

                break;
            case 3:
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    private void setNoData() {
        noDataView = ViewUtil.setNoData(this, practice_lv);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Paging restarts at page 1 and length at 0 before the request, so the load-more check
        // counts only this refresh's items.
        offset = 1;
        length = 0;
        getData(0);
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // offset advances before the check. With limit 10, total 25 and length 10, page 2 is
        // requested. Once length reaches 25, or when total is 10 or less, the footer is shown
        // instead.
        offset++;
        if (total > limit && (length != total || length == 0)) {

            getData(2);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }


        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }
}
