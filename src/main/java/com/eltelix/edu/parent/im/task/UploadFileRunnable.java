/*
 * Uploads one chat attachment to an HTTP file server in chunks through Volley, then announces it
 * over XMPP. run opens the file, hashes it and, for most types, asks the server what it already
 * holds for that MD5. The reply leads to one of three paths: an immediate success, a resume of the
 * chunks still missing, or registering the file through saveFileInfo before uploadFile. uploadFile
 * queues one request per missing chunk; a chunk reply with finished true ends in upLoadSucess,
 * while errors end in uploadFail. Both ends update the CzingMessageBean, notify the static
 * listeners, post an Intent on EventBus and call sendMsg.
 */
package com.eltelix.edu.parent.im.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MyStreamRequest;
import com.android.volley.request.StringRequest;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.extension.EduFileExtension;
import com.eltelix.edu.parent.im.interfaces.OnProgressListener;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.MD5Util;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds the state of one upload (file handle, hash, size, resent indices), and none of
 * it is reset, so a second run reuses resentChunks.
 */
public class UploadFileRunnable implements Runnable {
	private String TAG = "UploadFileRunnable";
	private Context mContext;
	private Chat chat;
	private MultiUserChat multiUserChat;
	private CzingMessageBean paramBean;
	private EventBus eventBus;

	public UploadFileRunnable(Context context, Chat chat, MultiUserChat multiUserChat, CzingMessageBean paramBean) {
		super();
		mContext = context;
		this.chat =chat;
		this.multiUserChat =multiUserChat;
		this.paramBean = paramBean;
		eventBus = EventBus.getDefault();
	}

	/**
	 * Byte length of the file, set in startUpload; every chunk count and chunk offset is derived
	 * from it.
	 */
	long totalSize;
	/**
	 * Hex digest used in the server URLs; it is also the tag on every chunk request, which lets
	 * upLoadSucess cancel the rest by it.
	 */
	String fileMd5 = null;
	/**
	 * Same handle as the one passed down to uploadChunk; closeFile closes it through this field.
	 */
	private RandomAccessFile mRaf;
	/** The chunks already sent a second time. */
	private final Set<Integer> resentChunks = new HashSet<Integer>();
	/**
	 * Static, so every listener registered here gets progress from every upload in the process
	 * until it is unregistered.
	 */
	private static List<OnProgressListener> listeners = new ArrayList<OnProgressListener>();

	public static void register(OnProgressListener l) {
		listeners.add(l);
	}

	public static void unRegister(OnProgressListener l) {
		listeners.remove(l);
	}

	@Override
	public void run() {
		FileBean fileBean = paramBean.getFileBean();
		startUpload(fileBean);
	}

