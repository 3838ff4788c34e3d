/*
 * Shows one category of class resources in a pull-to-refresh list, picked by the "position"
 * argument: 0 and 3 use a TextbookAdapter, 1 and 2 a ListClassAdapter, and category[position]
 * names the resource type sent to the server. Creating the view reads filter values from shared
 * preferences and the selected child, then starts a refresh, which builds a paged URL and hands it
 * to getData. The Volley callbacks store the parsed page in listItems and post a message to the
 * handler, which feeds the adapter and ends the refresh or load-more animation. EventBus String
 * events trigger a redraw or a reload from page 1.
 */
package com.eltelix.edu.parent.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.SmallClassActivity;
import com.eltelix.edu.parent.main.adapter.ListClassAdapter;
import com.eltelix.edu.parent.main.adapter.TextbookAdapter;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.main.util.ViewUtil;
import com.eltelix.edu.parent.permissions.PermissionsMgr;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ElectronicBookFragment extends Fragment
        implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, EasyPermissions.PermissionCallbacks {

    private View noDataView;

    private SmallClassActivity activity;

    private ListView electronicbook;

    /**
     * Tab index from the arguments; it chooses the adapter, the URL shape and the category sent to
     * the server, and must be 0 to 3 because it indexes category.
     */
    private int position;

    private Context mContext;

    private BGARefreshLayout mRefreshLayout;

    private ImageView noData;

    /**
     * 1-based page number: reset to 1 on every refresh or filter, raised by one for each load-more
     * and lowered again when that load-more fails.
     */
    private int offset = 1;

    /**
     * Page size sent as limit on every request.
     */
    private int limit = 5;

    private String resaultMsg = "";

    private SharedPreferences sharedPreferences;

    /**
     * Page parsed by the latest successful response, handed from the Volley listener to the
     * handler; it is only replaced when data has at least one element.
     */
    private List<Map<String, Object>> listItems;

    private TextbookAdapter textbookAdapter;

    private ListClassAdapter listClassAdapter;

    private String lesson;

    private static final String URL = "http://ressvc.example/reslib/api/v1/booksvc/books/syncres/push?";

    private static final String ETEXTBOOK_URL = "http://ressvc.example/reslib/api/v1/search/books?_s=";
    private static String TAG = ElectronicBookFragment.class.getSimpleName();

    /**
     * Replaced in init by the selected child's class_id; this value stays only if that read throws
     * a JSONException.
     */
    private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";

    /**
     * Overwritten in init from the "course" preferences, like phase and grade, so an absent key
     * gives an empty string rather than this value.
     */
    private String subject = "13";

    private String startTime = "2015-07-1%2008:50";

    private String endTime;

    private String phase = "2";

    private String grade = "7";

    private final String CATEGORY_ETEXTBOOK = "ETEXTBOOK";

    private final String CATEGORY_COURSEWARE = "COURSEWARE";

    private final String CATEGORY_EXERCISES = "EXERCISES";

    private final String CATEGORY_SMALLCLASS = "SMALLCLASS";

    /**
     * Indexed by position, so its order must match the tab order noted in onResume.
     */
    private String[] category = { CATEGORY_ETEXTBOOK, CATEGORY_COURSEWARE, CATEGORY_EXERCISES, CATEGORY_SMALLCLASS };

    public ElectronicBookFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electronicbook, container, false);
        // Registered here and unregistered in onDestroy, so posted Strings reach onEventMainThread
        // between those two calls.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // init must run first: it sets the refresh delegate, position and adapter that the refresh
        // callback uses.
        init(view);
        // Calls back into onBGARefreshLayoutBeginRefreshing, which makes the first request for
        // page 1.
        beginRefreshing();
        return view;
    }

    private void init(View v) {
        activity = (SmallClassActivity) getActivity();
        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.electronicbook_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder =
                new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        // The fragment must be created with a Bundle carrying "position" and "lesson"; without one
        // getArguments() returns null and this line throws.
        position = getArguments().getInt("position");
        lesson = getArguments().getString("lesson");
        mContext = getActivity();
        electronicbook = (ListView) v.findViewById(R.id.electronicbook);

        electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        sharedPreferences = getActivity().getSharedPreferences("course", Activity.MODE_PRIVATE);
        try {
            // getSelectChildrenJsonObject must not return null here; a missing class_id key is
            // caught and leaves the default classId.
            classId = EleduApplication.getInstance().getSelectChildrenJsonObject().getString("class_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        subject = sharedPreferences.getString("subject", "");
        phase = sharedPreferences.getString("phase", "");
        grade = sharedPreferences.getString("grade", "");
        // Keeps only the last two characters, so a stored "A13" becomes "13"; a one-character or
        // empty value is left as is.
        if (subject.length() > 1)
            subject = subject.substring(subject.length() - 2, subject.length());
        startTime = sharedPreferences.getString("startTime", "");
        endTime = sharedPreferences.getString("endTime", "");

        // Publishes the current tab index as a string under "category" in a separate preferences
        // file; commit() writes it synchronously.
        sharedPreferences = getActivity().getSharedPreferences("category", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("category", String.valueOf(position));
        editor.commit();
        // The same position test picks the adapter here, in onResume and in the handler, so all
        // three must change together.
        if (position != 0 && position != 3) {

            listClassAdapter = new ListClassAdapter(mContext);
            electronicbook.setAdapter(listClassAdapter);
        } else {
            textbookAdapter = new TextbookAdapter(mContext);
            electronicbook.setAdapter(textbookAdapter);
        }

        setNoData();
    }

    private void setNoData() {
        // Keeps the view returned by ViewUtil so the handler can later set its text and image for
        // empty or failed loads.
        noDataView = ViewUtil.setNoData(getActivity(), electronicbook);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both adapters are null until init has run; the position test then picks the one init
        // created.
        if (listClassAdapter != null || textbookAdapter != null) {
            if (position != 0 && position != 3) { // 0     电子书 1        课件 2      习题  3     微课
                listClassAdapter.notifyDataSetChanged();
            } else {
                textbookAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * EventBus calls this on the main thread for every posted String; strings other than the two
     * handled here are ignored.
     */
    public void onEventMainThread(String updateListClass) {
        if (updateListClass.equals("updateListClass")) {
            if (listClassAdapter != null) {
                listClassAdapter.notifyDataSetChanged();
            }
        } else if (updateListClass.equals("filter")) {
            // A filter starts again from page 1 and uses flag 0, so the result goes through the
            // replace path.
            offset = 1;
            String url;
            if (position == 0) {
                // For position 0 the filter query uses resCategorys.subject, resCategorys.phase
                // and resCategorys.grade keys, while refresh and load-more use subjectCode, phase
                // and grade.
                url = EduURLConstant.SOURCE_ETEXTBOOK_URL + "resCategorys.subject==" + subject + ";resCategorys.phase==" + phase + ";resCategorys.grade==" + grade + "&offset=" + offset + "&limit=" + limit;

            } else if (position == 2) {//习题加上章节条件
                // The activity's mAreaCode is added as subjectCode only when non-empty; exercises
                // also carry the lesson from the arguments.
                if (StringUtils.isEmpty(activity.mAreaCode)) {
                    url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&lesson=" + lesson;
                } else {
                    url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&subjectCode=" + activity.mAreaCode + "&lesson=" + lesson;
                }
            } else {
                if (StringUtils.isEmpty(activity.mAreaCode)) {
                    url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position];
                } else {
                    url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&subjectCode=" + activity.mAreaCode;
                }
            }
            getData(url, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private EventBus eventBus;

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The flag picks the handler message: 0 replaces the list and 2 appends to it. Any network
     * error sends 1 whatever the flag. A JSONException, such as a missing "msg", "code" or "data",
     * also sends 1.
     */
    private void getData(String url, final int flag) {

        Log.e("----url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---bbb", response.toString());

                        try {
                            resaultMsg = response.getString("msg");
                            // equals(200) compares against an Integer, so it holds only when code
                            // was parsed as the integer 200; both branches send the same flag, so
                            // a non-200 reply is handled like a success with whatever listItems
                            // holds.
                            if (response.get("code").equals(200)) { // 请求成功
                                JSONArray jsonArray = response.getJSONArray("data");
                                // An empty array leaves listItems untouched: null after a replace
                                // message, or an emptied list after an append message.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    listItems = JsonUtil.getListFromJSONArray(jsonArray);
                                    for (int i = 0; i < listItems.size(); i++) {
                                        // Every row gets the tab index as a string under
                                        // "category".
                                        listItems.get(i).put("category", String.valueOf(position));
                                    }
                                }
                                handler.sendEmptyMessage(flag);
                            } else {
                                handler.sendEmptyMessage(flag);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Undoes the increment from onBGARefreshLayoutBeginLoadingMore so the
                            // next load-more asks for the same page; a failed request for page 3
                            // leaves offset at 2.
                            if (flag == 2 && offset > 1) offset--;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                if (flag == 2 && offset > 1) offset--;
                handler.sendEmptyMessage(1);

            }
        });
        // The tag lets onStop cancel this request; TAG is static, so cancelAll reaches requests
        // from every instance of this fragment class.
        jsonObjectRequest.setTag(TAG);
        // Caching is off, so each refresh and load-more goes to the network.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        EduVolleyManager.getInstance().getRequestQueue()
                .cancelAll(TAG);
    }

    /**
     * Built with the no-argument constructor, it runs on the Looper of the thread that creates the
     * fragment; msg.what is the flag from getData, or 1 for any failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mRefreshLayout.endRefreshing();
                    if (position != 0 && position != 3) {
                        listClassAdapter.addNewDatas(listItems);
                    } else {
                        textbookAdapter.addNewDatas(listItems);
                    }
                    // Nulling listItems after handing it over means a later refresh with an empty
                    // data array arrives here with null and shows the no-electronic-book message.
                    if (listItems != null) {
                        listItems.clear();
                        listItems = null;
                    } else {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_electronic_book), R.drawable.no_infos_response);
                    }
                    break;
                case 2:
                    mRefreshLayout.endLoadingMore();
                    if (position != 0 && position != 3) {
                        listClassAdapter.addMoreDatas(listItems);
                    } else {
                        textbookAdapter.addMoreDatas(listItems);
                    }
                    if (listItems != null) {
                        // Only cleared, not nulled, so a following empty page passes this same
                        // empty list to addMoreDatas.
                        listItems.clear();
                    }

                    break;
                case 1:
                    // Both animations are ended because flag 1 can follow either a refresh or a
                    // load-more.
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();

                    // No network or a failed net-state check shows the network message; otherwise
                    // the failure is shown as a load failure.
                    if (!NetworkHelper.isNetworkAvailable(getActivity())
                            || !NetworkHelper.checkNetState(getActivity())) {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.network_error), R.drawable.network_error);
                    } else {
                        ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.failed_to_load), R.drawable.failed_to_load);
                    }
                    break;

            }

        }
    };

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Every refresh restarts at page 1 and uses flag 0.
        offset = 1;
        String url;
        if (position == 0) {
            // With subject "13", phase "2" and grade "7" this appends
            // subjectCode==13;phase==2;grade==7&offset=1&limit=5.
            url = EduURLConstant.SOURCE_ETEXTBOOK_URL + "subjectCode==" + subject + ";phase==" + phase + ";grade==" + grade + "&offset=" + offset + "&limit=" + limit;
        } else if (position == 2) {
            if (StringUtils.isEmpty(activity.mAreaCode)) {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&lesson=" + lesson;
            } else {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&subjectCode=" + activity.mAreaCode + "&lesson=" + lesson;
            }

        } else {
            if (StringUtils.isEmpty(activity.mAreaCode)) {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position];
            } else {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&subjectCode=" + activity.mAreaCode;
            }


        }


        getData(url, 0);

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // offset is a 1-based page number. After a refresh, the first load-more asks for offset=2
        // with limit=5, which is items 6 to 10. It is stepped back when the request fails.
        offset++;
        String url;
        if (position == 0) {
            url = EduURLConstant.SOURCE_ETEXTBOOK_URL + "subjectCode==" + subject + ";phase==" + phase + ";grade==" + grade + "&offset=" + offset + "&limit=" + limit;
        } else if (position == 2) {
            if (StringUtils.isEmpty(activity.mAreaCode)) {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&lesson=" + lesson;
            } else {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&subjectCode=" + activity.mAreaCode + "&lesson=" + lesson;
            }
        } else {
            if (StringUtils.isEmpty(activity.mAreaCode)) {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position];
            } else {
                url = EduURLConstant.SOURCE_URL + "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=" + category[position] + "&subjectCode=" + activity.mAreaCode;
            }


        }
        // Flag 2 sends the page down the handler's append path.
        getData(url, 2);
        // Returning true tells BGARefreshLayout a load is under way; the handler's endLoadingMore
        // closes it on success or failure.
        return true;
    }

    // 开始下拉刷新
    public void beginRefreshing() {
        // Also used by onCreateView for the first load; the layout calls back into
        // onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.beginRefreshing();
    }

    // 开始上拉加载更多
    public void beginLoadingMore() {
        // Goes through the layout so the delegate method raises offset and requests the next page.
        mRefreshLayout.beginLoadingMore();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Denials are passed to PermissionsMgr with the storage label; grants need no action.
        PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");
    }

}
