/*
 * Lists synchronized-class videos, each a map read by key for unitName, lessonName, gradeName,
 * subjectName, ctime and lesson. Rows are recycled through a ClassPracticeHodler stored as the
 * view's tag. A unit or lesson name that is empty or missing shows 暂无 instead. A click opens
 * SmallClassActivity with the lesson and the course name. The data methods follow the same pattern
 * as the broadcast list: setData replaces without a refresh, addMoreDatas appends, and addNewDatas
 * clears and refills.
 */
package com.eltelix.edu.parent.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.SmallClassActivity;
import com.eltelix.edu.parent.main.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 同步课堂视频适配器
 */
public class ClassPracticeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context context;

    /**
     * The one-argument constructor starts with an empty ArrayList; the other constructor and
     * setData keep the caller's list itself, so the add methods change that same list.
     */
    private List<Map<String, Object>> listItems;

    public ClassPracticeAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        listItems = new ArrayList<>();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    public ClassPracticeAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.listItems = data;
        this.inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * Does not notify, so the caller must refresh the list afterwards.
     */
    public void setData(List<Map<String, Object>> data) {
        this.listItems = data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Description:追加数据
     * 新添加的内容放在旧的内容后面
     *
     * @param list
     */
    public void addMoreDatas(List<Map<String, Object>> list) {
        if (list != null) {
            // Inserting at size() appends; a null list is ignored and the list is not refreshed.
            this.listItems.addAll(this.listItems.size(), list);
            notifyDataSetChanged();
        }
    }

    /**
     * Description:清空旧的内容，换成新的数据
     *
     * @param list
     */
    public void addNewDatas(List<Map<String, Object>> list) {
        // Unlike addMoreDatas, a null list still clears the data, and the list is told.
        this.listItems.clear();
        if (list != null) {
            this.listItems.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ClassPracticeHodler hold = null;
        // A row is inflated only when no view is recycled; otherwise its holder is read back from
        // the tag.
        if (view == null) {
            hold = new ClassPracticeHodler();
            view = inflater.inflate(R.layout.item_class_pracitce, null);
            hold.unit_tv = (TextView) view.findViewById(R.id.item_practice_unit);
            hold.course_tv = (TextView) view.findViewById(R.id.item_practice_course);
            hold.grade_tv = (TextView) view.findViewById(R.id.item_practice_grade);
            hold.subject_tv = (TextView) view.findViewById(R.id.item_practice_subject);
            hold.date_tv = (TextView) view.findViewById(R.id.item_practice_date);
            view.setTag(hold);
        } else {
            hold = (ClassPracticeHodler) view.getTag();
        }

        // A missing key turns into the text "null" through the concatenation, which is why the
        // checks below compare against "null".
        final String unit = "" + listItems.get(position).get("unitName");
        final String course = "" + listItems.get(position).get("lessonName");
        // An empty name and the "null" text from a missing key both fall back to 暂无.
        if (course != null && !course.equals("") && !course.equals("null")) {
            hold.course_tv.setText(course);
        } else {
            hold.course_tv.setText("暂无");
        }
        if (unit != null && !unit.equals("") && !unit.equals("null")) {
            hold.unit_tv.setText(unit);
        } else {
            hold.unit_tv.setText("暂无");
        }
        hold.grade_tv.setText("" + listItems.get(position).get("gradeName"));
        hold.subject_tv.setText("" + listItems.get(position).get("subjectName"));
        // ctime is in seconds, and -1 means no date; a missing key gives "null", which parseLong
        // rejects with an exception.
        String cTime = "" + listItems.get(position).get("ctime");
        Long ctime = Long.parseLong(cTime);
        if (ctime != -1) {
            String dateTiem = TimeUtils.getTime(ctime * 1000);
            // Example: ctime 1500 becomes 1500000 ms, and the last three characters of the
            // formatted string are dropped.
            hold.date_tv.setText(dateTiem.substring(0, dateTiem.length() - 3));
        } else {
            hold.date_tv.setText("");
        }
        // The listener is replaced on every bind and captures this row's position and course name.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SmallClassActivity.class);
                // The fixed value 3 is sent under "key", along with the lesson id as a string.
                intent.putExtra("key", 3);
                intent.putExtra("lesson", listItems.get(position).get("lesson") + "");
                // The course extra follows the same fallback as the displayed course name.
                if (course != null && !course.equals("") && !course.equals("null")) {
                    intent.putExtra("course", course);
                } else {
                    intent.putExtra("course", "暂无");
                }
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Caches the row's five text views so that a recycled row skips findViewById.
     */
    public final class ClassPracticeHodler {
        public TextView unit_tv;
        public TextView course_tv;
        public TextView grade_tv;
        public TextView subject_tv;
        public TextView date_tv;
    }

}
