/*
 * Shows daily attendance, one JSONObject per row, with a date string and a records array. Row 0
 * uses the today layout without a date; the other rows split the date into a year and a month-day.
 * For each record, analysisJson appends a small status stripe coloured by the record's result code
 * and a time label, in two separate horizontal rows. Every row is inflated fresh, so the views
 * added on each bind never pile up on a recycled row.
 */
package com.eltelix.edu.parent.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.util.ScreenUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤适配器
 */
public class AttendanceAdapter extends BaseAdapter {

    private static final String TAG = AttendanceAdapter.class.getSimpleName();

    private Context context;
    /**
     * Held by reference, so changes made by the caller show up the next time the list refreshes.
     */
    private List<JSONObject> jsonObjects;

    public AttendanceAdapter(Context context, List<JSONObject> jsonObjects) {
        this.context = context;
        this.jsonObjects = jsonObjects;
    }

    @Override
    public int getCount() {
        return jsonObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is never stored as the view's tag; it only groups lookups for this one bind.
        ViewHodler holder = null;
        JSONObject jsonObject;
        // The first position always uses the today layout and shows no date.
        if (position == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.attendance_item_today, parent, false);
            holder = new ViewHodler();
            initHolder(convertView, holder);
            jsonObject = jsonObjects.get(0);
            analysisJson(holder, jsonObject);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.attendance_item, parent, false);
            holder = new ViewHodler();
            initHolder(convertView, holder);
            jsonObject = jsonObjects.get(position);
            //显示日期
            String date = jsonObject.optString("date");
            // The date must be at least five characters long, for example yyyy-MM-dd, giving MM-dd
            // here and yyyy below; a shorter value, including the empty string optString returns
            // when the key is absent, makes substring throw.
            String monthDay = date.substring(5);
            String year = date.substring(0, 4);
            // initHolder looks up only the two status rows, so the date views are found here.
            holder.attendance_month_day_tv = (TextView) convertView.findViewById(R.id.attendance_month_day_tv);
            holder.attendance_year_tv = (TextView) convertView.findViewById(R.id.attendance_year_tv);
            holder.attendance_month_day_tv.setText(monthDay);
            holder.attendance_year_tv.setText(year);
            analysisJson(holder, jsonObject);
        }
        return convertView;
    }

    private void analysisJson(ViewHodler holder,JSONObject jsonObject) {
        JSONArray jsonArray = null;
        try {
            // getJSONArray throws when records is missing or not an array; the catch below then
            // leaves both rows empty.
            jsonArray = jsonObject.getJSONArray("records");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject recordObj = jsonArray.getJSONObject(i);
                    //一个记录对应着一个条纹 和上下班时间
                    //添加状态//宽30dp 高4dp
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(context, 30), ScreenUtil.dip2px(context, 4));
                    params.rightMargin = ScreenUtil.dip2px(context, 20);
                    ImageView imageView = new ImageView(context);
                    holder.attendance_status_ll.addView(imageView, params);
                    //添加上下班时间
                    TextView textView = new TextView(context);
                    textView.setTextSize(12);
                    String punctualTime = recordObj.optString("punctualTime","");
                    // INVISIBLE rather than GONE keeps the empty label's right margin in the row,
                    // so later labels keep the same spacing.
                    if(TextUtils.isEmpty(punctualTime)){
                        textView.setVisibility(View.INVISIBLE);
                    }else {
                        textView.setText(punctualTime);
                    }
                    LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsTxt.rightMargin = ScreenUtil.dip2px(context, 20);
                    holder.attendance_status_time_ll.addView(textView, paramsTxt);

                    // optInt returns 0 when result is missing, so such a record shows the normal
                    // stripe.
                    int type = recordObj.optInt("result");

                    Log.d(TAG, "analysisJson: ----------------------type="+type);
                    // Codes 0 to 4 each choose a drawable; any other code leaves the stripe with
                    // no background, so it takes up space but shows nothing.
                    switch (type) {
                        case 0:
                            imageView.setBackgroundResource(R.drawable.attendance_normal);
                            break;
                        case 1:
                            imageView.setBackgroundResource(R.drawable.attendance_late);
                            break;
                        case 2:
                            imageView.setBackgroundResource(R.drawable.attendance_leave_early);
                            break;
                        case 3:
                            imageView.setBackgroundResource(R.drawable.attendance_leave);
                            break;
                        case 4:
                            imageView.setBackgroundResource(R.drawable.attendance_unknown);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed; stripes added before the failing record stay in the
            // row.
            e.printStackTrace();
        }
    }


    private void initHolder(View convertView, ViewHodler holder) {
        holder.attendance_status_ll = (LinearLayout) convertView.findViewById(R.id.attendance_status_ll);
        holder.attendance_status_time_ll = (LinearLayout) convertView.findViewById(R.id.attendance_status_time_ll);
    }

    /**
     * Groups the row's views for a single bind; the date fields stay null on row 0.
     */
    private class ViewHodler {
        private LinearLayout attendance_status_ll;//考勤状态
        private LinearLayout attendance_status_time_ll;//上下班时间
        private TextView attendance_month_day_tv;//月份和日期
        private TextView attendance_year_tv;//年份
    }


}
