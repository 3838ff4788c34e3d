/*
 * Runs one attachment upload as a chain of Volley requests whose callbacks call each other.
 * startUpload hashes the file, then a check request decides between finishing at once, uploading
 * only the missing chunks, or first registering the file through saveFileInfo; uploadFile then
 * queues one uploadChunk request per chunk. Each runnable keeps the opened file, the MD5, the
 * total size and a one-element progress array that all its callbacks update, while progress
 * listeners sit in a static list shared by every upload. The paths end in upLoadSucess or
 * uploadFail, both of which close the file and call sendMsg to post the chat message.
 */
package com.eltelix.edu.parent.im.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MyStreamRequest;
import com.android.volley.request.StringRequest;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.extension.EduFileExtension;
import com.eltelix.edu.parent.im.interfaces.OnProgressListener;
import com.eltelix.edu.parent.im.manager.CzingChatManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.MD5Util;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;
import com.nostra13.universalimageloader.utils.IoUtils;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one chat attachment in chunks: checks the file's MD5 with the server, registers the file
 * if the server doesn't know it, sends the missing chunks, then sends the chat message carrying
 * the file info.
 */
public class UploadImageFileRunnable implements Runnable{

    private Context mContext ;

    private CzingMessageBean paramBean;

    private String TAG = "UploadFileRunnable";

    /**
     * Static, so every upload in the process reports to the same listeners; each update passes
     * paramBean so a listener can tell which message it concerns.
     */
    private static List<OnProgressListener> listeners = new ArrayList<>();

    private EventBus eventBus;

    /**
     * Null until startUpload hashes the file; besides identifying the file to the server, it is
     * the Volley tag on every chunk request so upLoadSucess can cancel the rest.
     */
    String fileMd5 = null;

    /**
     * Byte length read in startUpload; uploadFile and uploadChunk derive the chunk count and the
     * last chunk's size from it, so it must be set before either runs.
     */
    long totalSize;

    /**
     * The file opened in startUpload, closed once the upload succeeds or fails.
     */
    private RandomAccessFile openedRaf;

    /** The chunks already sent a second time. */
    private final Set<Integer> resentChunks = new HashSet<>();

    public UploadImageFileRunnable(Context context,CzingMessageBean paramBean){
        this.mContext = context;
        this.paramBean = paramBean;
        eventBus = EventBus.getDefault();
    }

    /**
     * The listener stays in the static list for all later uploads until unRegister is called with
     * the same object.
     */
    public static void register(OnProgressListener listener){
        listeners.add(listener);
    }

    public static void unRegister(OnProgressListener listener){
        listeners.remove(listener);
    }

    /**
     * Returns as soon as the first request is queued; the rest of the upload continues inside
     * Volley callbacks.
     */
    @Override
    public void run() {
        FileBean fileBean = paramBean.getFileBean();
        startUpload(fileBean);
    }

