/*
 * Blocking HTTP helpers built on Apache HttpClient for GET, form POST, JSON POST and raw file
 * upload, plus two downloads of a message's attached file: one queued through Volley and one
 * blocking. Every request uses a fresh client from initHttp, so no cookies or connections carry
 * over between calls. Most helpers return the response body as a string only for status 200, and
 * null for any other status or a caught exception. Transfer progress goes out through the static
 * listener list and through progress intents carrying the message bean, sent either as ordered
 * broadcasts or on EventBus.
 */
package com.eltelix.edu.parent.main.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.eltelix.edu.parent.im.interfaces.OnProgressListener;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 类名称：RestWebserviceUtil
 * 类描述：网络访问工具类
 */
public class RestWebserviceUtil {
	/**
	 * 30000*100 is 3,000,000 ms, i.e. 50 minutes. initHttp uses it as both the connect and the
	 * read timeout, and reads it each time it builds a client, so a change affects only later
	 * requests.
	 */
	public static int TIME_OUT_DELAY = 30000*100;// 设置超时时间 毫秒
	private static final String TAG = RestWebserviceUtil.class.getSimpleName();
	
	
	/**
	 * Shared by all callers and read only by downloadFile's callbacks. A listener stays until
	 * unRegister is called, and registering one twice makes it receive every update twice.
	 */
	private static List<OnProgressListener> listeners = new ArrayList<OnProgressListener>();//进度监听器
	public static HttpClient initHttp() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_DELAY);
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,HTTP.UTF_8);
		return client;
	}
	
	public static void register(OnProgressListener progressListener){
		listeners.add(progressListener);
	}
	public static void unRegister(OnProgressListener progressListener){
		
		listeners.remove(progressListener);
	}

	/**
	 * Sends a GET with the resFrom: phone header. A 200 body is read whole by inStream2String and
	 * any other status gives null. Every exception, including an invalid URL rejected by HttpGet,
	 * is logged and turned into null.
	 */
	public static String getMethod(String url) {

		networkDetect();

		HttpClient client = initHttp();

		String result = null;
		try {
			HttpGet get = new HttpGet(url);
			get.addHeader("resFrom", "phone");
			HttpResponse response = client.execute(get);

			if (response.getStatusLine().getStatusCode() == 200) {

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				result = inStream2String(is);
			}

		} catch (Exception e) {
			Log.e("e", e.toString());
		}
		return result;
	}

	/**
	 * Posts params as a UTF-8 form-encoded body with the resFrom header. Only IOException and its
	 * subtypes are caught, and the HttpPost is built outside the try, so a runtime exception from
	 * a malformed URL reaches the caller instead of returning null.
	 */
	public static String postMethod(String url, List<NameValuePair> params) {

		networkDetect();

		HttpClient client = initHttp();

		HttpPost post = new HttpPost(url);
		post.addHeader("resFrom", "phone");
		String result = null;
		try {

			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == 200) {

				HttpEntity resEntity = response.getEntity();
				InputStream is = resEntity.getContent();
				result = inStream2String(is);
			}
		} catch (UnsupportedEncodingException e) {

			Log.e("e", e.getMessage() + "");
		} catch (ClientProtocolException e) {

			Log.e("e", e.getMessage() + "");
		} catch (IOException e) {

			Log.e("e", e.getMessage() + "");
		}

		return result;
	}

	/**
	 * The JSON is sent as the body, encoded as UTF-8. The
	 * result is null unless the status is 200.
	 */
	public static String getPostMethod(String url, JSONObject params) {

		networkDetect();

		HttpClient client = initHttp();

		HttpPost post = new HttpPost(url);
		// Set explicitly because the StringEntity below would otherwise label the body text/plain.
		// HttpClient adds the entity's own type only when no Content-Type header is already
		// present.
		post.addHeader("Content-Type", "application/json");
		post.addHeader("resFrom", "phone");
		String result = null;
		try {
			// Sends the compact text of the JSON object. A null params throws
			// NullPointerException, which none of the catch blocks handle.
			HttpEntity entity = new StringEntity(params.toString(), "utf-8");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);

			response.getStatusLine().getStatusCode();
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				InputStream is = resEntity.getContent();
				result = inStream2String(is);
			}
		} catch (UnsupportedEncodingException e) {

			Log.e("e", e.getMessage() + "");
		} catch (ClientProtocolException e) {

			Log.e("e", e.getMessage() + "");
		} catch (IOException e) {

			Log.e("e", e.getMessage() + "");
		}

		return result;
	}

	public static void networkDetect() {
	}

	/**
	 * org.apache.http post请求
	 * 
	 * @param url
	 * @param jsonStr
	 * @return
	 */
	public static String post(String url, String jsonStr) {
		// Unlike Post, this returns the body whatever the status code, so an error page comes back
		// as a string, and it sends no resFrom header. A null jsonStr gives a POST with no body.
		networkDetect();
		String result = null;
		HttpPost request = new HttpPost(url);
		request.addHeader("Content-Type", "application/json");

		try {
			if (jsonStr != null) {
				StringEntity se = new StringEntity(jsonStr, "utf-8");
				request.setEntity(se);
			}

			HttpResponse response = initHttp().execute(request);
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			Log.e("rest", "" + e.toString());
		}
		return result;
	}

	/**
	 * Collects the whole stream in 1024-byte chunks and decodes only at the end, so a multi-byte
	 * character split across chunks stays intact. Decoding uses the platform default charset,
	 * UTF-8 on Android, not the charset the response declares.
	 */
	private static String inStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		baos.close();
		is.close();
		byte[] result = baos.toByteArray();
		return new String(result);
	}

	/**
	 * org.apache.http post请求
	 * 
	 * @param url
	 * @param jsonStr
	 * @return
	 */
	public static String Post(String url, String jsonStr) {
		// Same request as post, but the body is read only for status 200; any other status or an
		// exception is logged and gives null.
		networkDetect();
		String result = null;
		try {
			HttpPost request = new HttpPost(url);
			request.addHeader("Content-Type", "application/json");
			if (jsonStr != null) {
				StringEntity se = new StringEntity(jsonStr, "utf-8");
				request.setEntity(se);
			}

			HttpResponse response = initHttp().execute(request);
			int state = 0;
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				Log.d("rest", "state:"+state);
				
			}
		} catch (Exception e) {
			Log.d("rest", "e"+e);
			
		}
		
		return result;
	}
	
	/*
	 * 上传流文件
	 * @param url 上传地址
	 * @param filePath 文件路径
	 * @param paramBean 传递的对象信息
	 */
	public static String postPictureWithProgress(String url, String filePath,CzingMessageBean paramBean, Context context) {
		// Uploads the file's raw bytes as application/octet-stream through MyFileEntity, which
		// broadcasts progress on paramBean while sending. A missing file returns an empty string
		// without making any request, so callers can tell it apart from a failed request, which
		// returns null.
		HttpClient client = initHttp();
		HttpPost post = new HttpPost(url);
		String result = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				Log.i("上传图片时：", filePath + "");
				result = "";
			} else {
				MyFileEntity fileEntity = new MyFileEntity(file,"application/octet-stream", paramBean,context);
				post.setEntity(fileEntity);
				// MyFileEntity.writeTo runs inside execute, so all progress broadcasts are sent
				// from this calling thread before the response status is checked.
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resEntity = response.getEntity();
					InputStream ent = resEntity.getContent();
					result = inStream2String(ent);
					Log.i("上传图片后返回：", result + "");
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("e", e.getMessage() + "");
		} catch (ClientProtocolException e) {
			Log.e("e", e.getMessage() + "");
		} catch (IOException e) {
			Log.e("e", e.getMessage() + "");
		}
		return result;
	}
	
	/**
	 * 上传文件
	 * 
	 * @param url 请求地址
	 * @param filePath 文件路径
	 * @return 
	 */
	public static String postPicture(String url, String filePath) {
		// Same upload without progress reporting, using a plain FileEntity. It returns an empty
		// string for a missing file and null for a non-200 status or an I/O error.
		String result = null;
		HttpClient client = initHttp();
		HttpPost post = new HttpPost(url);//定义请求对象
		
		try{
			File file = new File(filePath);
			if (!file.exists()) {
				Log.i("上传图片时：", filePath + "");
				result = "";
			} else {
				FileEntity fileEntity = new FileEntity(file,"application/octet-stream");
				post.setEntity(fileEntity);
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resEntity = response.getEntity();
					InputStream ent = resEntity.getContent();
					result = inStream2String(ent);
					Log.i("上传图片后返回：", result + "");
				}
			}
		}catch (UnsupportedEncodingException e) {
			Log.e("e", e.getMessage() + "");
		} catch (ClientProtocolException e) {
			Log.e("e", e.getMessage() + "");
		} catch (IOException e) {
			Log.e("e", e.getMessage() + "");
		}
		
		return result;
	}

	/*
	 * 下载文件
	 */
	public static void downloadFile(final Context context, final CzingMessageBean message) {
		// Queues a Volley DownloadRequest that saves the server file at the bean's local path,
		// then returns at once; results arrive through the listeners below. The bean's size string
		// is parsed first, so a non-numeric size throws NumberFormatException before anything is
		// queued.
		final FileBean fileBean = message.getFileBean();
		String url = fileBean.getServerPath();//获取服务器路径
        final int fileSize = Integer.parseInt(fileBean.getFileSize());
		DownloadRequest downloadRequest = new DownloadRequest(url,fileBean.getLocalPath(),new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e(TAG, "onResponse:" + response.toString());
				// Success is recognised only when the returned string equals the local path,
				// ignoring case. Listeners then get 100, the bean gets status -3 and progress 100,
				// and the message is posted as an Intent on the default EventBus rather than as a
				// system broadcast.
				if (response
						.equalsIgnoreCase(fileBean.getLocalPath())) {
					for (int i = 0; i < listeners.size(); i++) {
						OnProgressListener progressListener = listeners.get(i);
						progressListener.onUpdate(100, message);
					}
					fileBean.setFileStatus(-3);
					fileBean.setFileProgress(100);
					message.setFileBean(fileBean);
					Intent intent = new Intent();
					intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
					intent.addCategory("com.eltelix.im.parent.category.filetransfer");
					intent.putExtra("message", message);
					EventBus.getDefault().post(intent);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the bean gets status -1 and progress 0 and is posted the same way;
				// registered progress listeners are not told.
				fileBean.setFileStatus(-1);
				fileBean.setFileProgress(0);
				message.setFileBean(fileBean);
				Intent intent = new Intent();
				intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
				intent.addCategory("com.eltelix.im.parent.category.filetransfer");
				intent.putExtra("message", message);
				EventBus.getDefault().post(intent);
				error.printStackTrace();
			}
		});
		downloadRequest.setOnProgressListener(new Response.ProgressListener() {

			@Override
			public void onProgress(long transferredBytes, long totalSize) {
				// The percentage uses the bean's declared size, not totalSize: 51200 of 204800
				// bytes gives 100*51200/204800 = 25. The product is computed in long because
				// transferredBytes is long, so large files don't overflow before the division.
				for (int i = 0; i < listeners.size(); i++) {
					OnProgressListener progressListener = listeners.get(i);
					progressListener
							.onUpdate(
									(int) (100 * transferredBytes / fileSize),
									message);
				}
				Log.e("downloadRequest", "totalSize:" + fileSize
						+ ",transferredBytes:" + transferredBytes
						+ ",flieSize:" + fileBean.getFileSize());
			}
		});
		EleduApplication.getInstance().addToRequestQueue(downloadRequest);
	}

	/**
	 * 下载文件到本地路径，并广播下载进度
	 */
	public static String getFileMethod(Context context, CzingMessageBean message){
		// Blocking download that streams the GET body to the local path and sends an ordered
		// broadcast with the message whenever the whole-number percentage rises. Results reach
		// callers only through the bean's fields and those broadcasts. For a non-200 status
		// nothing is written or broadcast, and the bean is left unchanged.
		String tmp = null;
		initHttp();
		FileBean fileBean = message.getFileBean();
		Log.i("---getFileMethod----","getMessageId()"+message.getMessageId()+"---ServerPath()"+fileBean.getServerPath()+"----"+message.getFileBean().getFileSize()+"---localPath---"+fileBean.getLocalPath());
		HttpGet get = new HttpGet(fileBean.getServerPath()); 
		try {
			HttpClient client = initHttp();
			HttpResponse res = client.execute(get);
			if (res.getStatusLine().getStatusCode() == 200) {
				InputStream is = res.getEntity().getContent();  
                OutputStream os = null;  
                try {
                File file=new File(fileBean.getLocalPath());  
                os = new FileOutputStream(file);  
                int len=0;  
                byte[] buffer=new byte[1024];  
                long lengthCount=Integer.parseInt(fileBean.getFileSize());
                int value=0;//已下载的数据长度
                // One percent of the declared size, at least 1. A size of 250000 gives 2500, so
                // after 7500 bytes proValue is 3. Sizes under 100 give 1, so proValue is then
                // simply the byte count.
                int fileLen = (int)(lengthCount/100)<=0?1:(int)(lengthCount/100);//文件单位长度,除100份
                int progress = 0;//上次的进度
				while ((len=is.read(buffer))!=-1) {  
                    os.write(buffer, 0, len);  
                    value+=len;
					int proValue = value/fileLen;//当前进度
					// Only a rise in the percentage broadcasts, so reads that stay within one
					// percent send nothing. The status becomes -3 once the value reaches 100, and
					// -2 before that.
					if (proValue>progress) {
						fileBean.setFileProgress(proValue);
						if (proValue>=100) {
							fileBean.setFileStatus(-3);
						}else {
							fileBean.setFileStatus(-2);
						}
						Log.v("----------------","bean:"+message.getMessageId()+"----"+value);
						Intent intent = new Intent();
						intent.addCategory("com.eltelix.im.parent.category.filetransfer");
						intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
						intent.putExtra("message", message);
						context.sendOrderedBroadcast(intent, null);
					}
					progress = proValue;
                }
                os.flush();  
                } finally {
                	try {
                		if (os != null) {
                			os.close();
                		}
                	} finally {
                		is.close();
                	}
                }
			}
		} catch (Exception e) {
			// Any failure, whether network, opening the file or parsing the size, sets status -1
			// and progress 0 and broadcasts it. A partly written file is left at the local path.
			Log.i("---上传文件时---",e.getMessage()+"");
			fileBean.setFileStatus(-1);
			fileBean.setFileProgress(0);
			Intent intent = new Intent();
			intent.addCategory("com.eltelix.im.parent.category.filetransfer");
			intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
			intent.putExtra("message", message);
			context.sendOrderedBroadcast(intent, null);
		}
		return tmp;
	}
	
	/** 
	 * 自定义实体，复写writeTo方法 
	 */  
	static class MyFileEntity extends FileEntity {
	
		/**
		 * Holds the counting wrapper from the latest writeTo; getProgress reads 0 until sending
		 * has started.
		 */
		private OutputStreamProgress outstream;
		private CzingMessageBean paramBean;
		private Context context;
	
		public MyFileEntity(File file, String contentType,CzingMessageBean paramBean,Context context) {
			super(file, contentType);
			this.paramBean = paramBean;
			this.context = context;
		}
	
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			// Each send wraps the connection stream in a fresh counter sized to the file length,
			// so a repeated writeTo starts counting from zero. FileEntity.writeTo then copies the
			// file through it using the offset/length write, which is the form that broadcasts.
			this.outstream = new OutputStreamProgress(outstream,getContentLength(),paramBean,context);
			super.writeTo(this.outstream);
		}
	
		/**
		 * Percentage of the file written so far: 3000 of 12000 bytes gives 25. It returns 0 before
		 * the first writeTo and for an empty file, which also avoids dividing by zero.
		 */
		public int getProgress(){
			if (this.outstream != null ){
				long contentLength = getContentLength();
				if (contentLength <= 0) {
					return 0;
				}
				long writeLength = outstream.getWrittenLength();
				return (int) (100* writeLength/contentLength);
			}
			return 0;
		}
	}
	
	/** 
	 * 输出流转换 
	 */  
	static class OutputStreamProgress extends OutputStream {  
	  
	    private volatile long bytesWritten = 0;  
	    private long totalLen =1;  
	    private final OutputStream outstream;  
	    private CzingMessageBean paramBean;
	    private Context context;
	    
	    public OutputStreamProgress(final OutputStream outstream, long totalLen,CzingMessageBean paramBean, Context context) {  
	        this.outstream = outstream;  
	        this.totalLen = totalLen;
	        this.paramBean = paramBean;
	        this.context = context;
	    }  
	  
	    /**
	     * The single-byte and whole-array forms only count bytes; progress is broadcast only from
	     * the offset/length form below.
	     */
	    @Override  
	    public void write(int b) throws IOException {  
	    	outstream.write(b);
	        bytesWritten ++;  
	    }  
	  
	    @Override  
	    public void write(byte[] b) throws IOException {  
	    	outstream.write(b);
	        bytesWritten += b.length;  
	    }  
	  
	    @Override  
	    public void write(byte[] b, int off, int len) throws IOException {  
	    	outstream.write(b, off, len);  
	        bytesWritten += len;  
	        
	        // Computed after each chunk: with totalLen 8192, 4096 bytes give 50 and status 2, and
	        // 8192 bytes give 100 and status 3. Every chunk broadcasts, even when the percentage
	        // is unchanged.
	        int pro = (int) (100*bytesWritten/totalLen);
			paramBean.getFileBean().setFileProgress(pro);
			if (pro<100) {
				paramBean.getFileBean().setFileStatus(2);
			}else {
				paramBean.getFileBean().setFileStatus(3);
			}
			Intent intent = new Intent();
			intent.addCategory("com.eltelix.im.parent.category.filetransfer");
			intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
			intent.putExtra("message", paramBean);
			context.sendOrderedBroadcast(intent, null);
	    }  
	  
	    @Override  
	    public void flush() throws IOException {  
	    	outstream.flush();  
	    }  
	  
	    @Override  
	    public void close() throws IOException {  
	    	outstream.close();  
	    }  
	  
	    public long getWrittenLength() {  
	        return bytesWritten;  
	    }  
	}  
	
}
