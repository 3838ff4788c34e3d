/*
 * Shows a paged list of small-class resources in a pull-to-refresh list, fetching each page as
 * JSON through Volley. A pull to refresh or a "filter" event resets offset to 1 and requests with
 * flag 0, and loading more raises offset and requests with flag 2. The Volley callbacks fill the
 * shared listItems and post the flag to the handler. On the main thread, the handler hands that
 * page to an adapter and then empties it. init reads the filters from the host SmallClassActivity
 * and from the "course" preferences, so it must run before any URL is built.
 */
package com.eltelix.edu.parent.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.SmallClassActivity;
import com.eltelix.edu.parent.main.adapter.ListClassAdapter;
import com.eltelix.edu.parent.main.adapter.WeikeAdapter;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.ViewUtil;
import com.eltelix.edu.parent.permissions.PermissionsMgr;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class WeikeFragment extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, EasyPermissions.PermissionCallbacks {
	private View mFooterView;
	/**
	 * Used as the Volley request tag, so onStop can cancel every request this fragment queued.
	 */
	private static String TAG = WeikeFragment.class.getSimpleName();

	private final String CATEGORY_ETEXTBOOK = "ETEXTBOOK";
	private final String CATEGORY_COURSEWARE = "COURSEWARE";
	private final String CATEGORY_EXERCISES = "EXERCISES";
	private final String CATEGORY_SMALLCLASS = "SMALLCLASS";

	private String[] category = {CATEGORY_ETEXTBOOK, CATEGORY_COURSEWARE, CATEGORY_EXERCISES, CATEGORY_SMALLCLASS};

	private View noDataView;

	private ListView electronicbook;

	private BGARefreshLayout mRefreshLayout;

	private TextView noData;
	private ListClassAdapter listClassAdapter;
	private SharedPreferences sharedPreferences;


	private WeikeAdapter weikeAdapter;
	private SmallClassActivity activity;
	private Context mContext;

	/**
	 * Taken from the response's "total"; while it is 0 and the list shows rows, load more stops
	 * without a request.
	 */
	private int mTotal = 0;
	/**
	 * Shared buffer between the response callback and the handler: the callback replaces it with
	 * the parsed page, and the handler passes it to an adapter and empties it.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();

	/**
	 * One-based page number sent as "offset": refresh sets it to 1, load more adds 1, and a failed
	 * load more takes the 1 back.
	 */
	private int offset = 1;

	private int limit = 6;

	private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";

	private String subject = "13";

	private String startTime = "2015-07-1%2008:50";
	private String endTime;


	private String phase = "2";


	private String grade = "7";

	/**
	 * Picks the URL and the adapter: 0 builds the e-textbook URL, 0 and 3 use weikeAdapter, and
	 * other values use listClassAdapter; init sets it to 3.
	 */
	private int position;
	/**
	 * Today's date as yyyy-MM-dd, sent as the "date" parameter of the SMALLCLASS URLs.
	 */
	private String now;
	private EventBus eventBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		now = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		eventBus = EventBus.getDefault();
		// Paired with unregister in onDestroy, so String events reach onEventMainThread from
		// creation until destruction.
		eventBus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	/**
	 * EventBus delivers posted String events here on the main thread, and only "filter" acts.
	 * listItems is cleared before page one is requested with flag 0, so the handler replaces the
	 * list with the new page alone.
	 */
	public void onEventMainThread(String flag) {
		if (flag.equals("filter")) {
			if (mFooterView != null && mFooterView.getVisibility() == View.VISIBLE) {
				mFooterView.setVisibility(View.GONE);
			}
			offset = 1;
			String url = null;
			// Position 0 queries e-textbooks by subject, phase and grade; otherwise SMALLCLASS
			// resources of classId are queried, with subjectCode added only when the activity's
			// mAreaCode is non-empty.
			if (position == 0) {
				url = EduURLConstant.SOURCE_ETEXTBOOK_URL
						+ "resCategorys.subject==" + subject + ";resCategorys.phase==" + phase + ";resCategorys.grade==" + grade
						+ "&offset=" + offset + "&limit=" + limit;
			} else if (TextUtils.isEmpty(activity.mAreaCode)) {
				url = EduURLConstant.SOURCE_URL
						+ "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=SMALLCLASS&date=" + now;
			} else {
				url = EduURLConstant.SOURCE_URL
						+ "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=SMALLCLASS&subjectCode=" + activity.mAreaCode
						+ "&date=" + now;
			}
			listItems.clear();
			getData(url, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_weike, container,
				false);
		init(view);

		// Starts the first load through the refresh delegate, onBGARefreshLayoutBeginRefreshing.
		beginRefreshing();

		return view;
	}

	/**
	 * Bound to the Looper of the thread that builds the fragment, so adapter and view changes run
	 * there. what is 0 to replace the list, 2 to append, or 1 for a failure, with the request's
	 * flag in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					mRefreshLayout.endRefreshing();
					if (position == 0 || position == 3) {
						weikeAdapter.addNewDatas(listItems);
					} else {
						listClassAdapter.addNewDatas(listItems);
					}

					// An empty page shows the no-video message in noDataView; a non-empty page is
					// cleared once the adapter has it.
					if (listItems == null || listItems.size() <= 0) {
						ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_class_video), R.drawable.no_infos_response);
					} else {
						listItems.clear();
					}
					break;

				case 1:
					mRefreshLayout.endLoadingMore();
					mRefreshLayout.endRefreshing();
					// With a usable connection the failure shows as a load error, otherwise as a
					// network error.
					if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
						ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.failed_to_load), R.drawable.failed_to_load);
					} else {
						ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.network_error), R.drawable.network_error);
					}

					// obj holds the flag of the failed request; a failed refresh, flag 0, empties
					// the list.
					int flag = (int) msg.obj;
					if (flag == 0) {
						if (listItems.size() > 0) {
							listItems.clear();
						}
						weikeAdapter.addNewDatas(listItems);
					} else if (flag == 2 && offset > 1) {
						// The failed page is requested again on the next load more.
						offset--;
					}
					break;
				case 2:
					mRefreshLayout.endLoadingMore();
					if (position == 0 || position == 3) {
						weikeAdapter.addMoreDatas(listItems);
					} else {
						listClassAdapter.addMoreDatas(listItems);
					}
					if (listItems != null) {
						listItems.clear();
					}

					break;

				default:
					break;
			}

		}
	};


	// 初始化参数

	private void init(View v) {
		// The host must be a SmallClassActivity, or the cast throws ClassCastException.
		activity = (SmallClassActivity) getActivity();
		// These three values are overwritten further down by the "course" preferences.
		phase = activity.mProvinceCode;
		grade = activity.mCityCode;
		subject = activity.mAreaCode;
		mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.electronicbook_refresh);
		mRefreshLayout.setDelegate(this);

		// The true argument enables the load-more footer of the refresh layout.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		position = 3;
		mContext = getActivity();
		//找到ListView
		electronicbook = (ListView) v.findViewById(R.id.electronicbook);

		electronicbook.setDividerHeight(0); // 设置分割线为0像素

		setNoData();// 设置无数据
		// 设置footerview

		if (mFooterView == null) {
			mFooterView = View.inflate(getActivity(), R.layout.view_footer, null);
			mFooterView.setBackgroundColor(Color.TRANSPARENT);
		}

		// Added before setAdapter below, which ListView requires on releases before API 19.
		electronicbook.addFooterView(mFooterView);
		// Kept hidden until load more finds that there is nothing further to fetch.
		mFooterView.setVisibility(View.GONE);
		electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		sharedPreferences = getActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
		try {
			// Comes from the selected child's JSON; on JSONException, classId keeps its initial
			// value.
			classId = EleduApplication.getInstance().getSelectChildrenJsonObject().getString("class_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		subject = sharedPreferences.getString("subject", "");

		phase = sharedPreferences.getString("phase", "");
		grade = sharedPreferences.getString("grade", "");
		// Keeps only the last two characters, e.g. "0113" becomes "13".
		if(subject.length()>1){
			subject = subject.substring(subject.length()-2, subject.length());
		}
		startTime = sharedPreferences.getString("startTime", "");
		endTime = sharedPreferences.getString("endTime", "");

		// The field now points at the "category" file, where position is stored as a string, e.g.
		// "3".
		sharedPreferences = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("category", String.valueOf(position));
		editor.commit();


		if (position == 3) {
			weikeAdapter = new WeikeAdapter(mContext);
			electronicbook.setAdapter(weikeAdapter);
		}

	}


	private void setNoData() {

		noDataView = ViewUtil.setNoData(getActivity(), electronicbook);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This local position comes from the pager arguments, not from the field. When it is 3, a
		// new WeikeAdapter replaces the one set in init, and later handler messages use this one.
		int position = FragmentPagerItem.getPosition(getArguments());
		if (position == 3) {
			weikeAdapter = new WeikeAdapter(mContext);
			electronicbook.setAdapter(weikeAdapter);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshes rows for the adapter that matches position, the same way the handler chooses
		// one.
		if (weikeAdapter != null) {
			if (position == 0 || position == 3) {
				weikeAdapter.notifyDataSetChanged();
			} else {
				listClassAdapter.notifyDataSetChanged();
			}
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

	@Override
	public void onClick(View v) {
	}

	/**
	 * Sends a GET and reports through the handler with flag as what. With code 200, data is parsed
	 * into listItems and each row gets "category" set to position. A different code still posts
	 * flag with listItems untouched. A JSONException or a Volley error posts what 1 with flag in
	 * obj.
	 */
	private void getData(String url, final int flag) {
		Log.e("----url",url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("---bbb", response.toString());
				try {
					// Equality holds only when "code" is the integer 200; a string "200" falls to
					// the else branch.
					if (response.get("code").equals(200)) {
						mTotal = response.optInt("total");
						JSONArray jsonArray = response.getJSONArray("data");
						// An empty or absent data array leaves listItems as it was, so a refresh
						// shows the no-data view.
						if (jsonArray != null && jsonArray.length() > 0) {

							listItems = JsonUtil.getListFromJSONArray(jsonArray);
							for (int i = 0; i < listItems.size(); i++) {
								listItems.get(i).put("category", String.valueOf(position));
							}

						}
						handler.sendEmptyMessage(flag);
					} else {
						// The handler is notified before "total" is read, so the refresh indicator
						// ends even if "total" is missing. If parsing throws, a failure message is
						// sent.
						handler.sendEmptyMessage(flag);
						mTotal = response.optInt("total", mTotal);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = flag;
					handler.sendMessage(msg);
				}

			}


		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("aaa", arg0.toString());

				Message msg = new Message();
				msg.what = 1;
				msg.obj = flag;
				handler.sendMessage(msg);


			}
		});

		jsonObjectRequest.setTag(TAG);
		// Caching is off, so every refresh and page goes to the network.
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by TAG keeps Volley from delivering responses for requests still in flight.
		EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);

	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
		// A refresh always starts again from page one, dropping any pages loaded before.
		offset = 1;

		String url = null;
		if (position == 0) {
			url = EduURLConstant.SOURCE_ETEXTBOOK_URL
					+ "resCategorys.subject==" + subject + ";resCategorys.phase==" + phase + ";resCategorys.grade==" + grade
					+ "&offset=" + offset + "&limit=" + limit;
		} else if (TextUtils.isEmpty(activity.mAreaCode)) {
			url = EduURLConstant.SOURCE_URL
					+ "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=SMALLCLASS&date=" + now;
		} else {
			url = EduURLConstant.SOURCE_URL
					+ "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=SMALLCLASS&subjectCode=" + activity.mAreaCode
					+ "&date=" + now;
		}
		getData(url, 0);
		// Hides the "no more" footer that an earlier load more may have shown.
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {

		// Raised before the URL is built, so after page 1 the request asks for offset=2.
		offset++;
		String url = null;
		if (position == 0) {
			url = EduURLConstant.SOURCE_ETEXTBOOK_URL
					+ "resCategorys.subject==" + subject + ";resCategorys.phase==" + phase + ";resCategorys.grade==" + grade
					+ "&offset=" + offset + "&limit=" + limit;
		} else if (TextUtils.isEmpty(activity.mAreaCode)) {
			url = EduURLConstant.SOURCE_URL
					+ "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=SMALLCLASS&date=" + now;
		} else {
			url = EduURLConstant.SOURCE_URL
					+ "classId=" + classId + "&offset=" + offset + "&limit=" + limit + "&resType=SMALLCLASS&subjectCode=" + activity.mAreaCode
					+ "&date=" + now;
		}
		// While total is 0 and rows are shown, no request is sent: loading ends, the footer
		// appears, and false is returned. Otherwise page offset is fetched with flag 2 and true is
		// returned.
		if (mTotal == 0 && electronicbook.getCount() > 0) {
			mRefreshLayout.endLoadingMore();
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			getData(url, 2);
			return true;
		}
		return false;
	}

	/**
	 * Public way to start a refresh, which runs the same delegate path as a pull.
	 */
	public void beginRefreshing() {
		mRefreshLayout.beginRefreshing();
	}

	/**
	 * Public way to start loading more, which runs onBGARefreshLayoutBeginLoadingMore.
	 */
	public void beginLoadingMore() {
		mRefreshLayout.beginLoadingMore();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied on this
		// fragment.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Denied requests go to PermissionsMgr together with the host activity and the label
		// shown.
		PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");

	}

}