    private void startUpload(FileBean fileBean) {
        // If the file can't be opened, the upload is reported as failed.
        final File file = new File(fileBean.getLocalPath());
        RandomAccessFile raf = null;
        try{
            raf = new RandomAccessFile(file,"r");
            // Kept in a field so closeFile can release it from whichever callback ends the upload.
            openedRaf = raf;
        }catch (FileNotFoundException e){
            e.printStackTrace();
            uploadFail();
            return;
        }
        Log.i("validMd5","开始验证md5");
        try {
            // The whole file is read for the hash before any network call is made.
            fileMd5 = MD5Util.getFileMD5String(new File(fileBean.getLocalPath()));
            Log.i("validMd5==", fileMd5);
            fileBean.setFileMD5(fileMd5);
            fileBean.setFileSize(String.valueOf(file.length()));
            totalSize = file.length();
        }catch (IOException e){
            e.printStackTrace();
            uploadFail();
        }

        // If hashing failed, no request is made; the failure was already reported.
        if (fileMd5!=null) {
            String url = EduURLConstant.CHECKFILE + fileMd5;
            final RandomAccessFile finalRaf = raf;
            // A one-element array so the anonymous listeners and uploadChunk all add to the same
            // running percentage.
            final double[] progress = new double[]{0};

            // Voice messages (extType 3) skip the MD5 check and always register the file, with a
            // fixed 20 MiB chunk size, finished false and no known chunks, so uploadFile sends
            // every chunk; a voice file of 20 MiB or less goes as a single chunk.
            if(paramBean.getExtType()!=3){
                StringRequest validMd5Request = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        JSONObject jsonObject = null;
                                        try {
                                            Log.i("validMd5",response);
                                            jsonObject = new JSONObject(response);
                                            if (jsonObject != null) {
                                                final FileBean fileBean = paramBean.getFileBean();
                                                int chunkSize = jsonObject.optInt("chunkSize");
                                                final String[] fileId = new String[1];
                                                fileId[0] = jsonObject.optString("fileId");
                                                final boolean finished = jsonObject.optBoolean("finished", false);
                                                boolean success = jsonObject.optBoolean("success", false);
                                                // The list holds the chunk indexes the server
                                                // already has; a missing or empty array leaves it
                                                // empty, which uploadFile treats as nothing uploaded
                                                // yet.
                                                JSONArray chunkNoarray = jsonObject.optJSONArray("chunkNoList");
                                                List<Integer> chunkNoList = new ArrayList<Integer>();
                                                if (chunkNoarray != null && chunkNoarray.length() > 0) {
                                                    for (int i = 0; i < chunkNoarray.length(); i++) {
                                                        chunkNoList.add(chunkNoarray.getInt(i));
                                                    }
                                                }

                                                // Success with finished means the server already
                                                // holds the whole file, so the message is sent
                                                // without uploading; success without finished
                                                // resumes with the chunks the server lacks; no
                                                // success means the file is unknown, so it is
                                                // registered first. Example: success true, finished
                                                // false and chunkNoList [0,1] send only chunks from
                                                // index 2 on.
                                                if(success){
                                                    if(finished){
                                                        upLoadSucess(fileBean,fileId[0]);
                                                    }else{
                                                        uploadFile(finalRaf,finished,fileId[0],chunkSize,chunkNoList,progress);
                                                    }
                                                }else{
                                                    saveFileInfo(fileBean,chunkSize,finished,chunkNoList,finalRaf,progress);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            uploadFail();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.i("error==","1111"+error.getMessage());
                                        // A failed check request fails the upload; nothing is
                                        // retried at this step.
                                        uploadFail();
                                        error.printStackTrace();
                                    }
                                });
                        validMd5Request.setShouldCache(false);
                        EleduApplication.getInstance().addToRequestQueue(validMd5Request);

            }else{
                Log.i(TAG,"开始上传语音");
                //上传语音，直接保存文件信息
                saveFileInfo( fileBean,1024*1024*20,false,new ArrayList<Integer>(),raf,progress);
            }
        }
    }