	private void startUpload(final FileBean fileBean) {
		final File file = new File(fileBean.getLocalPath());
		RandomAccessFile raf = null;
		try {
			// If the file cannot be opened, the upload is reported as failed.
			raf = new RandomAccessFile(file, "r");
			mRaf = raf;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			uploadFail();
			return;
		}
		Log.i("validMd5", "开始验证md5");
		// 计算文件的大小和md5

		try {
			fileMd5 = MD5Util.getFileMD5String(new File(fileBean.getLocalPath()));
			
			Log.i("validMd5==", fileMd5);
			fileBean.setFileMD5(fileMd5);
			
			fileBean.setFileSize(String.valueOf(file.length()));
			
			totalSize = file.length();
		} catch (IOException e) {
			e.printStackTrace();
			uploadFail();
		}

		// fileMd5 stays null when hashing throws, and in that case no request is made and the
		// upload is reported as failed.
		if (fileMd5 != null) {// ask the server whether it already knows this md5
			String url = EduURLConstant.CHECKFILE + fileMd5;
			final RandomAccessFile finalRaf = raf;
			// One-element array so the anonymous callbacks can add to it; all chunk callbacks of
			// this upload share it as a percentage.
			final double[] progress = {0};
			
			
			// Type 3 skips the MD5 check and always registers the file as new, with no chunks
			// known on the server.
			if(paramBean.getExtType() != 3){
				StringRequest validMd5Request = new StringRequest(Request.Method.GET,
						url,
						new Response.Listener<String> () {
						@Override
						public void onResponse(String response) {
							try {
								Log.i("validMd5", response);
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject != null) {
									FileBean fileBean=paramBean.getFileBean();
									// optInt gives 0 when the key is absent, and this value is
									// passed on unchanged as the chunk size.
									int chunkSize = jsonObject.optInt("chunkSize");
									String[] fileId = {jsonObject.optString("fileId")};
									boolean finished = jsonObject.optBoolean("finished", false);
									boolean success = jsonObject.optBoolean("success", false);
									JSONArray chunkNoarray = jsonObject.optJSONArray("chunkNoList");
									List<Integer> chunkNoList = new ArrayList<Integer>();
									if (chunkNoarray != null && chunkNoarray.length() > 0) {
										for (int i = 0; i < chunkNoarray.length(); i++) {
											chunkNoList.add(chunkNoarray.getInt(i));
										}
									}
									// success means the server already knows this MD5; only then
									// are its finished flag and chunk list trusted for a resume.
									if (success) {// find the file on server side
										if (finished) {								
											upLoadSucess(fileBean, fileId[0]);		// the upload has already succeeded
										} else {// resume from the breakpoints
											uploadFile(finalRaf, finished, fileId[0], chunkSize, chunkNoList, progress);
										}
									} else {// find no file on server side
										saveFileInfo(fileBean, chunkSize, finished, chunkNoList, finalRaf, progress);
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								uploadFail();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {	
							Log.i("error==", "1111"+error.getMessage());
							uploadFail();
							error.printStackTrace();
						}
					});
				validMd5Request.setShouldCache(false);
				EleduApplication.getInstance().addToRequestQueue(validMd5Request);
			}else{
				Log.i(TAG, "开始上传语音");
				// With this chunk size in bytes, any file up to 20971520 bytes goes in a single
				// chunk with index 0.
				saveFileInfo(fileBean, 20971520, false, new ArrayList<Integer>(), raf, progress);
			}		
		}
	}

	private void saveFileInfo(final FileBean fileBean, final int  chunkSize,final boolean finished, final List<Integer> chunkNoList, final RandomAccessFile finalRaf, final double[] progress) {
		// The one-argument URLEncoder.encode uses the platform default charset; the size string
		// was stored on the bean in startUpload.
		String url = EduURLConstant.SAVEFILE + "?fileName=" + URLEncoder.encode(fileBean.getFileName()) + "&fileSize="
				+ fileBean.getFileSize() + "&md5=" + fileMd5;
		StringRequest saveFlieInfoRequrst = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("response==", response);
				boolean isSaveSuccess = false;
				String fileId = null;
				try {
					JSONObject resultObject = new JSONObject(response);
					fileId = resultObject.optString("fileId");
					// getBoolean throws when the key is missing, so a reply without success leaves
					// isSaveSuccess false and leads to uploadFail.
					isSaveSuccess = resultObject.getBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("isSaveSuccess==", isSaveSuccess+"");
				if (isSaveSuccess) {
					uploadFile(finalRaf, finished, fileId, chunkSize, chunkNoList, progress);
				} else {
					uploadFail();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				uploadFail();
			}
		});
		saveFlieInfoRequrst.setShouldCache(false);
		EleduApplication.getInstance().addToRequestQueue(saveFlieInfoRequrst);
	}

	private void uploadFile(RandomAccessFile raf, boolean finished,String fileId,  int chunkSize, List<Integer> chunkNoList, double[] progress) {
		// Example: totalSize 2500000 and chunkSize 1000000 give ceil(2.5) = 3 chunks, indices 0 to
		// 2, each posted to UPLOAD_CHUNK + fileId + "/" + index.
		int totalcount = (int) Math.ceil((double) totalSize / chunkSize);
		StringBuffer url = new StringBuffer(EduURLConstant.UPLOAD_CHUNK);
		url.append(fileId);
		url.append("/");
		int i;
		// count the chunks the server already has into the progress
		for (i = 0; i < totalcount; i++) {
			// Example: 4 chunks with the server holding [0, 2] raises progress to 25 and then 50,
			// and listeners are told after each step.
			if (!finished && chunkNoList.size() > 0 && chunkNoList.contains(i)) {
				progress[0] += 100.0 / totalcount;
				for (int j = 0; j < listeners.size(); j++) {
					listeners.get(j).onUpdate((int) progress[0],paramBean);
				}
			}
		}
		// upload the chunks the server is still missing
		for (i = 0; i < totalcount; i++) {
			// An empty list means nothing is on the server yet, so the else branch sends every
			// index.
			if (!finished && chunkNoList.size() > 0) {
				if (!chunkNoList.contains(i)) {
					// Chunks are read and queued one after another without waiting for replies, so
					// replies can come back in any order and all share progress.
					uploadChunk(url.toString() + String.valueOf(i), raf, chunkSize, progress, i);
				}
			} else {
				uploadChunk(url.toString() + String.valueOf(i), raf, chunkSize, progress, i);
			}
		}
	}

	/**
	 * Closes the file and resets the bean to error state (status 1, progress 0) before notifying;
	 * sendMsg still runs and decides from the file id what to send.
	 */
	private void uploadFail() {
		closeFile();
		//进度条逻辑
		FileBean fileBean =paramBean.getFileBean();
		paramBean.setType(Message.Type.error);
		fileBean.setFileStatus(1);
		fileBean.setFileProgress(0);		
		Intent intent = new Intent();
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onUpdate(0,paramBean);
		}
		intent.addCategory("com.eltelix.im.parent.category.filetransfer");
		intent.putExtra("message", paramBean);
		intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
		
		eventBus.post(intent);
		//发消息逻辑	
		sendMsg(paramBean);
	}

	/**
	 * Marks the bean done (status 3, progress 100) and builds the download path as
	 * UPLOADED_FILE_DOWNLOAD_URL + fileId before anyone is notified.
	 */
	private void upLoadSucess(FileBean fileBean, String fileId) {	
		fileBean.setFileId(fileId);
		fileBean.setFileStatus(3);
		fileBean.setFileProgress(100);
		fileBean.setFileSize(String.valueOf(totalSize));
		fileBean.setFileMD5(fileMd5);
		
		paramBean.setType(Message.Type.normal);
		paramBean.setIsSuccess(true);
		StringBuffer sb = new StringBuffer();
		sb.append(EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL);
		sb.append(fileId);
		fileBean.setServerPath(sb.toString());
		
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onUpdate(100,paramBean);
		}
		
		//进度条逻辑
		Intent intent = new Intent();		
		intent.addCategory("com.eltelix.im.parent.category.filetransfer");
		intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
		intent.putExtra("message",paramBean);
		
		eventBus.post(intent);
		//发消息逻辑
		sendMsg(paramBean);

		// Drops chunk requests still queued under this MD5 tag; the check and save requests carry
		// no tag and are not affected.
		EleduApplication.getInstance().getRequestQueue().cancelAll(fileMd5);
		closeFile();
	}

