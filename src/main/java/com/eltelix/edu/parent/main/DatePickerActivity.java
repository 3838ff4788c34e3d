/*
 * Shows a month calendar and, for the day the user picks, loads the selected child's attendance
 * records and draws them as a row of coloured status bars with a row of times beneath. onCreate
 * sets up the calendar and fetches today's records. onDateSelected reloads for a tapped day unless
 * afterTodayRestriction refuses it. getAttendrecordsvc shows the loading child of the
 * ViewSwitcher, clears both rows when the reply comes, and hands the data array to analysisJson,
 * which rebuilds the rows. The static isTomorrowEnable flag, set by startForResult, decides
 * whether days after the current moment may be chosen at all.
 */
package com.eltelix.edu.parent.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerActivity extends BaseFragmentActivity implements View.OnClickListener,OnDateSelectedListener{

    /**
     * Also used as the Volley request tag, so cancelAll(TAG) can drop an earlier pending
     * attendance request.
     */
    private static final String TAG = DatePickerActivity.class.getSimpleName();
    /**
     * Date passed in as the "date" extra; it is shown first and is returned when the calendar has
     * no selection.
     */
    private Date oldDate;
    private TextView mTitle;
    /**
     * Title format with year, month and day characters between the numbers; setMtitle uses it for
     * the heading.
     */
    private SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy年MM月dd日");
    private MaterialCalendarView mCalendarView;

    /**
     * Static, so it is shared by every instance; the value from the most recent startForResult
     * call applies.
     */
    private static boolean isTomorrowEnable = false;
    /**
     * Fixed-width yyyy-MM-dd pattern; the substring calls below depend on the year being
     * characters 0 to 3 and month-day starting at index 5.
     */
    private SimpleDateFormat simpleDateFormat;
    private TextView attendance_month_day_tv;
    private TextView attendance_year_tv;
    private ViewSwitcher attendance_vs;
    private LinearLayout attendance_status_ll;
    private LinearLayout attendance_status_time_ll;
    /**
     * Child id read from the "uid" field of the selected child; empty string if that field is
     * absent.
     */
    private String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        overridePendingTransition(R.anim.anim_enter_from_bottom, android.R.anim.fade_out);
        mTitle = (TextView) findViewById(R.id.txt_title_name);
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        mCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);

        // The intent must carry a "date" extra, because setMtitle formats this value right away.
        oldDate = (Date) getIntent().getSerializableExtra("date");
        setMtitle(oldDate);
        mCalendarView.setOnDateChangedListener(this);
        // setCurrentDate moves the view to that date's month, and setSelectedDate marks the day
        // itself.
        mCalendarView.setCurrentDate(oldDate);
        mCalendarView.setSelectedDate(oldDate);
        mCalendarView.setTopbarVisible(true);
        // Highlight today's date with a circular background
        mCalendarView.addDecorator(new DayViewDecorator() {
            @Override public boolean shouldDecorate(CalendarDay day) {
                return day.equals(CalendarDay.today());
            }
            @Override public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cicle_main_color));
            }
        });

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        attendance_status_ll = (LinearLayout) findViewById(R.id.attendance_status_ll);
        attendance_status_time_ll = (LinearLayout) findViewById(R.id.attendance_status_time_ll);

        attendance_month_day_tv = (TextView) findViewById(R.id.attendance_month_day_tv);
        // The labels and the first fetch use today's date, while the title and the calendar
        // selection use oldDate.
        String ymd = simpleDateFormat.format(new Date());
        // substring(5) keeps the "MM-dd" part, and substring(0, 4) below keeps the four-digit
        // year.
        attendance_month_day_tv.setText(ymd.substring(5));
        attendance_year_tv = (TextView) findViewById(R.id.attendance_year_tv);
        attendance_year_tv.setText(ymd.substring(0, 4));

        attendance_vs = (ViewSwitcher)findViewById(R.id.attendance_vs);

        studentId = EleduApplication.getInstance().getSelectChildrenJsonObject().optString("uid", "");

        // The URL template is filled with studentId first and the yyyy-MM-dd day second, in that
        // order.
        String url = String.format(EduURLConstant.ATTENDRECORDSVC_RECORDS_PARENT_RECORDS,studentId,ymd);
        Log.d(TAG, "initView: -------------------------------url=" + url);

        getAttendrecordsvc(url);

    }

    private void setMtitle(Date oldDate) {
        String print = sdfYmd.format(oldDate);
        mTitle.setText(print);
    }

    /**
     * Puts the date into the intent and stores the flag in the static field. When the flag is
     * false, any day after the current moment is refused with a toast.
     */
    public static void startForResult(final Activity activity, final int requestCode, final Date date, boolean isTomorrowEnable) {
        Intent intent = new Intent(activity, DatePickerActivity.class);
        intent.putExtra("date", date);
        activity.startActivityForResult(intent, requestCode);
        DatePickerActivity.isTomorrowEnable = isTomorrowEnable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title_back:
                // The exit animation is set before finish so the page slides back down instead of
                // using the default transition.
                overridePendingTransition(R.anim.abc_fade_in,
                        R.anim.anim_exit_from_bottom);
                finish();
                break;

            case R.id.btn_right:
                Intent data = new Intent();
                CalendarDay selectedDate = mCalendarView.getSelectedDate();
                // Falls back to the date passed in when the user never picked a day.
                Date date = selectedDate == null ? oldDate : selectedDate.getDate();

                // A refused date shows the toast and keeps the activity open, so no result is set.
                if(!afterTodayRestriction(date)) {
                    data.putExtra("date", date);
                    setResult(RESULT_OK, data);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.anim_exit_from_bottom);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        Log.i(TAG, "onDateSelected: 111111111111");
        Date time = date.getDate();
        if(!afterTodayRestriction(time)) {
            setMtitle(time);

            String ymd = simpleDateFormat.format(time);
            attendance_month_day_tv.setText(ymd.substring(5));
            attendance_year_tv.setText(ymd.substring(0, 4));

            String url = String.format(EduURLConstant.ATTENDRECORDSVC_RECORDS_PARENT_RECORDS,studentId,ymd);
            Log.d(TAG, "initView: -------------------------------url=" + url);

            getAttendrecordsvc(url);
        }
    }

    /**
     * Returns true, meaning blocked, only when future dates are disabled and selectDate is later
     * than now; it shows the toast as a side effect. With the flag true it always returns false.
     */
    private boolean afterTodayRestriction(Date selectDate) {
        boolean result = false;
        if(!isTomorrowEnable) {
            Date date = new Date();
            if(selectDate.after(date)) {
                result = true;
                Toast.makeText(this, "超过当前日期了",Toast.LENGTH_SHORT).show();
            }

        }
        return result;
    }

    /**
     * For each record it appends one 30x4 dp bar to the status row and one 12sp text to the time
     * row, both with a 20 dp right margin, so the two rows line up by index. The caller must clear
     * both rows first, or the bars pile up. A JSONException on one entry stops the loop and leaves
     * the earlier entries drawn.
     */
    private void analysisJson(JSONArray dataJsonArr) {
        try {
            int len = dataJsonArr.length();
            if(len > 0) {
                for(int i=0;i<len;i++) {
                    JSONObject signInJsonObject = dataJsonArr.getJSONObject(i);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this,
                            30), ScreenUtil.dip2px(this, 4));
                    lp.rightMargin = ScreenUtil.dip2px(this,20);
                    ImageView attendance_status_iv = new ImageView(this);
                    attendance_status_ll.addView(attendance_status_iv, lp);

                    TextView tv_time = new TextView(this);
                    tv_time.setTextSize(12f);
                    // An empty or missing time still adds its TextView, so the time column stays
                    // aligned with its bar.
                    String punctualTime = signInJsonObject.optString("punctualTime", "");
                    if(TextUtils.isEmpty(punctualTime)) {
                        tv_time.setVisibility(View.VISIBLE);
                    } else {
                        tv_time.setText(punctualTime);
                    }

                    LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lpt.rightMargin = ScreenUtil.dip2px(this,20);

                    attendance_status_time_ll.addView(tv_time, lpt);

                    // optInt gives 0 when "result" is absent, so such a record gets the first
                    // case's drawable. A value outside 0 to 4 leaves the bar with no background.
                    int type = signInJsonObject.optInt("result");
                    Log.d(TAG, "analysisJson: ----------------------type="+type);
                    // result: 0 已签到, 1 迟到, 2 早退, 3 请假, 4 未签到
                    switch (type) {
                        case 0:
                            attendance_status_iv.setBackgroundResource(R.drawable.attendance_normal);
                            break;
                        case 1:
                            attendance_status_iv.setBackgroundResource(R.drawable.attendance_late);
                            break;
                        case 2:
                            attendance_status_iv.setBackgroundResource(R.drawable.attendance_leave_early);
                            break;
                        case 3:
                            attendance_status_iv.setBackgroundResource(R.drawable.attendance_leave);
                            break;
                        case 4:
                            attendance_status_iv.setBackgroundResource(R.drawable.attendance_unknown);
                            break;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getAttendrecordsvc(String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "-------------------response=" + response.toString());

                // Switches to the content child before any parsing, so the loading view goes away
                // even if the reply cannot be used.
                attendance_vs.setDisplayedChild(1);

                if (null == response)
                    return;

                try {
                    // Clears the rows before reading any field, so the previous day's records
                    // disappear even when code is not 200 or data is empty.
                    attendance_status_ll.removeAllViews();
                    attendance_status_time_ll.removeAllViews();
                    // getString throws if "msg" is missing, which jumps to the catch before the
                    // code check and leaves the rows empty.
                    response.getString("msg");

                    int code = response.getInt("code");
                    // Rows are drawn only for code 200 with a non-empty data array; any other code
                    // leaves them empty.
                    if (code == 200) {
                        JSONArray dataJsonArr = response.getJSONArray("data");
                        if(dataJsonArr!=null&&dataJsonArr.length()>0) {
                            analysisJson(dataJsonArr);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error------------------=" + error.toString());
                // The loading view is hidden and both rows are cleared, so the previous day's
                // records are not shown under the new day.
                attendance_status_ll.removeAllViews();
                attendance_status_time_ll.removeAllViews();
                attendance_vs.setDisplayedChild(1);

            }
        });
        jsonObjectRequest.setTag(TAG);
        // Caching is off, so every day's records are fetched fresh from the server.
        jsonObjectRequest.setShouldCache(false);
        // Cancelling by tag before enqueueing stops a slower reply for an earlier day from
        // overwriting the newly chosen day's rows.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
        // Child 0 is the loading view; both response listeners switch to child 1.
        attendance_vs.setDisplayedChild(0);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
