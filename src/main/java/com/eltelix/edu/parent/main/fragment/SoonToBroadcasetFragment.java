/*
 * Shows a paged list of upcoming courses for the current user, loaded from a remote endpoint, with
 * pull-to-refresh and load-more driven by a BGARefreshLayout. onCreateView calls initView, which
 * wires the list, the adapter, the footer and the empty-state view and then starts a refresh. The
 * refresh delegate resets the page and calls getData("refresh"). The load-more delegate advances
 * the page and calls getData("more"), and every failed or empty "more" result steps the page back.
 * filterData swaps in a URL carrying filter parameters and reloads from page one, and
 * onDestroyView cancels the pending request.
 */
package com.eltelix.edu.parent.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.eltelix.edu.parent.main.adapter.SoonToBroadcastAdapter;
import com.eltelix.edu.parent.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.parent.main.util.EduVolleyUtils;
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

public class SoonToBroadcasetFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate,EduVolleyUtils.UpdateData ,OpenClassVideoFilter {
    private static final String TAG = "SoonToBroadcaset";
    private BGARefreshLayout soontoBroadcasetLiveRefresh;
    private ListView lvSoontoBroadcast;
    private String url;
    private String applyUid;
    private SoonToBroadcastAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is only changed in place (clear, add) followed
     * by notifyDataSetChanged, never replaced.
     */
    private List<Map<String,Object>> videoList = new ArrayList<>();
    /**
     * A 1-based page number sent as the "offset" query parameter, not a row index; load-more
     * increments it before requesting.
     */
    private int offset=1;
    private int limit=10;
    private View mFooterView;
    /**
     * Item count reported by the server in the last parsed response; load-more uses it to work out
     * how many pages exist.
     */
    private int total=0;
    private View noDataView;
    /**
     * Only the most recent request is held, so onDestroyView can cancel just that one.
     */
    private Subscription subscription;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("------------------LiveFragment------------------");
        View view = inflater.inflate(R.layout.fragment_soonto_broadcast,container,false);
        initView(view);//获取控件
        // applyUid is already set here because initView, called just above, reads it from the
        // application's user bean.
        url  = EduURLConstant.RES_HOST+"reslib/api/v1/course/prevuecourse?applyUid="+applyUid+"&offset="+offset+"&limit="+limit;
        return view;
    }

    private void getData(final String getType){
        // For "more" only the page number inside the current URL is rewritten, so any filter
        // parameters survive: "&offset=2" becomes "&offset=3" when offset is 3. Refresh callers
        // set the URL themselves before calling.
        if(getType=="more"){
            url  = url.replaceFirst("&offset=\\d+", "&offset="+offset);
        }
        subscription = EduApi.instance().getSoonToBroadcastList(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both request types stop the refresh indicator first, whatever the
                        // outcome.
                        soontoBroadcasetLiveRefresh.endRefreshing();
                        // On a failed refresh the hint depends on connectivity: "failed to load"
                        // when the network checks pass, otherwise "network error". If items were
                        // shown they are cleared, so the hint becomes visible.
                        if(getType == "refresh"){
                            if(videoList.size()==0){
                                if(NetworkHelper.isNetworkAvailable(getActivity())
                                        &&NetworkHelper.checkNetState(getActivity())){
                                    setNoDataHintAndResId(R.drawable.failed_to_load,getString(R.string.failed_to_load));
                                }else{
                                    setNoDataHintAndResId(R.drawable.network_error,getString(R.string.network_error));
                                }
                            }else{
                                videoList.clear();
                                if(NetworkHelper.isNetworkAvailable(getActivity())
                                        &&NetworkHelper.checkNetState(getActivity())){
                                    setNoDataHintAndResId(R.drawable.failed_to_load,getString(R.string.failed_to_load));
                                }else{
                                    setNoDataHintAndResId(R.drawable.network_error,getString(R.string.network_error));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        if(getType == "more"){
                            soontoBroadcasetLiveRefresh.endLoadingMore();
                            // Undoes the increment made in the load-more delegate, so the next
                            // pull asks for the same page again.
                            offset--;
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        try {
                            // The Gson object is re-parsed as org.json through its string form.
                            // "total" is read before the code check, so a response without it goes
                            // straight to the JSONException branch.
                            JSONObject response = new JSONObject(jsonObject.toString());
                            total = response.getInt("total");
                            Log.d(TAG, "onNext:response "+response.toString());
                            // JSONObject.get returns a boxed number here, so this matches only
                            // when "code" is the integer 200.
                            if(response.get("code").equals(200)){
                                if(response.getJSONArray("data").length()!=0){
                                    JSONArray data = response.getJSONArray("data");
                                    // Refresh replaces the list contents with the new page, while
                                    // "more" appends the page at the end.
                                    if(getType.equals("refresh")){
                                        videoList.clear();
                                        List<Map<String,Object>> tempList = JsonUtil.getListFromJSONArray(data);
                                        for(Map<String,Object> map:tempList){
                                            videoList.add(map);
                                        }
                                        soontoBroadcasetLiveRefresh.endRefreshing();
                                        adapter.notifyDataSetChanged();
                                    }else if(getType.equals("more")){
                                        videoList.addAll(videoList.size(),JsonUtil.getListFromJSONArray(data));
                                        adapter.notifyDataSetChanged();
                                        soontoBroadcasetLiveRefresh.endLoadingMore();
                                    }
                                }else{
                                    // An empty data array on refresh means there is nothing to
                                    // show: the list is cleared and the "no broadcast" hint is
                                    // set.
                                    if(getType == "refresh"){
                                        videoList.clear();
                                        adapter.notifyDataSetChanged();
                                        setNoDataHintAndResId(R.drawable.no_infos_response,getString(R.string.no_broadcast_live));
                                        soontoBroadcasetLiveRefresh.endRefreshing();
                                    }
                                    if(getType == "more"){
                                        soontoBroadcasetLiveRefresh.endLoadingMore();
                                        offset--;
                                    }
                                }
                            }else{
                                // A non-200 code on refresh keeps items that are already shown;
                                // the hint is set only when the list is empty.
                                if(getType == "refresh"){
                                    if(videoList.size()==0){
                                        setNoDataHintAndResId(R.drawable.no_infos_response,getString(R.string.no_soonto_broadcast));
                                    }
                                    soontoBroadcasetLiveRefresh.endRefreshing();
                                }
                                if(getType == "more"){
                                    soontoBroadcasetLiveRefresh.endLoadingMore();
                                    offset--;
                                }
                            }
                        }catch (JSONException e){
                            // A parse failure is handled like a server error, except that the hint
                            // says "failed to load".
                            e.printStackTrace();
                            if(getType == "refresh"){
                                if(videoList.size()==0){
                                    setNoDataHintAndResId(R.drawable.failed_to_load,getString(R.string.failed_to_load));
                                }
                                soontoBroadcasetLiveRefresh.endRefreshing();
                            }
                            if(getType == "more"){
                                soontoBroadcasetLiveRefresh.endLoadingMore();
                                offset--;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a late response from touching the refresh layout and adapter after
        // the views are gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view) {
        soontoBroadcasetLiveRefresh = (BGARefreshLayout)view.findViewById(R.id.soonto_broadcast_live_refresh);
        lvSoontoBroadcast = (ListView)view.findViewById(R.id.lv_soonto_broadcast);
        // The adapter receives the same list instance that getData mutates.
        adapter = new SoonToBroadcastAdapter(getActivity(),videoList);
        setNoData();
        lvSoontoBroadcast.setAdapter(adapter);
        // This must run before onCreateView builds the URL, because the URL embeds this id.
        applyUid = EleduApplication.getInstance().getUserBean().getId();
        // The footer is inflated once and added hidden; it is shown only when load-more runs past
        // the last page, marking the end of the list.
        if (mFooterView == null) {
            mFooterView = View.inflate(getActivity(), R.layout.view_footer, null);
            // Colour 0 is fully transparent, so the footer takes the list's background.
            mFooterView.setBackgroundColor(0);
        }
        lvSoontoBroadcast.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        //设置刷新控件
        // 设置代理
        soontoBroadcasetLiveRefresh.setDelegate(this);
        // 设置刷新样式
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        soontoBroadcasetLiveRefresh.setRefreshViewHolder(refreshViewHolder);
        // 设置正在加载更多时显示加载更多控件
        soontoBroadcasetLiveRefresh.setIsShowLoadingMoreView(true);
        // 开始刷新
        soontoBroadcasetLiveRefresh.beginRefreshing();
    }

    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.d(TAG, "onBGARefreshLayoutBeginRefreshing");
        // Restarts paging from the first page, keeping a chosen filter, and hides the end-of-list
        // footer.
        offset=1;
        // When no URL exists yet, one is built for page one; otherwise only its offset is reset,
        // which keeps any filter parameters.
        url  = url == null ? EduURLConstant.RES_HOST+"reslib/api/v1/course/prevuecourse?applyUid="+applyUid+"&offset="+offset+"&limit="+limit
                : url.replaceFirst("&offset=\\d+", "&offset="+offset);
        getData("refresh");
        mFooterView.setVisibility(View.GONE);
    }

    //上拉加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page count is the ceiling of total/limit, with at least one page. With total=25 and
        // limit=10, 25%10 is 5, so pages=3. A pull at offset 3 moves it to 4, which is greater
        // than 3, so it goes back to 3, the footer appears and no request is made. With total=0,
        // pages stays 1.
        boolean isMore = false;
        offset++;
        int pages = 1;
        if (total <= limit) {
            pages = 1;
        } else if (total > limit) {
            if (total % limit == 0) {
                pages = total / limit;
            } else {
                pages = (total / limit) + 1;
            }
        }
        if (offset > pages) {
            Log.d(TAG, "offset==" + offset + ",total pages == " + total / limit);
            offset--;
            soontoBroadcasetLiveRefresh.endRefreshing();
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            getData("more");
            isMore = true;
        }
        // Tells the refresh layout whether a load-more request was actually started.
        return isMore;
    }

    @Override
    public void updateInstance(boolean isOver) {

    }

    @Override
    public void setNoData() {
        // Keeps the empty-state view that ViewUtil attaches to the list, so later hints can change
        // its text and image.
        noDataView = ViewUtil.setNoData(getActivity(),lvSoontoBroadcast);
    }
    private void setNoDataHintAndResId(int resId,String hint){
        // Only updates the text and image of the empty-state view created in setNoData; it does
        // not change the list contents.
        ViewUtil.setNoDataTextAndResId(noDataView,hint,resId);
    }

    @Override
    public void filterData(String phaseId, String gradeId, String termId, String subjectId, String versionId) {
        // The filter parameters are added to a URL for the first page, and the result is loaded as
        // a refresh.
        offset=1;
        // The filter values are appended to the query as given. Because the offset parameter is
        // present, later load-more rewrites keep working on this URL.
        url = EduURLConstant.RES_HOST+"reslib/api/v1/course/prevuecourse?applyUid="+applyUid+"&offset="+offset+"&limit="+limit+"&phase="+phaseId+"&subjectCode="+subjectId
                +"&grade="+gradeId+"&term="+termId+"&bookVersion="+versionId;
        Log.d(TAG, "updateData: "+url);
        getData("refresh");
    }
    private void showToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
}