	private void closeFile() {
		// IoUtils.closeSilently swallows close errors; clearing the field makes a repeated call
		// harmless.
		IoUtils.closeSilently(mRaf);
		mRaf = null;
	}

	/**
	 * Reads one chunk into memory and posts it; a null raf makes the call do nothing.
	 */
	void uploadChunk(final String url, final RandomAccessFile raf, final int chunkSize, final double[] progress, final int chunkIndex) {
		if (raf != null) {
			int streamSize;
			final int totalcount = (int) Math.ceil((double) totalSize / chunkSize);
			// Example: totalSize 2500000, chunkSize 1000000, index 2 gives offset 2000000 and, as
			// the last chunk, streamSize 500000.
			final int offset = chunkIndex * chunkSize;
			if (chunkIndex < totalcount - 1) {// still in the middle chunk
				streamSize = chunkSize;
			} else {
				streamSize = (int) totalSize - offset;// calculate the last
													// chunk
			}
			byte[] stream = new byte[streamSize];
			try {
				System.out.println("uploadChunk---" + offset + "-" + (offset + streamSize) + ", url == " + url +"progress"+progress[0]);
				// The seek must come right before the read, since every chunk shares this one file
				// pointer.
				raf.seek(offset);// move raf to the start of the chunk
				raf.read(stream);// read the chunk data into stream
				MyStreamRequest streamRequest = new MyStreamRequest(url, stream,
						new Response.Listener<String> () {
						@Override
						public void onResponse(String response) {
							try {
								Log.i("response==", response);
								FileBean fileBean = paramBean.getFileBean();
								JSONObject jsonObject = new JSONObject(response);
								boolean isSuccess = jsonObject.optBoolean("success", false);
								if (isSuccess) {
									String fileId = jsonObject.getString("fileId");
									boolean finished = jsonObject.getBoolean("finished");
									if (finished) {// the whole file is uploaded
										upLoadSucess(fileBean, fileId);
									} else {// more chunks pending, update the progress
										// Each non-final reply adds one chunk's share; the cap of
										// 99 leaves 100 to upLoadSucess, which runs only on the
										// reply whose finished is true.
										progress[0] += 100.0 / totalcount;
										for (int i = 0; i < listeners.size(); i++) {
											Log.i("uploadChunk==", "progress"+progress[0]);
											if(progress[0] > 99)
												progress[0] = 99;									
											fileBean.setFileStatus(2);
											listeners.get(i).onUpdate((int) progress[0],paramBean);
										}
									}
								} else {// return fail upload again
									resendChunk(url, raf, chunkSize, progress, chunkIndex);
								}
							} catch (Exception e) {
								e.printStackTrace();
								resendChunk(url, raf, chunkSize, progress, chunkIndex);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport errors are not resent here; they fail the whole upload at
							// once.
							error.printStackTrace();
							uploadFail();
						}
					});
				Map<String, String> headers = new HashMap<String, String>();				
				headers.put("Accept-Charset", "utf-8");
				headers.put("Content-Length", String.valueOf(streamSize));
				streamRequest.setHeaders(headers);
				// Volley's policy arguments are the timeout in milliseconds (600000, ten minutes),
				// the retry count (1) and the backoff multiplier (1.0).
				streamRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));
				 streamRequest.setShouldCache(false);
				// This tag is what cancelAll in upLoadSucess matches.
				streamRequest.setTag(fileMd5);
				EleduApplication.getInstance().getRequestQueue().add(streamRequest);
			} catch (Exception e) {
				e.printStackTrace();
				uploadFail();
			}
		}
	}
	
	/**
	 * An unsuccessful reply or a parse error sends the same chunk index at the same offset once
	 * more; a second one ends in uploadFail, as a transport or read error does.
	 */
	private void resendChunk(String url, RandomAccessFile raf, int chunkSize, double[] progress, int chunkIndex) {
		// Set.add returns false for an index already present, which limits each chunk to one
		// resend per instance.
		if (resentChunks.add(chunkIndex)) {
			uploadChunk(url, raf, chunkSize, progress, chunkIndex);
		} else {
			uploadFail();
		}
	}

	/**
	 * Sends the file details as a JSON extension on a chat message. It goes through the one-to-one
	 * chat when set, otherwise the multi-user chat. With no file id it only reports the error.
	 */
	void sendMsg(CzingMessageBean paramBean) {
		FileBean fileBean = paramBean.getFileBean();
		String fileId = fileBean.getFileId();
		if (fileId != null && !fileId.equals("")) {
			// Formatted with the device's default time zone and locale.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fileBean.setSendDate(simpleDateFormat.format(new Date()));
						
			JSONObject jsonObject = new JSONObject();
			String serverPath;
			try {
				// The server path is URL-encoded as UTF-8 before it goes into the JSON, so
				// receivers must decode it.
				serverPath = URLEncoder.encode(fileBean.getServerPath(), "UTF-8");
			
				jsonObject.put("fileId", fileBean.getFileId());
				jsonObject.put("fileName", fileBean.getFileName());
				jsonObject.put("fileMD5", fileBean.getFileMD5());
				jsonObject.put("fileSize", fileBean.getFileSize());
				jsonObject.put("serverPath", serverPath);
				jsonObject.put("fromId", fileBean.getFromId());
				jsonObject.put("fromNick", fileBean.getFromNick());
				jsonObject.put("sendDate", fileBean.getSendDate());
				jsonObject.put("fileType", fileBean.getFileType());
				jsonObject.put("seconds", fileBean.getSeconds());
				jsonObject.put("isAuto", fileBean.getIsAuto());
				
			} catch (JSONException e) {
				// A failed put leaves the fields added so far, and that partial object is still
				// sent below.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Message smackMessage = new Message();
			smackMessage.getThread();
			smackMessage.getPacketID();
			smackMessage.setType(Message.Type.chat);
			EduFileExtension eleduFilePacketExtension = new EduFileExtension();
			eleduFilePacketExtension.setFileContent(jsonObject.toString());
			smackMessage.addExtension(eleduFilePacketExtension);
			// Types other than 2 and 3 fall into the final else and get the same body as type 1.
			if(paramBean.getExtType() == 1)
				smackMessage.setBody("[图片]");
			if(paramBean.getExtType() == 2)
				smackMessage.setBody("[文件]");
			else if(paramBean.getExtType() == 3)
				smackMessage.setBody("[语音]");
			else
				smackMessage.setBody("[图片]");
			try {
				if(chat != null){
					chat.getThreadID();
					chat.sendMessage(smackMessage);
				}
				else if(multiUserChat!= null){
					// Only group messages take the packet id from the bean's message id;
					// one-to-one messages keep the id the Message created.
					smackMessage.setPacketID(paramBean.getMessageId());
					multiUserChat.sendMessage(smackMessage);
				}				
			} catch (SmackException.NotConnectedException e) {
				// A lost connection turns an uploaded file into an error state for the UI, while
				// the file itself stays on the server.
				e.printStackTrace();
				paramBean.setIsSuccess(false);
				paramBean.setType(Message.Type.error);
				fileBean.setFileStatus(1);
				Intent intent = new Intent();
				intent.addCategory("com.eltelix.im.parent.category.filetransfer");
				intent.putExtra("message", paramBean);
				intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
				EventBus.getDefault().post(intent);
			}			
		} else {
			// Reached when no file id is set on the bean, for example when uploadFail calls here
			// before upLoadSucess has stored one.
			paramBean.setType(Message.Type.error);
			fileBean.setFileStatus(1);
			fileBean.setFileProgress(0);
			Intent intent = new Intent();
			intent.addCategory("com.eltelix.im.parent.category.filetransfer");
			intent.putExtra("message", paramBean);
			intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
			EventBus.getDefault().post(intent);
			Log.v(TAG, "文件发送失败");
		}
	}
	
	
}
