/*
 * Binds a list of lesson-resource maps to rows that show names, a thumbnail and a download button,
 * and drives each resource's download through the application's shared download manager proxy.
 * getView fills a recycled FolderViewHolder and gives it a fresh MyDownloadListener tagged with
 * that holder. The holder's refresh reads the stored download state for the row's URL, sets the
 * button status and installs a click handler that opens, resumes or starts the download. Listener
 * callbacks update a holder only while it still shows the same URL. getData and the handler fetch
 * a resource's page ids and open EbookActivity with them.
 */
package com.eltelix.edu.parent.main.adapter;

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
import android.widget.Button;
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
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.download.DownloadBaseInfo;
import com.eltelix.edu.parent.download.DownloadManagerProxy;
import com.eltelix.edu.parent.download.utils.AppCacheUtils;
import com.eltelix.edu.parent.main.EbookActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.ui.DownloadProgress;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.OpenFileUtil;
import com.eltelix.edu.parent.permissions.PermissionsMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListClassAdapter extends BaseAdapter {
	private List<Map<String, Object>> listItems;
	private Context context;
	private LayoutInflater inflater;
	private DownloadManagerProxy mDownloadManager;
	/**
	 * Filled by getData and read by the handler's message 0; a 200 response whose data array is
	 * empty leaves the previous value in place.
	 */
	private List<Map<String, Object>> resIds;
	private String userId;
	/**
	 * Page image URLs appended by the handler and passed to EbookActivity as "picUrls".
	 */
	ArrayList<String> urls = new ArrayList<>();
	private Button downloadBtn;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类,加载图片时的配置参数类


	/**
	 * Starts with an empty list, to be filled by addNewDatas or addMoreDatas; only this
	 * constructor builds the image display options (200 ms delay, memory and disk cache, EXIF
	 * orientation).
	 */
	public ListClassAdapter(Context context) {
		// 这里是构造方法
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.userId = EleduApplication.getInstance().getUserBean().getId();
		listItems = new ArrayList<Map<String, Object>>();
		mDownloadManager = EleduApplication.getInstance().getDownloadManager();
		initDownloader();

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.delayBeforeLoading(200).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true);
		options = builder.build();


	}

	/**
	 * Keeps the caller's list object, so addNewDatas and addMoreDatas later change that same list.
	 */
	public ListClassAdapter(Context context, List<Map<String, Object>> listItems) {
		// 这里是构造方法
		this.context = context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		this.userId = EleduApplication.getInstance().getUserBean().getId();
		mDownloadManager = EleduApplication.getInstance().getDownloadManager();
		initDownloader();

	}

	/**
	 * Configures the global multithread DownloadManager singleton with the default download
	 * directory and up to 10 threads; this runs for every adapter constructed, while the row
	 * downloads below go through mDownloadManager instead.
	 */
	private void initDownloader() {
		DownloadConfiguration configuration = new DownloadConfiguration(context);
		configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
		configuration.setMaxThreadNum(10);
		DownloadManager.getInstance().init(configuration);
	}


	/**
	 * Replaces the contents in place, keeping the same list object; a null argument just empties
	 * it, and the rows are redrawn in both cases.
	 */
	public void addNewDatas(List<Map<String, Object>> mListItems) {
		listItems.clear();
		if (mListItems != null) {
			listItems.addAll(0, mListItems);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends at the end; null changes nothing and skips the redraw.
	 */
	public void addMoreDatas(List<Map<String, Object>> mListItems) {
		if (mListItems != null) {
			listItems.addAll(listItems.size(), mListItems);
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the backing list without notifying, so the rows are not redrawn until
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<Map<String, Object>> mListItems) {
		listItems = mListItems;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder = null;
		// A holder is created only for a new row and stored as the view's tag; recycled views
		// reuse it, so every field below must be set again on each bind.
		if (convertView == null) {
			holder = new FolderViewHolder();
			// 获取item_class布局文件的视图
			convertView = inflater.inflate(R.layout.item_class, parent, false);
			// 获取控件对象
			holder.class_book = (ImageView) convertView
					.findViewById(R.id.class_book);
			holder.class_name = (TextView) convertView
					.findViewById(R.id.class_name);
			holder.download = (DownloadProgress) convertView
					.findViewById(R.id.download_btn);
			holder.creater = (TextView) convertView.findViewById(R.id.creater);
			holder.subject = (TextView) convertView.findViewById(R.id.subject_tran);
			holder.createDate = (TextView) convertView.findViewById(R.id.createDate);
			holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);

			// 设置控件集到convertView
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		// Each of these keys, and fileName, thumbUrl, id and url below, must be present: a missing
		// one gives null and toString throws NullPointerException.
		String phaseName = listItems.get(position).get("phaseName").toString();//学段
		String gradeName = listItems.get(position).get("gradeName").toString();//年级
		String subjectName = listItems.get(position).get("subjectName").toString();//科目
		String unitName = listItems.get(position).get("unitName").toString();
		String lessonName = listItems.get(position).get("lessonName").toString();

		holder.creater.setText(phaseName+"-"+gradeName+"-"+subjectName);
		holder.createDate.setText(unitName+"-"+lessonName);
		holder.subject.setText(subjectName);

		String filename = listItems.get(position).get("fileName").toString();
		// lastIndexOf keeps inner dots: "lesson.v2.pdf" shows as "lesson.v2", while "notes" stays
		// whole.
		int index = filename.lastIndexOf(".");
		// 去掉扩展名,没有扩展名时使用完整文件名
		String splitFileName = index >= 0 ? filename.substring(0, index) : filename;
		Log.d("---AAA", "splitFileName==" +splitFileName);

		holder.class_name.setText(splitFileName);
		String bigThumbUrl = listItems.get(position).get("thumbUrl")
				.toString();
		if (bigThumbUrl != null && !bigThumbUrl.equals("")) {
			// 加载缩略图
			ImageLoader instance = ImageLoader.getInstance();
			instance.displayImage(bigThumbUrl, holder.class_book, options);

		} else {
			// 当封面没有的时显示默认图片.
			holder.class_book.setImageResource(R.drawable.no_pic);
		}

		String id = listItems.get(position).get("id").toString();
		String url = listItems.get(position).get("url").toString();

		// A new listener per bind, tagged with this holder, so download callbacks can reach the
		// row the holder currently shows.
		MyDownloadListener downloadListener = new MyDownloadListener();
		downloadListener.setUserTag(holder);
		DownloadBaseInfo downloadBaseInfo = new DownloadBaseInfo(filename,url,bigThumbUrl);
		holder.refresh(downloadBaseInfo, downloadListener);
		holder.downloadInfo = mDownloadManager.getDownloadInfo(downloadBaseInfo.getUrl());
		if(holder.downloadInfo !=null){
			//显示文件大小
			holder.fileSize.setText(holder.downloadInfo.getTotalLength()/1024+"KB");
		}else{
			holder.fileSize.setText("");
		}

		return convertView;
	}

	/**
	 * Caches one row's views and the download record of the resource it shows; refresh() runs
	 * after each bind and after each click so the button matches the manager's stored state.
	 */
	public final class FolderViewHolder {
		public ImageView class_book;
		public TextView class_name;
		public TextView creater;
		public TextView subject;
		public TextView createDate;
		public TextView fileSize;
		public DownloadProgress download;

		private DownloadBaseInfo downloadBaseInfo;
		private DownloadListener listener;
		private final String TAG = FolderViewHolder.class.getSimpleName();
		private DownloadInfo downloadInfo;

		public void refresh(DownloadBaseInfo info, DownloadListener listener) {
			downloadBaseInfo = info;
			this.listener = listener;
			refresh();
		}

		/**
		 * Re-reads the record from the manager rather than using the cached one, then maps
		 * download states 4, 5 and 2 to button statuses 2, 0 and 1; no record gives status 0. The
		 * click listener is replaced on every refresh, so it acts on the current downloadBaseInfo.
		 */
		private void refresh() {
			  Log.d(TAG, "refresh: ");
			downloadInfo = mDownloadManager.getDownloadInfo(downloadBaseInfo.getUrl());
			// 下载状态: 4 完成, 5 暂停, 2 下载中
			if (downloadInfo != null) {
				if (downloadInfo.getState() == 4) {
					download.setStatue(2);
				} else if (downloadInfo.getState() == 5) {
					download.setStatue(0);
				} else if (downloadInfo.getState() == 2) {
					download.setStatue(1);
					download.setProgress(1);
				}
			} else {
				download.setStatue(0);
			}
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns without action when the storage permission check fails.
					if (!PermissionsMgr.checkStorage(context, 579)) {
						return;
					}

					if (downloadInfo != null) {
						// A completed download opens the saved file. Otherwise the task is
						// re-added with the request kept in the record, and the base info is
						// stored in the app cache keyed by URL.
						if (downloadInfo.getState() == 4) {
							openRes(downloadInfo.getTargetPath(), downloadInfo.getUrl());
						} else {
							mDownloadManager.addTask(downloadBaseInfo.getName(), downloadBaseInfo.getUrl(), downloadInfo.getRequest(), listener);
							AppCacheUtils.getInstance(context).put(downloadBaseInfo.getUrl(), downloadBaseInfo);
						}
					} else {
						// With no record yet, a new GET download for the URL is started.
						GetRequest request = OkHttpUtils.get(downloadBaseInfo.getUrl())
								.headers("Content-Type","application/octet-stream;charset=UTF-8");

						mDownloadManager.addTask(downloadBaseInfo.getName(), downloadBaseInfo.getUrl(), request, listener);
						AppCacheUtils.getInstance(context).put(downloadBaseInfo.getUrl(), downloadBaseInfo);
					}
					// Runs afterwards so the button and the cached record reflect the task just
					// added.
					refresh();
				}
			});
		}

		public FolderViewHolder() {
		}
	}

	/**
	 * Receives callbacks for one task; because holders are recycled, it checks on each callback
	 * that its holder still shows the same URL before touching the button.
	 */
	private class MyDownloadListener extends DownloadListener {
		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			FolderViewHolder holder = (FolderViewHolder) getUserTag();
			if (!isBoundTo(holder, downloadInfo)) {
				return;
			}
			Log.d("progress====","下载进度:"+downloadInfo.getProgress());
			// Scales the fraction to a percent and truncates it: 0.456 becomes 45.
			holder.download.setProgress((int)(downloadInfo.getProgress()*100));

		}

		@Override
		public void onFinish(DownloadInfo downloadInfo) {
			// Refreshes the tagged holder, which re-reads the state for whatever URL it shows now,
			// so the finished row's button moves to status 2.
			if(getUserTag()!=null) {
				FolderViewHolder holder = (FolderViewHolder) getUserTag();
				holder.refresh();
			}
		}

		@Override
		public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
			// The error text is shown even when the row has since been rebound; only the button
			// reset is limited to a matching holder.
			if(errorMsg!=null) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
			FolderViewHolder holder = (FolderViewHolder) getUserTag();
			if (isBoundTo(holder, downloadInfo)) {
				holder.download.setStatue(0);
			}
		}

		/**
		 * Matches by URL, the same key the manager uses in getDownloadInfo.
		 */
		private boolean isBoundTo(FolderViewHolder holder, DownloadInfo downloadInfo) {
			return holder != null && holder.downloadBaseInfo != null
					&& holder.downloadBaseInfo.getUrl().equals(downloadInfo.getUrl());
		}
	}

	private String dir = Environment.getExternalStorageDirectory()
			.getPath() + "/tyky_eledu/Download";

	/**
	 * Opens a completed download with an intent from OpenFileUtil. If the file is gone, it removes
	 * the task so rows fall back to having no record, redraws and returns false; an exception
	 * while opening is printed and the method still returns true.
	 */
	public boolean openRes(String path, String url) {

		boolean isOpen = true;
		try {
			final String localPath = path;
			File f = new File(localPath);
			if (f.exists()) {
				Intent pptFileIntent = OpenFileUtil.openFile(localPath);
				context.startActivity(pptFileIntent);
			} else {
				mDownloadManager.removeTask(url);
				notifyDataSetChanged();
				Toast.makeText(context, "文件不存在请重新一下载", Toast.LENGTH_SHORT).show();
				isOpen = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOpen;
	}

	/**
	 * Fetches a JSON list with Volley. On code 200 it stores the data array in resIds and posts
	 * message 0 carrying fileName, while a network error posts message 1.
	 */
	private void getData(String url1,final String fileName) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url1, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.get("code").equals(200)) {
								// 取出data下的数据
								JSONArray jarr = response.getJSONArray("data");
								if (jarr != null && jarr.length() > 0) {
									resIds = JsonUtil.getListFromJSONArray(jarr);

								}

								Message message = new Message();
								message.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("fileName", fileName);
								message.setData(bundle);
								handler.sendMessage(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.error.VolleyError volleyError) {
				Log.e("aaa", volleyError.toString());
				handler.sendEmptyMessage(1);
			}
		});
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Shows the toast or starts the activity for getData's result. For message 0, two entries with
	 * srcFileId "a" and "b" give resIds "a,b," and pageCount "2", and each id, prefixed with
	 * SOURCE_DOWNLOAD_URL, is added to urls before EbookActivity starts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Toast.makeText(context, context.getResources().getString(R.string.openclass_connection_fail), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					if(resIds!=null){
						String fileName = msg.getData().getString("fileName");
						StringBuffer resIdString = new StringBuffer();
						for(int i = 0; i < resIds.size(); i++){
							resIdString.append(resIds.get(i).get("srcFileId").toString());
							resIdString.append(",");
							urls.add(EduURLConstant.SOURCE_DOWNLOAD_URL+resIds.get(i).get("srcFileId").toString());
						}
						Intent intent = new Intent(context, EbookActivity.class);
						intent.putExtra("selecter", 12);
						intent.putExtra("pageCount", String.valueOf(resIds.size()));
						intent.putExtra("resIds",resIdString.toString());
						intent.putExtra("title", fileName);
						intent.putStringArrayListExtra("picUrls", urls);
						context.startActivity(intent);
					}else{
						Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
					}

					default:
					break;
			}
		};
	};

}