    private void saveFileInfo(FileBean fileBean, final int chunkSize,final boolean finished,final List<Integer> chunkNoList, final RandomAccessFile finalRaf, final double[] progress) {
        // fileName is URL-encoded with the platform default charset; fileSize and fileMd5 come
        // from startUpload, so this must run after hashing.
        String url = EduURLConstant.SAVEFILE +"?" + "fileName=" + URLEncoder.encode(fileBean.getFileName()) + "&" + "fileSize=" + fileBean.getFileSize() + "&" + "md5=" + fileMd5;
        StringRequest saveFlieInfoRequrst = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response==", response);
                boolean isSaveSuccess = false;
                String fileId = null;
                try {
                    JSONObject resultObject = new JSONObject(response);
                    fileId = resultObject.optString("fileId");
                    // getBoolean throws on a missing key and the catch leaves isSaveSuccess false,
                    // so a reply that can't be parsed or lacks success fails the upload.
                    isSaveSuccess = resultObject.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("isSaveSuccess==", isSaveSuccess + "");
                if (isSaveSuccess) {
                    // Only fileId comes from this reply; chunkSize, finished and the chunk list
                    // are the ones passed in from the check reply or the voice defaults.
                    uploadFile(finalRaf,finished,fileId,chunkSize,chunkNoList,progress);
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

    private void uploadFile(RandomAccessFile raf, boolean finished, String fileId, int chunkSize,List<Integer> chunkNoList,double[] progress) {
        // Example: totalSize 5,000,000 and chunkSize 2,000,000 give ceil(2.5) = 3 chunks, indexes
        // 0 to 2.
        int totalcount = (int) Math.ceil((double) totalSize / (double) chunkSize);
        // Each chunk URL is UPLOAD_CHUNK, then fileId, a slash and the chunk index.
        StringBuffer url = new StringBuffer(EduURLConstant.UPLOAD_CHUNK);
        url.append(fileId);
        url.append("/");

        //防止重传的时候进度重0开始
        for(int i=0;i<totalcount;i++) {
            // Each chunk the server already has is credited 100/totalcount before anything new is
            // sent; with 3 chunks and [0,1] known, listeners see 33 and then 66.
            if (!finished&&chunkNoList.size()>0){
                if(chunkNoList.contains(i)){
                    progress[0] = progress[0] + (double) (100) / totalcount;
                    for (int j= 0 ; j< listeners.size();j++) {
                        listeners.get(j).onUpdate((int)progress[0],paramBean);
                    }
                }
            }
        }

        //分段开始上传
        for (int i = 0; i < totalcount; i++) {
            // Every chunk request is queued in this loop without waiting for replies, so nothing
            // here orders how chunks reach the server, and each reply updates progress on its own.
            final  String chunkUrl = url.toString() + String.valueOf(i);
            //第i个分段，分段上传
            if (!finished&&chunkNoList.size()>0){
                // With a non-empty list only the missing indexes are sent; with an empty list or
                // finished true every index is sent.
                if(!chunkNoList.contains(i)) {
                    uploadChunk(chunkUrl, raf, chunkSize, progress,i);
                }
            }else{
                uploadChunk(chunkUrl, raf, chunkSize, progress,i);
            }

        }

    }

    /**
     * Marks the message as an error with file status 1 and progress 0, releases the file and tells
     * listeners 0, then hands the bean to sendMsg, which posts only if the FileBean already has a
     * fileId.
     */
    private void uploadFail() {
        FileBean fileBean = paramBean.getFileBean();
        paramBean.setType(Message.Type.error);
        fileBean.setFileStatus(1);
        fileBean.setFileProgress(0);
        closeFile();
        new Intent();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUpdate(0, paramBean);
        }
        sendMsg(paramBean);
    }

    /**
     * Stores the server's fileId, builds the download URL from it and sets status 3 and progress
     * 100, the values listeners receive for a finished upload.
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
            listeners.get(i).onUpdate(100, paramBean);
        }
        sendMsg(paramBean);
        // Cancels any chunk requests still queued under this file's MD5 tag, since the server has
        // reported the file complete.
        EleduApplication.getInstance().getRequestQueue().cancelAll(fileMd5);
        closeFile();
    }

    /**
     * closeSilently swallows errors from closing; clearing the field drops the reference once the
     * upload has ended.
     */
    private void closeFile() {
        IoUtils.closeSilently(openedRaf);
        openedRaf = null;
    }


    /**
     * Reads one chunk into memory and posts it as the request body; the reply either finishes the
     * upload, advances progress, or leads to one resend.
     */
    void uploadChunk(final String url, final RandomAccessFile raf, final int chunkSize, final double[] progress,final int chunkIndex) {
        if (raf != null) {
            final int totalcount = (int) Math.ceil((double) totalSize / (double) chunkSize);
            final int offset = chunkIndex * chunkSize;
            // Every chunk but the last is full size and the last takes the remainder. Example:
            // totalSize 5,000,000 with chunkSize 2,000,000 makes chunk 2 start at offset 4,000,000
            // and carry 1,000,000 bytes.
            final int streamSize = (chunkIndex < totalcount - 1) ? chunkSize : (int) totalSize - offset;
            byte[] stream = new byte[streamSize];
            try {
                System.out.println("uploadChunk---" + offset + "-" + (offset + streamSize) + ", url == " + url + "progress" + progress[0]);
                // The seek and read happen here, before the request is queued, so the bytes are
                // already in the array when later chunks move the shared file pointer.
                raf.seek(offset);
                raf.read(stream);
                MyStreamRequest streamRequest = new MyStreamRequest(url, stream, new Response.Listener<String>() {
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
                                if (finished) {
                                    upLoadSucess(fileBean, fileId);
                                } else {
                                    // Each acknowledged chunk adds 100/totalcount, but the value
                                    // is held at 99 until the server says finished, so 100 only
                                    // ever comes from upLoadSucess.
                                    progress[0] = progress[0] + (double) (100) / totalcount;
                                    Log.i("uploadChunk==", "progress" + progress[0]);
                                    if (progress[0] > 99) {
                                        progress[0] = 99.00;
                                    }
                                    // Status 2 marks the file as uploading, between failure (1)
                                    // and completion (3) as set elsewhere here.
                                    fileBean.setFileStatus(2);
                                    for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onUpdate((int)progress[0], paramBean);

                                    }
                                }
                            } else {
                                resendChunk(url, raf, chunkSize, progress,chunkIndex);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resendChunk(url, raf, chunkSize, progress,chunkIndex);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout fails the whole upload at once; only replies
                        // without success, or ones that throw while parsing, get a resend.
                        error.printStackTrace();
                        uploadFail();
                    }
                });
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Length", String.valueOf(streamSize));
                streamRequest.setHeaders(headers);
                // Ten-minute timeout per attempt, one Volley retry and a backoff multiplier of
                // 1.0, so a retry waits just as long.
                streamRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 60 * 1000, 1, 1.0f));
                streamRequest.setShouldCache(false);
                streamRequest.setTag(fileMd5);
                EleduApplication.getInstance().getRequestQueue().add(streamRequest);
            } catch (Exception e) {
                e.printStackTrace();
                uploadFail();
            }
        }
    }

    /**
     * A reply without success, or one that fails to parse, sends this same chunk once more; a
     * second one fails the upload.
     */
    private void resendChunk(String url, RandomAccessFile raf, int chunkSize, double[] progress, int chunkIndex) {
        // resentChunks belongs to this runnable, so each chunk index of this upload gets its own
        // single retry.
        if (resentChunks.add(chunkIndex)) {
            uploadChunk(url, raf, chunkSize, progress, chunkIndex);
        } else {
            uploadFail();
        }
    }

    /**
     * Builds and sends the chat message only when the file has a server fileId; a failed upload
     * that never got one only logs.
     */
    void sendMsg(CzingMessageBean paramBean) {

        FileBean fileBean = paramBean.getFileBean();
        String fileId = fileBean.getFileId();
        if (fileId != null && !fileId.equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sendDate = simpleDateFormat.format(new Date());
            fileBean.setSendDate(sendDate);

            JSONObject jsonObject = new JSONObject();

            try {
                // serverPath is URL-encoded as UTF-8 before going into the JSON; if encoding or a
                // put throws, the message is still sent with the fields added up to that point.
                String serverPath = URLEncoder.encode(fileBean.getServerPath(), "UTF-8");
                jsonObject.put("fileId", fileBean.getFileId());
                jsonObject.put("fileName", fileBean.getFileName());
                jsonObject.put("fileMD5", fileBean.getFileMD5());
                jsonObject.put("fileSize", fileBean.getFileSize());
                jsonObject.put("serverPath", serverPath);
                jsonObject.put("fromId", fileBean.getFromId());
                jsonObject.put("fromNick", fileBean.getFromNick());
                jsonObject.put("sendDate", fileBean.getSendDate());
                jsonObject.put("fileType", fileBean.getFileType());
                jsonObject.put("seconds",fileBean.getSeconds());
                jsonObject.put("isAuto",fileBean.getIsAuto());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Message smackMessage = new Message();
            smackMessage.getThread();
            smackMessage.getPacketID();
            smackMessage.setType(Message.Type.chat);
            // The file info travels as a JSON string inside an EduFileExtension on a chat-type
            // message, so the receiver reads it from the extension rather than the body.
            EduFileExtension eleduFilePacketExtension = new EduFileExtension();
            eleduFilePacketExtension.setFileContent(jsonObject.toString());
            smackMessage.addExtension(eleduFilePacketExtension);

            if(paramBean.getExtType() == 1){
                smackMessage.setBody("[图片]");
            }

            // The body is a text placeholder chosen by extType: 2 gives the file text, 3 the voice
            // text, and any other value the image text.
            if(paramBean.getExtType() == 2){
                smackMessage.setBody("[文件]");
            }else if(paramBean.getExtType() == 3){
                smackMessage.setBody("[语音]");
            }else{
                smackMessage.setBody("[图片]");
            }
            // The message goes to the one-to-one chat with the bean's from, as CzingChatManager
            // sends the bean's text.
            Chat chat = CzingChatManager.getInstance().createSingalChatByFulljid(paramBean.getFrom());
            try {
                if (chat != null) {
                    chat.sendMessage(smackMessage);
                }
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                paramBean.setIsSuccess(false);
                paramBean.setType(Message.Type.error);
                fileBean.setFileStatus(1);
            }
        } else {
            Log.v(TAG, "文件发送失败");
        }

    }
}
