package com.eltelix.edu.parent.main;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DBManager;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;
import com.eltelix.edu.parent.main.adapter.AttendanceAdapter;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.im.manager.PubSubMsgManager;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the attendance records of the child currently selected in EleduApplication, and clears the
 * unread count for notice type 4 as soon as the screen opens.
 */
public class AttendanceActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUST_DATE = 100;
    private static final String TAG = AttendanceActivity.class.getSimpleName();
    private ListView attendanceLv;
    private List<JSONObject> jsonObjects;
    private TextView attendance_username_tv;
    private AttendanceAdapter attendanceAdapter;
    private ImageButton dateIbtn;
    private ImageButton backIbtn;
    private View progress_ll;
    private ImageLoadingListener listener;
    private ImageView studentHeadIv;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .build();
    private String studentId;
    private String mAttendanceDateStr;
    private SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");
    private Date mDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        jsonObjects = new ArrayList<>();
        initView();
        //清除通知未读提示
        ClearNoticeNumber(PubSubMsgManager.ATTENDANCE_NOTICE);
    }

    private void initView() {
        //获取控件对象
        backIbtn = (ImageButton) findViewById(R.id.back_ibtn);
        dateIbtn = (ImageButton) findViewById(R.id.date_ibtn);
        //设置点击事件
        backIbtn.setOnClickListener(this);
        dateIbtn.setOnClickListener(this);
        attendanceLv = (ListView) findViewById(R.id.attendance_lv);
        //把JSONObject数组传递给适配器
        attendanceAdapter = new AttendanceAdapter(this, jsonObjects);
        attendanceLv.setAdapter(attendanceAdapter);
        progress_ll = findViewById(R.id.progress_ll);
        //开始显示进度条
        progress_ll.setVisibility(View.VISIBLE);
        studentHeadIv = (ImageView) findViewById(R.id.attendance_user_head_iv);
        //把今天的日期格式化为yyyy-MM-dd
        mAttendanceDateStr = sdfYmd.format(new Date());
        //把字符串类型的mAttendanceDateStr准换为Date类型的mDate
        try {
            mDate = sdfYmd.parse(mAttendanceDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        attendance_username_tv = (TextView) findViewById(R.id.attendance_username_tv);
        //获取所选孩子的信息
        JSONObject jsonObject = EleduApplication.getInstance().getSelectChildrenJsonObject();
        Log.d(TAG, "initView: --------------------------------jsonobject=" + jsonObject);
        // With no selected child, no request is sent.
        if (jsonObject != null) {
            //获取孩子的头像地址，并设置
            String headUrl = jsonObject.optString("avatar_small", "");
            BitmapUtils.displayImage2Circle(studentHeadIv, headUrl, listener, options);
            //获取孩子的名字，并设置
            attendance_username_tv.setText(jsonObject.optString("uname", ""));
            //获取孩子的id，并得到请求考勤记录的地址
            studentId = jsonObject.optString("uid", "");
            // The uid is appended directly to the base URL. When uid is missing, the URL ends with
            // the bare base path.
            String url = EduURLConstant.ATTENDRECORDSVC_RECORDS_PARENT_FINDBYUID + studentId;
            Log.d(TAG, "initView: -------------------------------url=" + url);
            getAttendrecordsvc(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置返回按钮可见
        backIbtn.setVisibility(View.VISIBLE);
    }

    /**
     * 请求孩子的考勤记录
     */
    public void getAttendrecordsvc(String url) {
        // Volley calls both listeners on the main thread, so they can touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "-------------------response=" + response.toString());
                //隐藏进度条
                progress_ll.setVisibility(View.GONE);

                try {
                    if (response != null) {
                        // getString and getInt throw if msg or code is missing. The JSONException
                        // handler then skips the whole response and leaves the current list
                        // unchanged.
                        String msg = response.getString("msg");
                        int code = response.getInt("code");
                        if (code == 200) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                // The old records are replaced only when code is 200 and a data
                                // array is present. Any other response keeps what is already
                                // shown.
                                jsonObjects.clear();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Log.d(TAG, "onResponse: -------------------jsonObject=" + jsonObject);
                                        jsonObjects.add(jsonObject);
                                    }
                                    attendanceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(AttendanceActivity.this, getResources().getString(R.string.openclass_connection_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error------------------=" + error.toString());
                progress_ll.setVisibility(View.GONE);
            }
        });
        // The tag lets queued requests from this screen be cancelled as a group through the Volley
        // queue.
        jsonObjectRequest.setTag(TAG);
        // Attendance is always fetched from the network and never served from Volley's cache.
        jsonObjectRequest.setShouldCache(false);
        // 添加到请求队列
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ibtn:
                finish();
                break;
            case R.id.date_ibtn:
                // 启动日期选择Activity，并传递已选中的日期
                DatePickerActivity.startForResult(this, REQUST_DATE, mDate, false);
                break;
            default:
                break;
        }
    }

    /// <summary>
    /// 清除未读数
    /// </summary>
    /// <param name="msgType">消息类型</param>
    private void ClearNoticeNumber(String msgType) {
        ContentValues recentvalues = new ContentValues();
        recentvalues.put(DataBaseHelper.recentCloums.countNum, 0);

        CzingMessageBean cmb1 = CzingDBDAO.queryRecentByMsgType(msgType);
        if (cmb1.getMessageNum() > -1) {
            CzingDBDAO.update("recent",
                    recentvalues, "msgType=?", new String[]{msgType});

            String[] selectionArgs = new String[]{msgType};
            String whereClause = DataBaseHelper.NotificationCloums.msgtype + "=?";
            //更新已读
            ContentValues values = new ContentValues();
            values.put(DataBaseHelper.NotificationCloums.type, "1");
            SQLiteTemplate.getInstance(DBManager.getInstance(), false).update("notification", values, whereClause, selectionArgs);

            // Both events are posted only after both tables are updated, so subscribers read the
            // cleared counts.
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
        }
    }
}
