/*
 * Shows a paged grid of on-demand courses, each held as a JSONObject, and opens a tapped course in
 * VideoDisplayActivity. The shared builder sb holds the query URL without an offset: a base URL
 * with a limit, plus filter parameters once filterData runs. Every request copies sb and appends
 * offset=PAGENO. Pull-to-refresh resets PAGENO to 1, load-more increments it, and filterData
 * rebuilds sb and starts again at page 1. Each request hands EduVolleyUtils the shared list,
 * adapter, refresh layout and no-data view. EduVolleyUtils reports the end of the data back
 * through updateInstance.
 */
package com.eltelix.edu.parent.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.VideoDisplayActivity;
import com.eltelix.edu.parent.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.parent.main.util.EduVolleyUtils;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.TimeUtils;
import com.eltelix.edu.parent.main.util.ViewUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DibbleSeedingFragment
 * @Description: 点播课程
 */
public class DibbleSeedingFragment extends Fragment implements
		BGARefreshLayout.BGARefreshLayoutDelegate, OpenClassVideoFilter, EduVolleyUtils.UpdateData {

	private GridViewWithHeaderAndFooter mGridView;
	/**
	 * The one list read by the adapter and the click handler and passed to every request; it is
	 * created in onCreate, so it exists before onCreateView builds the grid.
	 */
	private List<JSONObject> mdibbleSeedings;
	private DibbleSeedingAdapter mAdapter;
	private BGARefreshLayout mRefreshLayout;

	/**
	 * Set only through updateInstance and cleared by refresh and filterData; while true, load-more
	 * sends no request.
	 */
	private boolean mNoMoreData;

	private EduVolleyUtils mEduVolleyUtils;

	/**
	 * Inflated once and reused when the view is recreated, so initView detaches it from any
	 * earlier parent before adding it again.
	 */
	private View footerView;

	private ImageView noData;
	private View noDataView;

	private LinearLayout mLoading;

	/**多媒体类型*/
	private static final String MEDIA = "media";
	/**
	 * Media type codes for the MEDIA extra; a tapped course sends STREAM_VIDEO.
	 */
	private static final int LOCAL_AUDIO = 1;
	private static final int STREAM_AUDIO = 2;
	private static final int RESOURCES_AUDIO = 3;
	private static final int LOCAL_VIDEO = 4;
	private static final int STREAM_VIDEO = 5;
	private static final int RESOURCES_VIDEO = 6;
	private static final int LOCAL_VIDEO_SURFACE = 7;
	/** 定义日志持有者 */
	private static final String TAG = "DibbleSeedingFragment";

	/**
	 * default_video is shown while loading, for an empty URI and on failure; images are cached in
	 * memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageForEmptyUri(R.drawable.default_video)
			.showImageOnFail(R.drawable.default_video)
			.showImageOnLoading(R.drawable.default_video).cacheOnDisc(true)
			.build();

	/**
	 * Page counter appended as the offset parameter: 1 after a refresh or filter, then 2, 3 and so
	 * on with each load-more.
	 */
	private int PAGENO = 1;

	private int PAGESIZE = 10;
	
	/**
	 * Query without its offset, so copies can append any page; for example "...?limit=10" plus
	 * "&offset=2" on the first load-more.
	 */
	private StringBuilder sb = new StringBuilder();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mdibbleSeedings = new ArrayList<JSONObject>();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		if (noData != null) {
			((ViewGroup) mGridView.getParent()).removeView(noData);
		}
		// Resetting the flag and page here lets the next load-more ask for page 2 again, even
		// after the end was reached.
		mNoMoreData = false;
		PAGENO = 1;
		StringBuilder path = new StringBuilder();
		path.append(sb.toString()).append("&offset=").append(PAGENO);
		// The same call as in filterData, except that it passes 0 where filterData passes 1.
		mEduVolleyUtils.getDataAndFlag(path.toString(), getActivity(), mdibbleSeedings,
				PAGENO, mRefreshLayout, mAdapter, mLoading,
				"OpenClassActivity", 0, noDataView, getString(R.string.no_dibble_seeding));
		// Hidden after a reset, because more pages may exist again.
		footerView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// The return value tells BGARefreshLayout whether a load started; when none starts,
		// endLoadingMore closes the indicator at once.
		boolean loading = false;
		// mNoMoreData is set by EduVolleyUtils through updateInstance. While it is true, no
		// further page is requested, and the footer is shown instead.
		if (!mNoMoreData) {
			// Incremented before the request, so the first load-more after a refresh fetches page
			// 2.
			PAGENO++;
			loading = true;
			StringBuilder path = new StringBuilder();
			path.append(sb.toString()).append("&offset=").append(PAGENO);
			mEduVolleyUtils.getDataAndFlag(path.toString(), getActivity(), mdibbleSeedings,
					PAGENO, mRefreshLayout, mAdapter,mLoading,
					"OpenClassActivity",0, noDataView, getString(R.string.no_dibble_seeding));
		} else {
			mRefreshLayout.endLoadingMore();
			footerView.setVisibility(View.VISIBLE);
		}
		return loading;
	}
	
	/**
	 * Replaces any earlier filter: sb is cleared and rebuilt from the base URL with all five
	 * values appended as given, so a null argument becomes the text "null" in the URL.
	 */
	@Override
	public void filterData(String phaseId, String gradeId, String termId,
			String subjectId, String versionId) {
		System.out.println("---------------DibbleSeedingFragment---------------updateData----------"+phaseId+", gradeId="+gradeId);
		mNoMoreData = false;
		PAGENO = 1;
		sb.setLength(0);
		sb.append(EduURLConstant.OPENCLASS_UNICASTCOURSES_URL).append("?limit=").append(PAGESIZE);
		sb.append("&phase=").append(phaseId).append("&subjectCode=").append(subjectId).append("&grade=").append(gradeId).
				append("&term=").append(termId).append("&bookVersion=").append(versionId);
		StringBuilder path = new StringBuilder();
		path.append(sb.toString()).append("&offset=").append(PAGENO);
		mEduVolleyUtils.getDataAndFlag(path.toString(), getActivity(), mdibbleSeedings,
				PAGENO, mRefreshLayout, mAdapter, mLoading, "OpenClassActivity", 1, noDataView, getString(R.string.no_dibble_seeding));
		footerView.setVisibility(View.GONE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("------------------DibbleSeedingFragment------------------");
		View view = inflater.inflate(R.layout.openclass_dibbleseeding, container, false);
		initView(view);
		return view;
	}

	/**
	 * The order matters. The helper, grid and sb must be ready before beginRefreshing, because
	 * that call runs the refresh delegate, which uses all three.
	 */
	private void initView(View view) {
		mEduVolleyUtils = new EduVolleyUtils();
		mEduVolleyUtils.setmUpdateData(this);

		mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.openclass_dibbleseeding_refresh);
		mRefreshLayout.setDelegate(this);

		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		mLoading = (LinearLayout) view.findViewById(R.id.openclass_ll_loading);
		
		mGridView = (GridViewWithHeaderAndFooter) view
				.findViewById(R.id.openclass_dibbleseeding_list);

		// Needs mGridView assigned first, because the no-data view is created against it.
		setNoData();

		if (footerView == null) {
			footerView = View.inflate(getActivity(), R.layout.view_footer, null);
			footerView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (footerView.getParent() != null) {
			((ViewGroup) footerView.getParent()).removeView(footerView);
		}
		// The footer is added before setAdapter, and its position lies past the last data item.
		mGridView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		mAdapter = new DibbleSeedingAdapter(getActivity());
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				// Positions at or beyond the list size belong to the footer, so they open nothing.
				if (position > mdibbleSeedings.size() - 1) {
					return;
				}
				Intent intent = new Intent(getActivity(),VideoDisplayActivity.class);
				intent.putExtra(MEDIA, STREAM_VIDEO);
				// If any key is missing, the JSONException stops the remaining extras, but the
				// activity still starts with those already put.
				try {
					intent.putExtra("id", mdibbleSeedings.get(position).getString("id"));
					intent.putExtra("courseId", mdibbleSeedings.get(position).getString("courseId"));
					intent.putExtra("flag", 2);
					intent.putExtra("CourseId", mdibbleSeedings.get(position).getString("courseId"));
					intent.putExtra("resName", mdibbleSeedings.get(position).getString("courseName"));
					intent.putExtra("broadcastType", 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		StringBuilder path = new StringBuilder();
		// Drops any filter from an earlier view, so the first load uses the unfiltered base query.
		sb.setLength(0);
		sb.append(EduURLConstant.OPENCLASS_UNICASTCOURSES_URL).append("?limit=").append(PAGESIZE);
		path.append(sb.toString()).append("&offset=").append(PAGENO);
		// Starts the first load by running onBGARefreshLayoutBeginRefreshing.
		mRefreshLayout.beginRefreshing();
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
	public void updateInstance(boolean isOver) {
		mNoMoreData = isOver;
	}

	@Override
	public void setNoData() {
		// Kept so each request can receive the same no-data view.
		noDataView = ViewUtil.setNoData(getActivity(), mGridView);
	}

	private class DibbleSeedingAdapter extends BaseAdapter {

		private Context mContext;

		public DibbleSeedingAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Counts data items only; the footer is added by the grid, not by this adapter.
			return mdibbleSeedings.size();
		}

		@Override
		public Object getItem(int position) {
			return mdibbleSeedings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler = null;
			// A new row inflates its views and stores their holder as the tag; a recycled row
			// reuses the holder and skips the lookups.
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.openclass_gridview_item, parent, false);
				viewHodler.img = (ImageView) convertView
						.findViewById(R.id.openclass_img);
				viewHodler.name = (TextView) convertView
						.findViewById(R.id.openclass_name);
				viewHodler.date = (TextView) convertView
						.findViewById(R.id.openclass_dibbleseeding_date);
				viewHodler.teacher = (TextView) convertView
						.findViewById(R.id.openclass_teacher);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			JSONObject obj = mdibbleSeedings.get(position);

			//将接口时间戳转换成年月日时分秒
			Long applyTime = JsonUtil.getLongValue(obj, "startTime", "-1");
			// startTime is in seconds and defaults to -1 when absent. For example, 1500 becomes
			// 1500000 ms, and the formatted text loses its last three characters.
			if(applyTime != -1){
				String dateTiem = TimeUtils.getTime(applyTime * 1000);
				viewHodler.date.setText(dateTiem.substring(0, dateTiem.length() - 3));
			}else{
				// Cleared explicitly, because a recycled row would otherwise keep the previous
				// course's date.
				viewHodler.date.setText("");
			}
			viewHodler.name.setText(JsonUtil.getStringValue(obj,"courseName", ""));
			viewHodler.teacher.setText(JsonUtil.getStringValue(obj,"courseLecturer", ""));

			// A missing cover gives an empty URI, so the default_video placeholder from options is
			// shown.
			ImageLoader.getInstance().displayImage(JsonUtil.getStringValue(obj, "cover", ""),
							viewHodler.img, options);

			return convertView;
		}

		private class ViewHodler {
			private ImageView img;
			private TextView name;
			private TextView date;
			private TextView teacher;

		}
	}

}
