/*
 * Shows a grid of up to six chosen pictures. For each new picture it compresses the file, uploads
 * it, then registers it with a server endpoint chosen by the type argument. The add cell at the
 * end of the grid opens a multi-image picker while room remains, and the other cells open a
 * full-screen preview. Selected paths go to the presenter first, so the grid cells exist before
 * upload progress looks them up by tag. When registration answers with code 200, the returned id
 * goes to the presenter, keyed by the picture's original path, which pairs each picture with its
 * server id.
 */
package com.eltelix.edu.parent.homework.addpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.homework.PreviewPicturesActivity;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.ui.NoScrollGridView;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.permissions.PermissionsMgr;
import com.eltelix.edu.parent.task.BaseFileUploadRunnable;
import com.eltelix.edu.parent.util.Luban;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

public class AddPictureFragment extends Fragment implements AddPictureContract.View, EasyPermissions.PermissionCallbacks {

    /**
     * Caps the grid. Once this many pictures are held, the add cell disappears, and the picker is
     * only asked for the remaining slots.
     */
    public static final int PICTURE_MAXSIZE = 6;
    /**
     * Request code for the picker result that onActivityResult turns into pictures and uploads.
     */
    public static final int SELECT_PICTURE_CODE = 10;
    /**
     * Request code for the preview screen; its result is only forwarded to the presenter.
     */
    private static final int REQUEST_PREVIEW = 20;
    /**
     * Argument key for one of the four type constants below. onCreateView reads it with
     * getArguments, so the fragment must be created with an arguments Bundle.
     */
    public static final String TYPE = "type";
    public static final int POSTNOTICE = 0;//发通知
    public static final int SETHOMEWORK = 1;//布置作业
    public static final int POSTWEIBO = 2;//发微博
    public static final int HOMEWORKFEEDBACK = 3;//作业反馈
    private NoScrollGridView mGridView;
    private AddPictureContract.Presenter mPresenter;
    private AddPictureAdapter mPictureAdapter;
    /**
     * Selects which registration branch uploadPicture runs. A value outside the four constants
     * matches no branch, so the upload completes but no id is recorded and the progress overlay
     * stays shown.
     */
    private int type;// 0公告 1作业 2微博 3反馈
    /**
     * Compressed file paths already handed to the upload queue. It is static, so every instance of
     * this fragment shares it for the life of the process, and nothing here removes entries;
     * uploadPicture returns early for any path it already holds.
     */
    public static List<String> urlkey = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_picture, container, false);
        type = getArguments().getInt(TYPE);
        mGridView = (NoScrollGridView) view.findViewById(R.id.pictureGridView);
        // mPresenter is handed to the adapter here, so setPresenter must run before the view is
        // created; AddPicturePresenter's constructor makes that call.
        mPictureAdapter = new AddPictureAdapter(PICTURE_MAXSIZE, getActivity(), mPresenter, type);
        mGridView.setAdapter(mPictureAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cell whose index equals the picture count is the add cell, as long as the
                // grid is not full.
                if (isAddbtn(position)) {
                    showAddPictureUI();
                } else {
                    showPreviewUI(position);
                }
            }
        });

        return view;
    }

    /**
     * Example: with 3 pictures, position 3 is the add cell. With 6 pictures, 6 < 6 fails, so no
     * position qualifies and every cell opens the preview.
     */
    private boolean isAddbtn(int position) {
        return mPresenter.getPictures().size() == position && mPresenter.getPictures().size() < PICTURE_MAXSIZE;
    }

    @Override
    public void showAddPictureUI() {
        // Opens the picker only if the permission check passes. onPermissionsGranted is empty, so
        // a permission granted later does not reopen it and the user must tap again.
        if (PermissionsMgr.checkCameraExtra(getActivity(), PermissionsMgr.CAMERA_STORAGE)) {
            // Requests only the free slots, e.g. with 2 pictures held the picker allows 6 - 2 = 4
            // more.
            int selectMaxCount = PICTURE_MAXSIZE - mPresenter.getPictures().size();
            MultiImageSelectorActivity.startSelect(getActivity(), SELECT_PICTURE_CODE, selectMaxCount, MultiImageSelectorActivity.MODE_MULTI, true);
        }
    }

    @Override
    public void showPreviewUI(int position) {
        // Keeps an empty list from opening the preview.
        if (mPresenter.getPictures().size() > 0) {
            Intent intent = new Intent(getActivity(), PreviewPicturesActivity.class);
            // The cast relies on the presenter's list being Serializable, as the ArrayList that
            // AddPicturePresenter builds is. The preview receives the whole list and the tapped
            // index.
            intent.putExtra("pics", (Serializable) mPresenter.getPictures());
            intent.putExtra("position", position);
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    @Override
    public void showPictures() {
        // Re-reads the presenter's list on each call, so the adapter reflects adds and removals
        // the presenter made before calling back here.
        List<ImageItem> pictures = mPresenter.getPictures();
        mPictureAdapter.setPicturePaths(pictures);
    }

    @Override
    public void setPresenter(AddPictureContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("AddPictureFragment", "onActivityResult: " + "requestCode/" + requestCode + "," + "resultCode/" + resultCode);
        if (requestCode == SELECT_PICTURE_CODE && getActivity() == getActivity()) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen file paths under this extra key.
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                //paths转imageItems
                List<ImageItem> pictures = new ArrayList<>();
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    ImageItem imageItem = new ImageItem();
                    // An empty id marks a picture whose server id is not known yet; ids are
                    // tracked separately in the presenter's pictureIds.
                    String id = "";
                    imageItem.setId(id);
                    imageItem.setPath(path);
                    pictures.add(imageItem);
                }
                // Added before compression so the grid redraws with a cell per picture; upload
                // progress later finds those cells by their path tag.
                mPresenter.addPictures(pictures);
                List<File> files = new ArrayList<>();//待压缩文件集合
                // Files are built from the original paths, and the compressor's result maps each
                // original path to its compressed file.
                for (int j = 0; j < pictures.size(); j++) {
                    File originFile = new File(pictures.get(j).getPath());
                    files.add(originFile);
                }
                //---------------------压缩图片_start--------------------------
                compress(files);
            }
        }

        // Runs for every request code and result code, including a cancelled picker and a return
        // from the preview.
        mPresenter.result(requestCode, resultCode);
    }

    /**
     * Compresses at gear 3 and starts the upload from onSuccess. A compression error shows a
     * toast; the picture stays in the grid with no id.
     */
    private void compress(List<File> compressFileList) {//压缩图片
        Luban.get(getContext())
                .load(compressFileList)                     //传人要压缩的图片列表
                .putGear(3)      //设定压缩档次
                .setCompressListener(new Luban.OnCompressListener() { //设置回调

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(HashMap<String, File> fileHashMap) {
                        // 值为压缩后的文件，键为原图路径
                        uploadPicture(fileHashMap.values().iterator().next().getPath(), fileHashMap.keySet().iterator().next());

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), "图片压缩失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                }).launchs();    //启动压缩

    }

    /**
     * Returns the grid child whose view tag equals the given original path, or null when no child
     * carries that tag.
     */
    private View getTagView(String url) {
        NoScrollGridView gridview_idea = mGridView;
        View tagView = gridview_idea.findViewWithTag(url);
        return tagView;
    }

    private void uploadPicture(String uploadurl, final String url) {
        // A compressed path that is already queued returns at once, so each path is uploaded at
        // most once per process.
        if(urlkey.contains(uploadurl)) {
            return;
        }
        urlkey.add(uploadurl);
        File jsonFile = new File(uploadurl);
        // Runs the upload as a task on ThreadPoolManager's single-task queue. The callbacks below
        // update the cell's progress and start server registration.
        ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(jsonFile, true,
                new ProgressActionCallbackListener() {

                    @Override
                    public void onSuccess(String filename, String fileMD5, final String fileid) {
                        Log.d("2222222", "上传文件成功，返回的id：" + fileid);
                        // url is the original path, so this finds the picture's grid cell.
                        View tagView = getTagView(url);

                        RelativeLayout progressRl = null;
                        if (tagView != null) {
                            progressRl = (RelativeLayout) tagView.findViewById(R.id.chat_item_pic_pro_rl);
                            TextView progressTv = (TextView) progressRl.findViewById(R.id.chat_item_pic_pro_tv);
                            progressRl.setVisibility(View.VISIBLE);
                        } else {
                            // With no cell to show progress in, an unattached layout gives the
                            // later setVisibility(GONE) call a non-null target.
                            progressRl = new RelativeLayout(getContext());
                        }
                        // Each branch registers the uploaded file with a different endpoint. On
                        // code 200 it hides the progress overlay and records the returned id
                        // against the original path through addPictureIds.
                        switch (type) {
                            case POSTNOTICE://发通知
                                JsonObject jsonObject = new JsonObject();
                                // The current day, formatted as year-month-day, is sent as
                                // filePath.
                                SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");
                                String fileDirectory = sdfYmd.format(new Date());
                                // filename must contain a dot, because lastIndexOf returns -1
                                // otherwise and substring(-1) throws. For photo.jpg this gives
                                // .jpg, and filePathName becomes the MD5 followed by .jpg.
                                String fileType = filename.substring(filename.lastIndexOf("."));
                                String fileName = filename.substring(0, filename.lastIndexOf("."));
                                jsonObject.addProperty("srcFileId", fileid);
                                jsonObject.addProperty("srcFileMd5", fileMD5);
                                jsonObject.addProperty("filePath", fileDirectory);
                                jsonObject.addProperty("fileSuffix", fileType);
                                jsonObject.addProperty("filePathName", fileMD5 + fileType);
                                jsonObject.addProperty("srcFileName", filename);
                                jsonObject.addProperty("createUserId", EleduApplication.getInstance().getUserBean().getId());
                                jsonObject.addProperty("resFrom", "phone");
                                // Copied into a final local so the anonymous subscriber below can
                                // capture it.
                                final RelativeLayout rl = progressRl;
                                EduApi.instance().transferFileId(jsonObject)
                                        .subscribe(new Subscriber<JsonObject>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onNext(JsonObject jsonObject) {
                                                if (jsonObject != null) {
                                                    int code = jsonObject.get("code").getAsInt();
                                                    if (code == 200) {
                                                        rl.setVisibility(View.GONE);
                                                        JsonArray jsonElements = jsonObject.getAsJsonArray("data");
                                                        // The new id is the first element of data, read as a
                                                        // string.
                                                        String id = jsonElements.get(0).getAsString();
                                                        Map<String, String> urlid = new HashMap<>();
                                                        urlid.put(url, id);
                                                        // The presenter keeps this map only if one of its
                                                        // pictures still has this path.
                                                        mPresenter.addPictureIds(urlid);
                                                    }

                                                } else {
                                                    // A null item shows a retry toast. A non-200 code is
                                                    // passed over without a message, and the overlay
                                                    // stays visible.
                                                    Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                break;
                            case SETHOMEWORK://布置作业
                                // Sends the same file fields as the notice branch, plus a title,
                                // an audit flag of 0, the user's real name and a resource source.
                                JsonObject jsonObject1 = new JsonObject();
                                SimpleDateFormat sdfYmd1 = new SimpleDateFormat("yyyy-MM-dd");
                                String filePath1 = sdfYmd1.format(new Date());
                                String fileType1 = filename.substring(filename.lastIndexOf("."));
                                // For photo.jpg this gives photo, which is sent as the title.
                                String fileName1 = filename.substring(0, filename.lastIndexOf("."));
                                jsonObject1.addProperty("srcFileId", fileid);
                                jsonObject1.addProperty("srcFileMd5", fileMD5);
                                jsonObject1.addProperty("filePath", filePath1);
                                jsonObject1.addProperty("fileSuffix", fileType1);
                                jsonObject1.addProperty("filePathName", fileMD5 + fileType1);
                                jsonObject1.addProperty("srcFileName", filename);
                                jsonObject1.addProperty("title", fileName1);
                                jsonObject1.addProperty("isAudit", 0);
                                jsonObject1.addProperty("createUserId", EleduApplication.getInstance().getUserBean().getId());
                                jsonObject1.addProperty("createUserName", EleduApplication.getInstance().getUserBean().getRealName());
                                jsonObject1.addProperty("resSource", "contentRes");
                                jsonObject1.addProperty("resFrom", "phone");
                                final RelativeLayout rl1 = progressRl;
                                EduApi.instance().saveres(jsonObject1)
                                        .subscribe(new Subscriber<JsonObject>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onNext(JsonObject jsonObject) {
                                                if (jsonObject != null) {
                                                    String msg = jsonObject.get("msg").getAsString();
                                                    int code = jsonObject.get("code").getAsInt();
                                                    if (code == 200) {
                                                        rl1.setVisibility(View.GONE);
                                                        JsonArray jsonElements = jsonObject.getAsJsonArray("data");
                                                        String id = jsonElements.get(0).getAsString();
                                                        Map<String, String> urlid = new HashMap<>();
                                                        urlid.put(url, id);
                                                        mPresenter.addPictureIds(urlid);
                                                    }

                                                } else {
                                                    Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                break;
                            case POSTWEIBO://发微博
                                final RelativeLayout rl2 = progressRl;
                                // This registration needs only the user's account and the uploaded
                                // file id.
                                EduApi.instance().saveAttach(EleduApplication.getInstance().getUserBean().getAccount(), fileid)
                                        .subscribe(new Subscriber<JsonObject>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onNext(JsonObject jsonObject) {
                                                if (jsonObject != null) {
                                                    String msg = jsonObject.get("msg").getAsString();
                                                    int code = jsonObject.get("code").getAsInt();
                                                    if (code == 200) {
                                                        rl2.setVisibility(View.GONE);
                                                        JsonArray jsonArray1 = jsonObject.get("data").getAsJsonArray();
                                                        // Here data[0] is an object, and the id comes from
                                                        // its attach_id field rather than from the element
                                                        // itself.
                                                        String miniId = jsonArray1.get(0).getAsJsonObject().get("attach_id").getAsString();
                                                        Map<String, String> urlid = new HashMap<>();
                                                        urlid.put(url, miniId);
                                                        mPresenter.addPictureIds(urlid);
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                break;
                            case HOMEWORKFEEDBACK://作业反馈
                                // This branch uses Volley with org.json instead of EduApi, and
                                // appends the endpoint path to the resource host.
                                String url3 = EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/savefeedbackres";
                                JSONObject jsonObject3 = new JSONObject();
                                SimpleDateFormat sdfYmd3 = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    String filePath3 = sdfYmd3.format(new Date());
                                    String fileType3 = filename.substring(filename.lastIndexOf("."));
                                    jsonObject3.put("srcFileName", filename);
                                    jsonObject3.put("srcFileId", fileid);
                                    jsonObject3.put("srcFileMd5", fileMD5);
                                    jsonObject3.put("createUserId", EleduApplication.getInstance().getUserBean().getId());
                                    jsonObject3.put("filePath", filePath3);
                                    jsonObject3.put("fileSuffix", fileType3);
                                    jsonObject3.put("filePathName", fileMD5 + fileType3);
                                    jsonObject3.put("resFrom", "phone");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final RelativeLayout rl3 = progressRl;
                                JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url3, jsonObject3,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response != null) {
                                                        String msg = response.getString("msg");
                                                        int code = response.getInt("code");
                                                        if (code == 200) {
                                                            rl3.setVisibility(View.GONE);
                                                            JSONArray array = response.getJSONArray("data");
                                                            // As in the notice branch, the id is the first
                                                            // string in data.
                                                            String id = array.getString(0);
                                                            Map<String, String> urlid = new HashMap<>();
                                                            urlid.put(url, id);
                                                            mPresenter.addPictureIds(urlid);
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                                    }


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                );
                                // Turns off Volley's response cache for this request.
                                stringRequest.setShouldCache(false);
                                // Queued on the shared Volley queue; the listener or the error
                                // listener above runs when the request completes.
                                EduVolleyManager.getInstance().addToRequestQueue(stringRequest);
                                break;
                        }
                    }

                    // Left empty; registration is driven only from onSuccess.
                    @Override
                    public void onSaved(String filename, String fileMD5,
                                        String fileid) {
                    }

                    @Override
                    public void onProgress(double paramAnonymousDouble) {
                        // Looks up the cell on every progress tick, so the percentage appears only
                        // while a cell with this tag is in the grid.
                        View tagView = getTagView(url);
                        if (tagView != null) {

                            RelativeLayout progress_rl = (RelativeLayout) tagView.findViewById(R.id.chat_item_pic_pro_rl);
                            TextView progress_tv = (TextView) progress_rl.findViewById(R.id.chat_item_pic_pro_tv);
                            progress_rl.setVisibility(View.VISIBLE);
                            // Truncates to a whole percent, e.g. 42.7 shows as 42%.
                            progress_tv.setText((int) paramAnonymousDouble + "%");

                        }
                    }

                    @Override
                    public void onFailure(String paramAnonymousString) {
                        // After a failure the compressed path stays in urlkey, so a later call
                        // with the same path returns without uploading.
                        Toast.makeText(getActivity(), "上传失败，网络错误", Toast.LENGTH_SHORT).show();
                    }
                }));
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes denied-permission handling to PermissionsMgr, with a label naming the permission.
        PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");
    }

}
