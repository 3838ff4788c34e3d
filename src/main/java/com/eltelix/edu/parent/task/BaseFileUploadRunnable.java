/*
 * Uploads a file to the server in chunks, resuming where the server left off. The constructor
 * opens the file and computes its MD5 and size; run then, if isCheckMd5, asks the server by MD5
 * what it already holds: a finished file is reported at once, a known unfinished one resumes with
 * its fileId, and an unknown one is first registered by saveFileInfo to get a fileId. uploadFile
 * credits progress for chunks the server has and queues one request per missing chunk, each
 * reading its bytes from the one shared RandomAccessFile. Chunk replies raise progress, resend a
 * chunk once, or on the server's finished answer report success and cancel the remaining requests
 * tagged with the MD5. Failures go to listener.onFailure and close the file.
 */
package com.eltelix.edu.parent.task;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MyStreamRequest;
import com.android.volley.request.StringRequest;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.util.MD5Util;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFileUploadRunnable implements Runnable{
    /**
     * When false, the server check is skipped and the file is registered and sent in full.
     */
    private boolean isCheckMd5;
    private String fileName;

    private String fileMd5;
    private long totalSize;
    /**
     * Default of 20 MiB, replaced by the server's chunkSize when the MD5 check runs.
     */
    private int chunkSize = 20*1024*1024;
    /**
     * Opened once and shared by every chunk read; each read seeks to its own offset first.
     */
    private RandomAccessFile raf;
    private  ProgressActionCallbackListener listener;
    /** The chunks already sent a second time. */
    private final Set<Integer> resentChunks = new HashSet<>();


    private String TAG = BaseFileUploadRunnable.class.getSimpleName();

    /**
     *
     * @param file 文件
     * @param isCheckMd5 是否验证文件的MD5值
     * @param listener 监听器
     */
    public BaseFileUploadRunnable(File file,boolean isCheckMd5,ProgressActionCallbackListener listener){
        this.isCheckMd5 = isCheckMd5;
        this.fileName = file.getName();
        this.listener = listener;
        try {
            // If the file cannot be opened, raf stays null and uploadFile reports a failure.
            raf = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // If hashing fails, fileMd5 stays null and startUpload reports a failure.
            fileMd5 = MD5Util.getFileMD5String(file);
            Log.i("validMd5==",fileMd5);
            // Set only if hashing succeeds; otherwise it stays 0, but startUpload stops on the
            // null MD5 first.
            totalSize = file.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Log.i(TAG,"开始上传");
        startUpload();
    }

    private void startUpload(){
        Log.i("validMd5","开始验证md5");
        if(fileMd5==null){
            listener.onFailure("文件MD5计算失败");
            closeFile();
            return;
        }
        // The MD5 is appended to the check URL, so the server looks the file up by its content.
        String url = EduURLConstant.CHECKFILE+fileMd5;//验证一次


        // A one-element array lets the anonymous listeners and later calls update one running
        // percentage.
        final double[] progress = {0.0};

        if(isCheckMd5){
            StringRequest validMd5Request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.i("validMd5",response);
                        JSONObject jsonObject = new JSONObject(response);

                        // The server's chunk size replaces the default before uploadFile divides
                        // by it, so chunk numbers match the server's numbering.
                        chunkSize = jsonObject.optInt("chunkSize");
                        final String[] fileId = {jsonObject.optString("fileId")};
                        boolean finished = jsonObject.optBoolean("finished",false);
                        boolean success = jsonObject.optBoolean("success",false);

                        // These are the chunk numbers the server already has; uploadFile sends
                        // only the others.
                        JSONArray chunkNoarray = jsonObject.optJSONArray("chunkNoList");
                        final List<Integer> chunkNoList = new ArrayList<>();
                        if(chunkNoarray!=null&&chunkNoarray.length()>0){
                            for(int j = 0;j<chunkNoarray.length();j++){
                                chunkNoList.add(chunkNoarray.getInt(j));
                            }
                        }
                        // success means the server knows this MD5: finished ends without sending
                        // anything, otherwise upload resumes with the returned fileId; without
                        // success the file is registered first.
                        if(success){
                            if(finished){
                                listener.onSuccess(fileName,fileMd5,fileId[0]);
                                listener.onSaved(fileName,fileMd5,fileId[0]);
                                closeFile();
                            }else{
                                //开始上传文件
                               uploadFile(false,fileId[0],chunkNoList,progress);
                            }


                        }else{
                            //保存文件信息
                            saveFileInfo(finished,chunkNoList,progress);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(e.getMessage());
                        closeFile();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("error==","1111"+error.getMessage());
                    error.printStackTrace();
                    listener.onFailure(error.getMessage());
                    closeFile();
                }
            });

            validMd5Request.setShouldCache(false);
            EleduApplication.getInstance().addToRequestQueue(validMd5Request);
        }else{
            //保存文件信息
            saveFileInfo(false,new ArrayList<Integer>(),progress);
        }

    }

    /**
     * 保存文件信息
     */
    private void saveFileInfo(final boolean finished, final List<Integer> chunkNoList, final double[] progress){
        // Name, size and MD5 travel as query parameters of the POST; only the name is URL-encoded.
        String url = EduURLConstant.SAVEFILE+"?fileName="+
                URLEncoder.encode(fileName)+"&fileSize="+totalSize+"&md5="+fileMd5;

        StringRequest saveFlieInfoRequrst = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response==",response);
                boolean isSaveSuccess = false;
                String fileId = null;
                try {
                    JSONObject resultObject = new JSONObject(response);
                    fileId = resultObject.optString("fileId");
                    // A missing success field throws here, leaving isSaveSuccess false, so the
                    // save counts as failed.
                    isSaveSuccess = resultObject.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("isSaveSuccess==",""+isSaveSuccess);
                if(isSaveSuccess){
                    //保存信息成功 开始上传文件
                    uploadFile(finished,fileId,chunkNoList,progress);
                    listener.onSaved(fileName,fileMd5,fileId);
                }else{
                    listener.onFailure("保存文件不成功");
                    closeFile();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error.getMessage());
                closeFile();
            }
        });

        saveFlieInfoRequrst.setShouldCache(false);
        EleduApplication.getInstance().addToRequestQueue(saveFlieInfoRequrst);
    }

    /**
     * 上传文件
     * @param fileId 文件ID
     */
    private void uploadFile(boolean finished,String fileId,List<Integer> chunkNoList,double[] progress){
        // There is nothing open to close here, so only the failure is reported.
        if(raf==null){
            listener.onFailure("文件无法打开");
            return;
        }
        // The count rounds up: a 45 MiB file with 20 MiB chunks gives ceil(2.25) = 3 chunks.
        final int totalcount = (int) Math.ceil((double) totalSize / (double)chunkSize);
        // Chunk URLs are UPLOAD_CHUNK, then the fileId, a slash and the chunk index.
        StringBuffer sb = new StringBuffer(EduURLConstant.UPLOAD_CHUNK);
        sb.append(fileId);
        sb.append("/");
        final String uploadChunkUrl = sb.toString();
        //直接计算进度
        for (int i = 0; i < totalcount; i++) {
            // Each chunk the server already holds adds 100/totalcount percent, e.g. 2 known chunks
            // of 4 start progress at 50.
            if(!finished&&chunkNoList.size()>0){
                if(!chunkNoList.contains(i)){
                    continue;
                }else{
                    progress[0] += 100.0/totalcount;
                    listener.onProgress(progress[0]);
                }
            }
        }
        //上传文件
        for (int i = 0; i < totalcount; i++) {
            // With a non-empty list and not finished, only chunks absent from it are sent; in
            // every other case, an empty list included, all chunks are sent.
            if(!finished&&chunkNoList.size()>0){
                if(!chunkNoList.contains(i)){
                   uploadChunk(uploadChunkUrl+String.valueOf(i),progress,i);
                }
            }else{
                uploadChunk(uploadChunkUrl+String.valueOf(i),progress,i);
            }
        }

    }


    /**
     *
     * @param url url
     */
    void uploadChunk(final String url,final double[] progress,final int chunkIndex){
        // Checked here as well because resendChunk calls this method directly.
        if(raf==null) return;
        final int totalcount = (int) Math.ceil((double) totalSize / (double)chunkSize);
        // Offset and size are ints, so the code relies on file offsets fitting in an int.
        int offset = chunkIndex*chunkSize;
        int streamSize = 0;
        // All chunks but the last are full size; the last takes the remainder, e.g. 45 MiB total,
        // index 2: offset 40 MiB, 5 MiB long.
        if(chunkIndex<totalcount-1){
            streamSize = chunkSize;
        }else{
            streamSize = (int)totalSize-offset;
        }
        final byte[] stream = new byte[streamSize];
        try {
            System.out.println("uploadChunk---"+offset+"-"+(offset+streamSize)+", url == "+url+"progress"+progress[0]);
            raf.seek(offset);
            raf.read(stream);//每一次传输指定数量的字节


            MyStreamRequest streamRequest = new MyStreamRequest(url, stream, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.i("response==",response);

                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("success",false);
                        // Completion is whatever reply the server marks finished, not the reply
                        // for the highest index.
                        if(isSuccess){
                            String fileId = jsonObject.getString("fileId");
                            boolean finished = jsonObject.getBoolean("finished");
                            if(finished){
                                //如果上传完成了
                                listener.onSuccess(fileName,fileMd5,fileId);
                                //清除请求队列
                                EleduApplication.getInstance().getRequestQueue().cancelAll(fileMd5);
                                closeFile();
                            }else{
                                // Each unfinished reply adds one chunk's share, capped at 99 so
                                // that the end is signalled only by onSuccess.
                                progress[0] += 100.0/totalcount;
                                Log.i("uploadChunk==","progress"+progress[0]);
                                if(progress[0]>99.0) {
                                    progress[0] = 99.0;
                                }
                                listener.onProgress(progress[0]);
                            }
                        }else{
                            // A reply without success sends this chunk once more.
                            resendChunk(url,progress,chunkIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resendChunk(url,progress,chunkIndex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    listener.onFailure(error.getMessage());
                    closeFile();
                }
            });

            // Content-Length is set to the chunk's byte count alongside the body.
            Map<String,String> headers = new HashMap<>();
            headers.put("Accept-Charset","utf-8");
            headers.put("Content-Length",String.valueOf(streamSize));
            streamRequest.setHeaders(headers);
            // Ten-minute timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps
            // the same timeout.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(1000 * 60 *10, 1, 1.0f);//重试1次
            streamRequest.setRetryPolicy(retryPolicy);
            streamRequest.setShouldCache(false);
            streamRequest.setTag(fileMd5);//记录文件的MD5值，方便取消任务使用
            // Added straight to the queue rather than through addToRequestQueue as the other
            // requests here.
            EleduApplication.getInstance().getRequestQueue().add(streamRequest);

        } catch (Exception e) {
            e.printStackTrace();
            // If reading or queuing throws, the failure is reported to the listener.
            listener.onFailure(e.getMessage());
            closeFile();
        }
    }

    private void closeFile(){
        IoUtils.closeSilently(raf);
    }

    /**
     * A chunk the server answered without success, or with an unreadable answer, is sent once
     * more; a second such answer fails the upload.
     */
    private void resendChunk(String url, double[] progress, int chunkIndex) {
        // The index is recorded on the first resend; add returns false on the second, which turns
        // a repeat bad reply into a failure.
        if (resentChunks.add(chunkIndex)) {
            uploadChunk(url, progress, chunkIndex);
        } else {
            listener.onFailure("上传文件不成功");
            closeFile();
        }
    }
}
