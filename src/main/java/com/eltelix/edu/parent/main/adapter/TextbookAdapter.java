/*
 * Lists textbooks and micro-lecture videos, one map per row, and opens the one tapped. getView
 * fills a row and sets a click action by category: "0" requests the book's page list through
 * getData, and "3" starts WeikeVideoDisplayActivity with the id and title. getData's Volley
 * callbacks store the parsed pages in resIds and post message 0, or post 1 on any failure. The
 * handler turns resIds into image URLs, cancels the progress dialog the click opened and starts
 * EbookActivity. Each constructor also configures the shared DownloadManager singleton.
 */
package com.eltelix.edu.parent.main.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.util.FileUtils;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.EbookActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.WeikeVideoDisplayActivity;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.OpenFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextbookAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> listItems;
	private ProgressDialog progressDialog;
	private  TextView current_class_play_text;
	/**
	 * Pages of the last book fetched. getData's callback writes it and the handler reads it; it is
	 * null when the server returned no pages.
	 */
	private List<Map<String, Object>> resIds;
	/**
	 * Reused for every book: the handler clears it before refilling it with page image URLs.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private String userId;
	private String dir = Environment.getExternalStorageDirectory().getPath()+"/Download";
	
	/**
	 * Keeps the caller's list by reference, so addNewDatas and addMoreDatas change the caller's
	 * list too.
	 */
	public TextbookAdapter(Context context,
			List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		userId = EleduApplication.getInstance().getUserBean().getId();
		initDownloader();
	}
	
	/**
	 * Starts with an empty list, to be filled by addNewDatas or addMoreDatas.
	 */
	public TextbookAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		userId = EleduApplication.getInstance().getUserBean().getId();
		listItems = new ArrayList<Map<String, Object>>();
		initDownloader();
	}
	/**
	 * Points the shared DownloadManager at the library's default download directory with at most
	 * 10 threads. init runs again each time an adapter is built.
	 */
	private void initDownloader(){
	    DownloadConfiguration configuration = new DownloadConfiguration(context);
	    configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
	    configuration.setMaxThreadNum(10);
	    DownloadManager.getInstance().init(configuration);
	}
	/**
	 * Replaces the contents in place instead of swapping the list, and ignores a null argument.
	 * The argument must be a different list from the held one, because the held list is cleared
	 * before the copy.
	 */
	@SuppressWarnings("unchecked")
	public void addNewDatas(List<Map<String, Object>> listItems) {
		if(listItems != null) {
			this.listItems.clear();
			this.listItems.addAll(0, listItems);
			notifyDataSetChanged();
		}		
	}
	
	/**
	 * Appends after the current last item and redraws; a null argument is ignored.
	 */
	@SuppressWarnings("unchecked")
	public void addMoreDatas(List<Map<String, Object>> listItems) {
		if(listItems != null) {
			this.listItems.addAll(this.listItems.size(), listItems);
			notifyDataSetChanged();
		}
	}
	/**
	 * Swaps the held list without notifying, so the view updates only at the next
	 * notifyDataSetChanged. Later addNewDatas calls then clear and refill this new list.
	 */
	public void setData(List<Map<String, Object>> listItems){
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder = null;
		// A new row inflates item_class_2 and caches its views in the tag; a recycled row reuses
		// the cached holder.
		if (convertView == null) {
			holder = new FolderViewHolder();
			convertView = inflater.inflate(R.layout.item_class_2, parent, false);
			holder.class_book = (ImageView) convertView
					.findViewById(R.id.class_book);
			holder.subjectName = (TextView) convertView
					.findViewById(R.id.subjectName);
			holder.class_name = (TextView) convertView
					.findViewById(R.id.class_name);
			holder.creater = (TextView) convertView
					.findViewById(R.id.creater);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.createDate);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		final String category;
		String filename = "";
		String title = "";
		String resId;
		
		// subjectName, createUserName, ctime, category and id are read with toString, so each must
		// be present in every row's map.
		holder.subjectName.setText(listItems.get(position).get("subjectName").toString());
		holder.creater.setText(listItems.get(position).get("createUserName").toString());
		// Calendar.getInstance uses the device's default time zone, so the same ctime can show a
		// different clock time on devices in different zones.
		Calendar cl = Calendar.getInstance();
		// ctime is in seconds; "HH" is the 24-hour field, 00 to 23.
		cl.setTimeInMillis(Long.valueOf(listItems.get(position).get("ctime").toString())*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.createTime.setText(sdf.format(cl.getTime()));
		
		
		category =listItems
				.get(position)
				.get("category")
				.toString();
				// For category "0" the name is both the label and the title later passed to
				// EbookActivity. Category "3" shows the title and keeps it for the video screen.
				// For any other category no label is set here, so a recycled row keeps its
				// previous text, and a tap does nothing.
				if (category.equals("0")) {
					filename = listItems
							.get(position)
							.get("name")
							.toString();
					holder.class_name.setText(filename);
				} else if (category.equals("3")) {
					holder.class_name.setText(listItems
							.get(position)
							.get("title")
							.toString());
					filename = listItems
							.get(position)
							.get("srcFileName")
							.toString();
					title = listItems
							.get(position)
							.get("title")
							.toString();
					String bigThumbId = listItems
							.get(position)
							.get("bigThumbId")
							.toString();
				}
				resId = listItems
						.get(position)
						.get("id")
						.toString();
					// Final copies let the click listener capture this row's values. The listener
					// is replaced on each render, so a recycled row opens its current item.
					final String filenamel=filename;
					final String titlel=title;
					final String resIdl=resId;
		convertView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Remembers the tapped row's play label so openRes can reset it.
				current_class_play_text = (TextView)v.findViewById(R.id.class_play_text);
				
					if (category.equals("0")) {
						String url=EduURLConstant.SOURCE_BOOK_URL+resIdl;
						// A new dialog is opened on each click and the handler cancels it on every
						// outcome. It is opened before the request is queued because the reply
						// arrives later.
						progressDialog = ProgressDialog.show(context, "提示", "数据加载中");
				        getData(url,filenamel);
					}else if (category.equals("3")) {
						Intent intent = new Intent(context,
								WeikeVideoDisplayActivity.class);
						// Streams the video by course id, with the title passed as resName.
						intent.putExtra(WeikeVideoDisplayActivity.MEDIA, WeikeVideoDisplayActivity.STREAM_VIDEO);
						intent.putExtra("CourseId", resIdl);
						intent.putExtra("resName", titlel);
						context.startActivity(intent);
					}
			}
			
		});
		return convertView;
	}
	
	/**
	 * Opens a local file through the intent from OpenFileUtil when the file exists. Otherwise it
	 * shows a toast, returns false and resets the label of the last tapped row. Exceptions are
	 * printed and swallowed and result keeps its current value, so an exception from startActivity
	 * still returns true.
	 */
	public boolean openRes(String filename) {
		boolean result =true;
		try {
			File file = new File(filename);
			if (file.exists()) {
				Intent intent = OpenFileUtil.openFile(filename);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "文件不存在请重新一下载", Toast.LENGTH_SHORT).show();
				result =false;
				current_class_play_text.setText("下载");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Child views of one row, cached in the row's tag.
	 */
	public final class FolderViewHolder {
		public ImageView class_book;
		public TextView class_name;
		public TextView subjectName;
		public TextView creater;
		public TextView createTime;
	}
	/**
	 * Bound to the looper of the thread that creates the adapter, so the messages sent from the
	 * Volley callbacks are handled there. Message 0 means the fetch succeeded, possibly with no
	 * pages; message 1 means it failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An empty data array sets resIds to null.
				if (resIds!=null) {
					// Builds a comma-joined id list with a trailing comma and one URL per page.
					// For srcFileIds a and b this gives "a,b," and two URLs, with pageCount "2".
					StringBuffer resIdString = new StringBuffer();
					urls.clear();
					for (int i = 0; i < resIds.size(); i++) {
						resIdString.append(resIds.get(i).get("srcFileId").toString());
						resIdString.append(",");
						String url =EduURLConstant.SOURCE_DOWNLOAD_URL_2 + resIds.get(i).get("srcFileId").toString();
						urls.add(url);
					}
					Intent intent = new Intent(context, EbookActivity.class);
					intent.putExtra("selecter", 12);
					intent.putExtra("pageCount", String.valueOf(resIds.size()));
					intent.putExtra("resIds", resIdString.toString());
					intent.putExtra("title",msg.getData().getString("fileName"));
					intent.putStringArrayListExtra("picUrls", urls);
					// The dialog is cancelled before the activity starts; every branch of the
					// switch cancels it.
					progressDialog.cancel();
					context.startActivity(intent);
				} else {
					progressDialog.cancel();		
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				progressDialog.cancel();
				Toast.makeText(context, context.getResources().getString(R.string.openclass_connection_fail),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Fetches the page list for one book and reports the result through the handler. fileName
	 * travels in the message bundle and becomes EbookActivity's title.
	 */
	private void getData(String url,final String fileName) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// equals(200) compares against an Integer, so a code parsed as a
							// string or a Long counts as failure. A missing code or data key
							// throws JSONException, which is also reported as failure.
							if (response.get("code").equals(200)) {
								JSONArray jsonArray = response.getJSONArray("data");
								if (jsonArray != null && jsonArray.length() > 0) {
									// The previous page list is cleared before a newly parsed one
									// replaces it.
									if (resIds != null) {
										resIds.clear();
									}
									resIds = JsonUtil.getListFromJSONArray(jsonArray);
									

								} else {
									resIds = null;
								}

								Message message = new Message();
								message.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("fileName", fileName);
								message.setData(bundle);
								handler.sendMessage(message);

							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {						
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aaa", error.toString());
						handler.sendEmptyMessage(1);
					}
				});
		// Queued on the app's shared Volley queue; Volley delivers both callbacks on the main
		// thread.
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}
}
