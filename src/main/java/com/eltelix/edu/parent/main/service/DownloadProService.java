/*
 * Background service that runs resource downloads and records their state in the resourceInfo
 * table. Each start command carries a serialized DownloadBean, and a Download runnable built from
 * it is queued on the ThreadPoolManager pool. The runnable adds a DownloadManagerPro task, inserts
 * or overwrites the resourceInfo row for that resId, then starts the transfer. The manager's
 * callbacks come back to the same Download object. They write status codes 3, 4, 5 or 6 and
 * progress to the row, and they post DownloadBean objects or refresh strings on the default
 * EventBus that onCreate obtains.
 */
package com.eltelix.edu.parent.main.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.download.DownloadBean;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.EleduApplication;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;

public class DownloadProService extends Service{
	private DownloadBean progressDownload;
	private EventBus eventBus;
	/**
	 * Outer field shared by every Download; each progress callback sets it back to 0 before
	 * comparing.
	 */
	private int progressFlag;
	private String TAG = "DownloadProService";
	/**
	 * Two fixed decimals, e.g. 1.5 formats as 1.50.
	 */
	private static final DecimalFormat DF = new DecimalFormat("0.00");
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 // The system may deliver a null intent when it restarts the service; with no DownloadBean
		 // there is nothing to queue.
		 if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		 }
		 DownloadBean downloadBean = (DownloadBean) intent.getSerializableExtra("downloadBean");
		 	// Each start command builds its own Download, each with its own DownloadManagerPro,
		 	// and the toast shows before the queued task runs.
		 	Runnable r = new Download(downloadBean);
			ThreadPoolManager.getInstance().addSingleAsyncTask(r);
			Toast.makeText(DownloadProService.this, "下载开始，详情请进下载管理！", Toast.LENGTH_SHORT).show();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private String getDownloadPerSize(long downloadLen, long totalLen){
		//为了和系统存储相一致，1M=1024*1024byte
		int unit = 1024*1024;
		
		// Bytes become megabytes with 1M = 1048576: 5242880 of 10485760 bytes gives 5.00M/10.00M.
		return DF.format((float)downloadLen/unit) + "M/" + DF.format((float)totalLen/unit) + "M";
	}
	
	/**
	 * Both the task body and the download listener: run creates and starts the task, and the
	 * manager calls back into this object, so every callback uses the resId of the bean it was
	 * built with.
	 */
	private class Download implements Runnable,DownloadManagerListener{
		private boolean isFirst = true;
		private DownloadBean downloadBean;
		private DownloadBean existDownloadBean;
		/**
		 * Row read back from the database after the task starts or on the first progress event.
		 * Progress events update it in place and repost it, and the pause handler saves its size
		 * text and percent.
		 */
		private DownloadBean progressDownload;
		DownloadManagerPro dm;
		private long totalSize;
		
		Download (DownloadBean downloadBean){
			this.downloadBean = downloadBean;
			// This manager is stored in EleduApplication.dmMap under its task id in run, so other
			// code can look it up by that id.
			dm = new DownloadManagerPro(EleduApplication.getInstance());
			//初始化，1为最大并发下载量,this为当前DownloadManagerListener
			dm.init("tyky_eledu/download/", 1, this);
			System.out.println(this instanceof DownloadManagerListener);
		}
		
		public void start(){
			
		}

		@Override
		public void OnDownloadStarted(long taskId) {
			Log.i(TAG, "onDownloadStart");
			ContentValues cv = new ContentValues();
			// Stores the manager's task id on the row for this resId, so a later restart can find
			// and delete the old task.
			cv.put("downloadId", (int)taskId);
			String selection = "resId=?";
			String[] selectionArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, selection, selectionArgs);
			// Caches the row for the pause and progress handlers that follow.
			progressDownload = CzingDBDAO.queryDownload(downloadBean.getResId());
			
		}

		@Override
		public void OnDownloadPaused(long taskId) {
			// Needs progressDownload loaded by an earlier start or progress callback. It writes
			// status 4 with the last posted size text and percent.
			Log.i(TAG, "onDownloadPause");
			ContentValues cv = new ContentValues();
			cv.put("status", 4);
			cv.put(DataBaseHelper.ResouceInfoCloums.downloadPerSize, progressDownload.getDownloadPerSize());
			cv.put("downloadProgress", progressDownload.getProgress());
			String selection = "resId=?";
			String[] selectionArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, selection, selectionArgs);
		}

		@Override
		public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
			Log.i(TAG, "onProgress");
			Log.i(TAG, "progress："+percent);
			
			// The percent is truncated, so 99.9 becomes 99.
			int progress = (int) percent;
			
			progressFlag = 0;
			
			if (progressDownload == null) {
				progressDownload = CzingDBDAO.queryDownload(downloadBean.getResId());
			}
			
			// With progressFlag just reset to 0, a step is posted whenever the truncated progress
			// is above 3: percent 2.9 gives 2 and is skipped, while 4.5 gives 4 and is posted.
			if ((progress - progressFlag) > 3) {
				// The total size is asked of the manager only when a step is posted.
				totalSize = dm.singleDownloadStatus((int) taskId).getTotalSize();
				progressFlag = progress;
				String downloadPerSize = getDownloadPerSize(downloadedLength, totalSize);
				// Status, size text and percent change only on the cached bean; this handler posts
				// it but does not write it to the database.
				progressDownload.setStatus(3);
				progressDownload.setDownloadPerSize(downloadPerSize);
				progressDownload.setProgress(progress);
				
				eventBus.post(progressDownload);
	    	}
			
		}

		@Override
		public void OnDownloadFinished(long taskId) {
			
		}

		@Override
		public void OnDownloadRebuildStart(long taskId) {
		}

		@Override
		public void OnDownloadRebuildFinished(long taskId) {
		}

		@Override
		public void OnDownloadCompleted(long taskId) {
			// Marks the row status 6 at 100 percent and reads it back, so subscribers get the
			// stored values, then also posts updateListClass.
			Log.i(TAG, "onComplete");
			ContentValues cv = new ContentValues();
			cv.put("status", 6);
  			cv.put("downloadProgress", 100);
  			String selection = "resId=?";
  			String[] selectionArgs = {downloadBean.getResId()};
  			CzingDBDAO.update("resourceInfo", cv, selection, selectionArgs);
  			DownloadBean dlb = CzingDBDAO.queryDownload(downloadBean.getResId());
  			eventBus.post(dlb);
  			eventBus.post("updateListClass");
		}

		@Override
		public void connectionLost(long taskId) {
			// Sets status 5 and posts the reread row; the stored progress and size text keep their
			// last values.
			Log.i(TAG, "onFailure");
			ContentValues cv = new ContentValues();
			cv.put("status", 5);
			String selection = "resId=?";
			String[] selectionArgs = {downloadBean.getResId()};
			CzingDBDAO.update("resourceInfo", cv, selection, selectionArgs);
			DownloadBean dlb = CzingDBDAO.queryDownload(downloadBean.getResId());
			eventBus.post(dlb);
		}

		@Override
		public void run() {
			try {
				Log.e("downloadBean-----------", downloadBean.toString());
				// A null downloadId means no earlier task is recorded. A new task is added, and a
				// row is inserted only if none exists for the resId. Otherwise downloadId must be
				// a decimal integer: the old task is deleted through the manager and the row is
				// overwritten.
				if (downloadBean.getDownloadId() == null) {
					//增加一个下载任务，第一个参数是任务名，第二个是任务下载链接
					int taskToekn = dm.addTask(downloadBean.getFilename(), downloadBean.getUrl(), true, false);
			    	//初始化下载集合，方便管理任务
			    	EleduApplication.dmMap.put(String.valueOf(taskToekn), dm);
			    	//构建通知
		    		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		    		builder.build();
		    		// An existing row is kept as it is, including its old downloadId;
		    		// OnDownloadStarted later stores the new task id.
		    		existDownloadBean = CzingDBDAO.queryDownload(downloadBean.getResId());
		    		if (existDownloadBean == null) {
		    			ContentValues cv = new ContentValues();
		    			cv.put("resId", downloadBean.getResId());
		    			cv.put("downloadUrl", downloadBean.getUrl());
		    			cv.put("status", 3);
            			cv.put(DataBaseHelper.ResouceInfoCloums.BIGTHUMB_ID, downloadBean.getBigThumbId());
            			cv.put("fileName", downloadBean.getFilename());
            			cv.put("fileSize", downloadBean.getFileSize());
            			cv.put("localPath", downloadBean.getLocalPath());
            			cv.put("downloadProgress", 0);
            			cv.put("downloadTime", downloadBean.getDownloadTime());
            			cv.put("downloadId", taskToekn);
            			// The starting size text uses the same form that getDownloadPerSize
            			// produces.
            			cv.put(DataBaseHelper.ResouceInfoCloums.downloadPerSize, "0M/0M");
            			CzingDBDAO.insert("resourceInfo", cv);
					}
			    	//开始下载（在写好 resourceInfo 这一行之后：回调要读它）
			    	dm.startDownload(taskToekn);
		    		
				}else {
					//删除原下载
					dm.delete(Integer.parseInt(downloadBean.getDownloadId()), true);
					//增加一个下载任务，第一个参数是任务名，第二个是任务下载链接
					int taskToekn = dm.addTask(downloadBean.getFilename(), downloadBean.getUrl(), true, false);
					//初始化下载集合，方便管理任务
					EleduApplication.dmMap.put(String.valueOf(taskToekn), dm);
					//构建通知
					NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
					builder.build();
					
					ContentValues cv = new ContentValues();
	    			cv.put("resId", downloadBean.getResId());
	    			cv.put("downloadUrl", downloadBean.getUrl());
	    			cv.put("status", 3);
        			cv.put(DataBaseHelper.ResouceInfoCloums.BIGTHUMB_ID, downloadBean.getBigThumbId());
        			cv.put("fileName", downloadBean.getFilename());
        			cv.put("fileSize", downloadBean.getFileSize());
        			cv.put("localPath", downloadBean.getLocalPath());
        			cv.put("downloadProgress", 0);
        			cv.put("downloadTime", downloadBean.getDownloadTime());
        			cv.put("downloadId", taskToekn);
        			cv.put(DataBaseHelper.ResouceInfoCloums.downloadPerSize, "0M/0M");
        			
        			String selection = "resId=?";
          			String[] selectionArgs = {downloadBean.getResId()};
          			// This is an update, not an insert, so nothing is written when no row has this
          			// resId.
          			CzingDBDAO.update("resourceInfo", cv, selection, selectionArgs);
					//开始下载（在写好 resourceInfo 这一行之后）
					dm.startDownload(taskToekn);
				}
				// Posted after either path so subscribers reload the download list.
				eventBus.post("updateDownloadBean");
			} catch (IOException e) {
				// On IOException an existing row is marked as connection lost and the list is told to refresh.
				e.printStackTrace();			
				ContentValues cv = new ContentValues();
				cv.put("status", 5);
				String selection = "resId=?";
				String[] selectionArgs = {downloadBean.getResId()};
				CzingDBDAO.update("resourceInfo", cv, selection, selectionArgs);
				eventBus.post("updateDownloadBean");
			}
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onStartCommand, so eventBus is set before any Download callback
		// can post.
		eventBus = EventBus.getDefault();
	}
	
}
