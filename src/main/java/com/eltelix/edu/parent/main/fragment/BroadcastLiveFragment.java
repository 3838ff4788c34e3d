/*
 * Shows a paged list of today's open-course live broadcasts with pull-to-refresh and load-more
 * through BGARefreshLayout. A refresh or a filter change resets the paging counters and requests
 * the first page with flag 0. Load-more increments offset and requests the next page with flag 2
 * by rewriting the offset parameter in url. getData subscribes to an EduApi observable. onNext
 * parses the JSON, adds to the running length and total, and passes the page to updateView, which
 * replaces or appends adapter rows and sets the empty-state view. The field listItems holds only
 * the latest page.
 */
package com.eltelix.edu.parent.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.adapter.BroadcastLiveAdapter;
import com.eltelix.edu.parent.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class BroadcastLiveFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate,AdapterView.OnItemClickListener,OpenClassVideoFilter{

    private static final String TAG = "BroadcastLiveFragment";
    private ImageView noData;
    private View noDataView;
    private ListView mLive_lv;
    private List<Map<String, Object>> listItems;
    private BroadcastLiveAdapter mLive_adapter;
    private BGARefreshLayout mRefreshLayout;
    private View mFooterView;
    private Subscription mSubscription;

    /**
     * offset is the 1-based page requested last, length counts the records received since the last
     * reset, and total is the count reported by the server.
     */
    private int offset = 1;
    private int limit = 8;
    private String isLive = "1";
    /**
     * Built once with offset=1. Load-more rewrites only the offset value, and filterData rebuilds
     * the whole string.
     */
    private String url = EduURLConstant.RES_HOST + "reslib/api/v1/course/opencourses/today?limit="
            + limit + "&isLive=" + isLive + "&offset=" + offset;
    private int length = 0;
    private int total = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_broadcast_live, container,false);
        initView(view);
        // initView must run first, because this triggers the delegate's refresh callback, which
        // uses mRefreshLayout and mFooterView.
        mRefreshLayout.beginRefreshing();
        return view;
    }

    private void initView(View view) {

        // Holds the page just received. updateView clears it after handing it to the adapter.
        listItems = new ArrayList<>();
        mLive_adapter = new BroadcastLiveAdapter(getActivity());

        mLive_lv = (ListView) view.findViewById(R.id.broadcast_live_lv);
        // Needs mLive_lv assigned, since the empty-state view is attached to that list.
        setNoData();

        // The footer is inflated once and stays hidden until load-more finds nothing left to
        // fetch.
        if (mFooterView == null) {
            mFooterView = View.inflate(getActivity(), R.layout.view_footer, null);
            mFooterView.setBackgroundColor(0x00000000);
        }

        mLive_lv.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        mLive_lv.setAdapter(mLive_adapter);
        mLive_lv.setOnItemClickListener(this);
        mLive_lv.setDividerHeight(0);


        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.broadcast_live_refresh);
        mRefreshLayout.setDelegate(this);

        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Stops both indicators and cancels the pending request, so its callbacks no longer update the
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        mSubscription.unsubscribe();
    }

    /**
     * flag 0 replaces the rows with the first page and flag 2 appends a further page. The
     * subscription is kept so onDestroyView can cancel it.
     */
    private void getData(String url, final int flag){
        mSubscription = EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();

                // A failure shows an error only if the first page was requested and nothing is
                // displayed. The message depends on whether the network is usable. Rows already
                // shown are kept.
                if (flag == 0 && mLive_adapter.getCount() == 0) {
                    listItems.clear();
                    mLive_adapter.addNewDatas(listItems);
                    if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.failed_to_load), R.drawable.failed_to_load);
                    } else {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.network_error), R.drawable.network_error);
                    }
                }
                // Undoes the increment from load-more, so the next attempt requests the same page
                // again.
                if (flag == 2) {
                    offset--;
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                try {
                    JSONObject response = new JSONObject(jsonObject.toString());
                    if (response != null) {
                        Log.d(TAG, "onNext:response " + response.toString());
                        // equals(200) matches only an integer code of 200. Any other code,
                        // including the string "200", takes the else branch.
                        if (response.get("code").equals(200)) {
                            if (!response.isNull("data")) {
                                JSONArray data = response.getJSONArray("data");
                                // Example: with total 20 and limit 8, length grows 8, 16, 20 over
                                // three pages.
                                length = length + data.length();
                                total = response.getInt("total");

                                listItems = JsonUtil.getListFromJSONArray(data);
                                updateView(flag);
                                Log.d(TAG, "onNext: length=" + length + "   total" + total);
                            } else if (flag == 0) {
                                updateView(1);
                            } else {
                                mRefreshLayout.endLoadingMore();
                            }
                        } else {
                            // After paging has already received everything, a non-200 reply keeps
                            // the rows and only stops the indicators. Otherwise the list is
                            // cleared to the empty state.
                            if (offset != 1 && length == total && length != 0) {
                                mRefreshLayout.endRefreshing();
                                mRefreshLayout.endLoadingMore();
                            } else {
                                updateView(1);
                            }
                        }
                    } else {
                        updateView(1);
                    }
                } catch (JSONException e) {
                    updateView(1);
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        offset = 1;
        length = 0;
        getData(url, 0);
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // A request is made only when total is more than one page and not everything has arrived.
        // Example: total 20, limit 8, length 16 requests offset 3, while length 20 shows the
        // footer instead. offset still increases when no request is made, until a refresh or
        // filter resets it.
        offset++;
        if (total > limit && (length != total || length == 0)) {
            // Only the offset value is replaced, so filter parameters added by filterData stay in
            // the request.
            getData(url.replaceFirst("&offset=\\d+", "&offset=" + offset), 2);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private void setNoData() {
        if (getActivity() != null) {
            noDataView = ViewUtil.setNoData(getActivity(), mLive_lv);
        }
    }

    /**
     * what selects the action: 0 replaces the rows with the first page, 1 clears them and shows
     * the empty state, 2 appends a page, and 3 stops the indicators with a "no more" toast.
     * Nothing runs when the fragment is detached.
     */
    private void updateView(int what) {
        if (getActivity() != null) {
            switch (what) {
                case 0:
                    mRefreshLayout.endRefreshing();
                    mLive_adapter.addNewDatas(listItems);
                    // A non-empty page clears the buffer, and an empty one shows the no-broadcast
                    // message.
                    if (listItems != null && listItems.size() > 0) {
                        listItems.clear();
                    } else {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_broadcast_live), R.drawable.no_infos_response);
                    }
                    break;
                case 1:
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    listItems.clear();
                    mLive_adapter.addNewDatas(listItems);
                    // The network check picks the message: no-broadcast when connected,
                    // network-error otherwise.
                    if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_broadcast_live), R.drawable.no_infos_response);
                    } else {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.network_error), R.drawable.network_error);
                    }
                    break;
                case 2:
                    mRefreshLayout.endLoadingMore();
                    mLive_adapter.addMoreDatas(listItems);
                    if (listItems != null && listItems.size() > 0) {
                        listItems.clear();
                    }
                    break;
                case 3:
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Rebuilds url with the chosen phase, subject, grade, term and book version, resets paging,
     * and loads the first page.
     */
    @Override
    public void filterData(String phaseId, String gradeId, String termId, String subjectId,String versionId) {
        offset = 1;
        length = 0;
        url = EduURLConstant.RES_HOST + "reslib/api/v1/course/opencourses/today?limit=" + limit
                + "&isLive=" + isLive + "&offset=" + offset + "&phase=" + phaseId
                + "&subjectCode=" + subjectId + "&grade=" + gradeId + "&term="+ termId + "&bookVersion="+versionId;
        Log.d(TAG, "updateData: " + url);
        getData(url,0);
        mFooterView.setVisibility(View.GONE);
    }
}
