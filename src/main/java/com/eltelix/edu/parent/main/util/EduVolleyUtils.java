/*
 * Fetches one page of a JSON list with a GET request on the shared Volley queue, then updates the
 * caller's list, adapter, refresh layout, loading view and empty-state view. Both request methods
 * expect a body with "msg", "code" and a "data" array. They append or replace entries in the
 * caller's list, notify the adapter, and stop the refresh or load-more spinner. They also pass a
 * boolean to the registered UpdateData through updateInstance. setmUpdateData must run before any
 * response arrives, because the listeners call the callback without a null check.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.edu.parent.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EduVolleyUtils {

	/**
	 * Null until setmUpdateData is called; every response branch that reports through it would
	 * throw a NullPointerException while it is unset.
	 */
	private UpdateData mUpdateData;

	/**
	 * The shown code only calls updateInstance. getData passes false once at least ten items are
	 * held and true on empty, non-200 or failed responses. getDataAndFlag passes true once the
	 * server's total is reached.
	 */
	public interface UpdateData {
		void setNoData();
		void updateInstance(boolean isOver);
	}

	public void setmUpdateData(UpdateData mUpdateData) {
		this.mUpdateData = mUpdateData;
	}

	// pageNo==1刷新 pageNo>1加载更多
	public void getData(final String url,final Context context, final List<JSONObject> jsonObjects, final int pageNo,
                        final BGARefreshLayout mRefreshLayout, final BaseAdapter adapter, final LinearLayout loading,
                        final String TAG, final View noDataView, final String noInfosResponseDesc){
		Log.d(TAG, "--------------getData------------url="+ url);
		// The listeners capture every argument, so the list, adapter and views passed in are the
		// ones changed when the response arrives.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "-----------------------------------response.toString()=" + response.toString());
						// The loading view is hidden as soon as any response is delivered; the
						// error path hides it at its end instead.
						loading.setVisibility(View.INVISIBLE);

						try {
							if (response != null) {
								// The value is discarded, but reading it makes a body without
								// "msg" throw JSONException and land in the failed-to-load branch.
								response.getString("msg");
								int code = response.getInt("code");

								if (code == 200) {
									JSONArray jsonArray = response.getJSONArray("data");
									if (jsonArray != null) {
										int len = jsonArray.length();
										// Page size is fixed at 10 here. For example, a first page
										// of 7 items makes no updateInstance call, while a first
										// page of 10 or more calls it with false.
										int total = 10;
										if (len > 0) {
											if (pageNo==1) {
												if (len >= total) {
													mUpdateData.updateInstance(false);
												}
												mRefreshLayout.endRefreshing();
												// Page one replaces whatever the list held before;
												// later pages only append.
												jsonObjects.clear();
												for (int i = 0; i < len;i++) {
													jsonObjects.add(jsonArray.getJSONObject(i));
												}
											}else {
												mRefreshLayout.endLoadingMore();
												for (int i = 0; i < len;i++) {
													jsonObjects.add(jsonArray.getJSONObject(i));
												}
												// This compares the accumulated list, not the page
												// length: 10 held plus 3 new gives 13, which is at
												// least 10, so false is passed.
												if (jsonObjects.size()>=total) {
													mUpdateData.updateInstance(false);
												}
											}
											adapter.notifyDataSetChanged();
										}else {
											// An empty later page keeps the items already shown;
											// only an empty first page switches to the no-data
											// view.
											if (pageNo==1) {
												ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
											}

											mUpdateData.updateInstance(true);
											mRefreshLayout.endRefreshing();
											mRefreshLayout.endLoadingMore();
										}
									}else {
										ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
										mUpdateData.updateInstance(true);
										mRefreshLayout.endRefreshing();
										mRefreshLayout.endLoadingMore();
									}
								} else {
									// A non-200 code is shown with the caller's no-data text, not
									// as a load failure.
									ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
									mRefreshLayout.endRefreshing();
									mRefreshLayout.endLoadingMore();
									mUpdateData.updateInstance(true);
								}
							}else {
								ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);
								mRefreshLayout.endRefreshing();
								mRefreshLayout.endLoadingMore();
								mUpdateData.updateInstance(true);
							}
						} catch (JSONException e) {
							// Malformed or incomplete JSON shows the failed-to-load image, ends
							// both spinners and reports true.
							ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);
							mRefreshLayout.endRefreshing();
							mRefreshLayout.endLoadingMore();
							mUpdateData.updateInstance(true);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d(TAG, "-----------------------------arg0.toString()=" + arg0.toString());
						// On a first-page failure the list is emptied so stale rows do not remain
						// behind the error view.
						if (pageNo==1) {
							jsonObjects.clear();
							adapter.notifyDataSetChanged();
						}
                        // A null networkResponse means no HTTP reply was received, so it is
                        // treated as a network error. A 404 shows failed-to-load and reports true;
                        // other statuses show network error without calling the callback.
                        if (arg0.networkResponse != null) {
                            if (arg0.networkResponse.statusCode == 404) {
                                // 显示没有数据的imageview
                                mUpdateData.updateInstance(true);
                                ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);
                            } else {
                                ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.network_error), R.drawable.network_error);
                            }
                        } else {
                            ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.network_error), R.drawable.network_error);
                        }
                        loading.setVisibility(View.INVISIBLE);
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
					}
				});
		jsonObjectRequest.setTag(TAG);
		// Caching is disabled so each call hits the server; the tag lets requests be cancelled by
		// TAG through Volley.
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}



	/**
	 * Same flow as getData, but the end condition uses the response's own "total". A flag of 0
	 * paginates by pageNo; any other flag replaces the whole list on every response.
	 */
	public void getDataAndFlag(final String url, final Context context, final List<JSONObject> jsonObjects, final int pageNo,
                               final BGARefreshLayout mRefreshLayout, final BaseAdapter adapter, final LinearLayout loading,
                               final String TAG, final int flag, final View noDataView, final String noInfosResponseDesc){
		Log.d(TAG, "--------------getData------------url="+ url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e(TAG, response.toString());

						loading.setVisibility(View.INVISIBLE);

						try {
							if (response != null) {
								response.getString("msg");
								int code = response.getInt("code");
								if (code == 200) {
									JSONArray jsonArray = response.getJSONArray("data");
									if (jsonArray != null) {
										int len = jsonArray.length();
										// A missing "total" key throws JSONException, so such a
										// body is handled as a load failure.
										int total = response.getInt("total");
										if (len > 0) {
											if (flag==0) {
												if (pageNo==1) {
													// For example, with total 8 and a first page of 8
													// items, 8 >= 8, so true is passed.
													if (len >= total) {
														mUpdateData.updateInstance(true);
													}
													mRefreshLayout.endRefreshing();
													jsonObjects.clear();
													for (int i = 0; i < len;i++) {
														jsonObjects.add(jsonArray.getJSONObject(i));
													}
													adapter.notifyDataSetChanged();
												}else {
													mRefreshLayout.endLoadingMore();
													for (int i = 0; i < len;i++) {
														jsonObjects.add(jsonArray.getJSONObject(i));
													}
													// For example, 15 held plus 5 new gives 20; against
													// a total of 20 this passes true.
													if (jsonObjects.size()>=total) {
														mUpdateData.updateInstance(true);
													}
													adapter.notifyDataSetChanged();
												}
											}else {
												// With a nonzero flag, pageNo is ignored, and
												// neither the spinners nor the callback are touched
												// on success.
												jsonObjects.clear();
												for (int i = 0; i < len;i++) {
													jsonObjects.add(jsonArray.getJSONObject(i));
												}
												adapter.notifyDataSetChanged();
											}

										}else {
											if (flag==0) {
												if (pageNo == 1) {
													ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
												}
												mUpdateData.updateInstance(true);
												mRefreshLayout.endRefreshing();
												mRefreshLayout.endLoadingMore();
											}else {
												jsonObjects.clear();
												ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
												adapter.notifyDataSetChanged();
											}
										}
									}else {
										// The empty state appears only when nothing is already
										// displayed, so earlier pages stay visible.
										if (jsonObjects.size() <= 0) {
											ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
										}
										mUpdateData.updateInstance(true);
										mRefreshLayout.endLoadingMore();
									}
								} else {
									// Clearing first for a nonzero flag guarantees the following
									// empty check shows the no-data view.
									if (flag != 0) {
										jsonObjects.clear();
										adapter.notifyDataSetChanged();
									}
									if (jsonObjects.size() <= 0) {
										ViewUtil.setNoDataTextAndResId(noDataView, noInfosResponseDesc, R.drawable.no_infos_response);
									}
									mRefreshLayout.endRefreshing();
									mRefreshLayout.endLoadingMore();
								}
							}else {
								// Earlier items remain on screen; the failure view appears only
								// when the list is empty.
								if (jsonObjects.size() <= 0) {
									ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);
								}
								mRefreshLayout.endRefreshing();
								mRefreshLayout.endLoadingMore();
							}
						} catch (JSONException e) {
							if (jsonObjects.size() <= 0) {
								ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);
							}
							mRefreshLayout.endRefreshing();
							mRefreshLayout.endLoadingMore();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (pageNo==1) {
					jsonObjects.clear();
					adapter.notifyDataSetChanged();
				}
				// A nonzero flag empties the list on any error, whatever pageNo is.
				if (flag != 0) {
					jsonObjects.clear();
					adapter.notifyDataSetChanged();
				}
				// The error type is chosen from device connectivity, not from the HTTP status.
				// Both NetworkHelper checks must pass to show failed-to-load; otherwise network
				// error is shown.
				if (NetworkHelper.isNetworkAvailable(context) && NetworkHelper.checkNetState(context)) {
					ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);
				} else {
					ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.network_error), R.drawable.network_error);
				}
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				loading.setVisibility(View.INVISIBLE);
			}
		});
		jsonObjectRequest.setTag(TAG);
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

}
