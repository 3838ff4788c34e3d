/*
 * Shows a list of upcoming broadcast courses, one map per row, and lets the user apply for a
 * course or withdraw an application from its row. getView fills a recycled row from the map and
 * picks one of three control states from accessType and applyCourseId. A tap shows the shared
 * progress dialog and calls applyCourse or cancelApply, which post to the server and pass the
 * reply to a CallBack. The callback writes the new applyCourseId into the same map and calls
 * notifyDataSetChanged, so the next render flips the row's state.
 */
package com.eltelix.edu.parent.main.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.eltelix.edu.parent.main.util.TimeUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class SoonToBroadcastAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Base host for the course API; applyCourseId and cancelApply build their URLs by appending
     * paths to it.
     */
    private String serverUrl;
    /**
     * One dialog shared by every row. A click shows it, and the Subscriber in applyCourse or
     * cancelApply dismisses it on a reply or an error, so overlapping requests use the same
     * dialog.
     */
    private ProgressDialog dialog;
    /**
     * The same placeholder drawable is shown while loading, for an empty URI and on failure.
     * Loaded images are cached in memory and on disc.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_soontobroadcast)
            .showImageForEmptyUri(R.drawable.default_soontobroadcast)
            .showImageOnFail(R.drawable.default_soontobroadcast)
            .cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Keeps the caller's list by reference, so the click callbacks edit the caller's maps
     * directly. The dialog is built once from the given context.
     */
    public SoonToBroadcastAdapter(Context context,
                                  List<Map<String, Object>> list) {
        serverUrl = EduURLConstant.RES_HOST;
        mContext = context;
        mList = list;
        dialog = new ProgressDialog(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        // Holder pattern: a new row inflates the layout and caches its child views in the tag, and
        // a recycled row reuses them. Every view state set below must therefore be set on every
        // call, or a recycled row keeps old values.
        if (convertView == null) {
            v = View.inflate(mContext, R.layout.soonto_broadcast_item, null);
            viewHolder = new ViewHolder();

            viewHolder.ivVideoThumbnail = (ImageView) v
                    .findViewById(R.id.iv_video_thumbnail);
            viewHolder.tvVideoTitle = (TextView) v
                    .findViewById(R.id.tv_video_title);
            viewHolder.tvSchoolName = (TextView) v
                    .findViewById(R.id.tv_school_name);
            viewHolder.tvVideoDate = (TextView) v
                    .findViewById(R.id.tv_video_date);
            viewHolder.tvAppliedTabel = (TextView) v
                    .findViewById(R.id.tv_applied_tabel);
            viewHolder.tvApplyBtn = (TextView) v
                    .findViewById(R.id.tv_apply_btn);
            viewHolder.tvLecture = (TextView)v
                    .findViewById(R.id.tv_lecturer);
            viewHolder.rlHasApply = (RelativeLayout)v
                    .findViewById(R.id.rl_has_apply);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }


        // accessType must parse as an int, or parseInt throws NumberFormatException. Only type 0
        // offers apply or withdraw.
        if(Integer.parseInt(mList.get(position).get("accessType")
                .toString()) == 0) {
           // The text "null" marks a course with no application. cancelApply writes the same text
           // back on success, which sends the row back to this branch.
           if("null".equals(mList.get(position).get("applyCourseId").toString())) {
               viewHolder.tvAppliedTabel.setVisibility(View.INVISIBLE);
               viewHolder.tvApplyBtn.setVisibility(View.VISIBLE);
               viewHolder.rlHasApply.setVisibility(View.INVISIBLE);
               
               // The listener is replaced on each render because the row may be recycled. The
               // final position captured here is the one this render is for.
               viewHolder.tvApplyBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.setMessage(mContext.getString(R.string.on_applying_broadcast));
                dialog.show();
                // The id becomes text by concatenation, so a missing id is sent as "null".
                applyCourse(mList.get(position).get("id") + "", new CallBack() {
                    
                    @Override
                    public void success(JsonObject obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            // Success needs both code 200 and a non-empty data array; anything
                            // else shows the server's msg.
                            if(obj.get("code").getAsInt() == 200 && jsonObject.optJSONArray("data") != null && jsonObject.optJSONArray("data").length() > 0) {
                                Toast.makeText(
                                        mContext.getApplicationContext(),
                                        R.string.apply_broadcast_success, Toast.LENGTH_SHORT)
                                        .show();
                                // The first element's id becomes the row's applyCourseId, and
                                // cancelApply later puts it in its URL. For example, data
                                // [{"id":57}] stores 57, and the redraw then shows the applied
                                // state.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                mList.get(position).put("applyCourseId" , JsonUtil.getListFromJSONArray(jsonArray).get(0).get("id"));
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                        mContext.getApplicationContext(),
                                        jsonObject.get("msg") + "",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed; onNext has already dismissed the
                            // dialog.
                            e.printStackTrace();
                        }
                        
                    }
                });
            }
        });
               
           } else  {
               // Already applied: show the label and layout, hide the button, and let a tap on the
               // label withdraw the application.
               viewHolder.tvAppliedTabel.setVisibility(View.VISIBLE);
               viewHolder.tvApplyBtn.setVisibility(View.INVISIBLE);
               viewHolder.rlHasApply.setVisibility(View.VISIBLE);
               
               viewHolder.tvAppliedTabel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.setMessage(mContext.getString(R.string.on_canceling_apply));
                dialog.show();
                // Withdraws by the stored application id, not by the course id.
                cancelApply(mList.get(position).get("applyCourseId") + "", new CallBack() {
                    
                    @Override
                    public void success(JsonObject obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            Log.d("---AAA","chexiaocode---->" + Integer.parseInt(jsonObject.get("code").toString()));
                            // Withdrawal needs only code 200, unlike applying, which also needs a
                            // non-empty data array. parseInt requires the code to be integer text.
                            if(Integer.parseInt(jsonObject.get("code").toString()) == 200) {
                                Toast.makeText(
                                        mContext.getApplicationContext(),
                                        R.string.cancel_apply_success, Toast.LENGTH_SHORT)
                                        .show();
                                
                                // Writing the "null" marker back makes the next render take the
                                // not-applied branch again.
                                mList.get(position).put("applyCourseId" , "null");
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                        mContext.getApplicationContext(),
                                        jsonObject.get("msg") + "",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                });
            }
        });
           }
          
       } else {
           // Any accessType other than 0 shows no apply controls.
           viewHolder.tvAppliedTabel.setVisibility(View.INVISIBLE);
           viewHolder.tvApplyBtn.setVisibility(View.INVISIBLE);
           viewHolder.rlHasApply.setVisibility(View.INVISIBLE);
        }
       // Concatenation with "" shows a missing name or organizer as the text "null" instead of
       // throwing.
       viewHolder.tvVideoTitle.setText(mList.get(position).get("name") + "");
       viewHolder.tvSchoolName.setText(mList.get(position).get("organizers") + "");
     
       // startTime is in seconds and is scaled to milliseconds for TimeUtils.getTime. The last
       // three characters of its result are cut off before display, so the result must be at least
       // three characters long.
       String time = TimeUtils.getTime(Long.parseLong(String.valueOf(mList.get(position).get("startTime"))) * 1000);
       viewHolder.tvVideoDate.setText(time.substring(0, time.length() - 3));
       
      // toString here needs a non-null lecturer value, unlike the concatenations above.
      viewHolder.tvLecture.setText(mList.get(position).get("lecturer").toString());
       
        // A missing cover becomes the URI "null". ImageLoader shows the placeholder from options
        // for empty URIs and failed loads.
        ImageLoader.getInstance().displayImage(mList.get(position).get("cover") + "",
                viewHolder.ivVideoThumbnail, options);
        return v;
    }

    /**
     * Caches a row's child views in the row's tag, so each inflated row looks them up only once.
     */
    private static class ViewHolder {
        ImageView ivVideoThumbnail;
        TextView tvVideoTitle;
        TextView tvSchoolName;
        TextView tvVideoDate;
        TextView tvAppliedTabel;
        TextView tvApplyBtn;
        TextView tvLecture;
        RelativeLayout rlHasApply;
    }
    
    /**
     * Receives the server's reply only when the request produced one. Request errors are handled
     * in the Subscriber and never reach it.
     */
    public interface CallBack {
        public void success(JsonObject obj);
    }
    
    /**
     * Posts a JSON body with the course id, the current user's id as applyUid and an empty
     * applyDesc. On a reply the dialog is dismissed before the callback runs. On an error a
     * failure toast is shown and the callback is not called.
     */
    private void applyCourse(String courseId, final CallBack listener) {
        
        String url = serverUrl + "reslib/api/v1/course/applycourse";

        // The user bean is read at each call, so a user must be logged in by then.
        String uid = EleduApplication.getInstance().getUserBean().getId();
        String cId = courseId;
        String applyDesc = "";


        Log.d("----aaaa", "url==" + url + ",uid=" + uid + ",applyDesc=="
                + applyDesc + ",courseId==" + cId);


        JsonObject jobj = new JsonObject();

        jobj.addProperty("courseId", cId);
        jobj.addProperty("applyUid", uid);
        jobj.addProperty("applyDesc", applyDesc);
      
        Observable<JsonObject> observable = EduApi.instance()
                .postJsonObjectObservable(url, jobj);
        observable.subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(
                        mContext.getApplicationContext(),
                        R.string.failed_to_apply_broadcast, Toast.LENGTH_SHORT)
                        .show();
                dialog.dismiss();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                dialog.dismiss();
                listener.success(jsonObject);
            }
        });
        
    }
    
    /**
     * Withdraws an application by putting its id in the URL path and posting an empty JSON object.
     * Replies and errors are handled the same way as in applyCourse.
     */
    private void cancelApply(String applyCourseId, final CallBack listener) {
        
        String url = serverUrl + "reslib/api/v1/course/revokecourse/" + applyCourseId;
        JsonObject jobj = new JsonObject();
        Observable<JsonObject> observable = EduApi.instance()
                .postJsonObjectObservable(url, jobj);
        observable.subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(
                        mContext.getApplicationContext(),
                        R.string.failed_to_cancel_apply, Toast.LENGTH_SHORT)
                        .show();
                dialog.dismiss();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                dialog.dismiss();
                listener.success(jsonObject);
            }
        });
        
    }
}
