/*
 * Lists live broadcasts, each a map read by key for cover, name, organizers, lecturer, isStarting,
 * startTime and ids. Rows are recycled through a BroadcastHodle stored as the view's tag.
 * isStarting chooses both the status label and what a click does: "1" opens VideoDisplayActivity
 * as a stream video, while "0" and "2" only show a toast. setData replaces the list without a
 * refresh, addMoreDatas appends, and addNewDatas clears and refills the current list.
 */
package com.eltelix.edu.parent.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.VideoDisplayActivity;
import com.eltelix.edu.parent.main.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频直播适配器
 */
public class BroadcastLiveAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context context;

    /**
     * The one-argument constructor starts with an empty ArrayList; the other constructor and
     * setData keep the caller's list itself, so addNewDatas and addMoreDatas change that same
     * list.
     */
    private List<Map<String, Object>> listItems;

    public BroadcastLiveAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        listItems = new ArrayList<>();

        // Images are cached in memory and on disk, and default_video shows when loading fails or
        // the URI is empty.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_video)
                .showImageForEmptyUri(R.drawable.default_video)
                .cacheOnDisc(true)
                .build();
    }

    public BroadcastLiveAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.listItems = data;
        this.inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_video)
                .showImageForEmptyUri(R.drawable.default_video)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view.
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
     */
    public void addMoreDatas(List<Map<String, Object>> list) {
        if (list != null) {
            // Inserting at index size() appends the new items; a null list changes nothing and
            // triggers no refresh.
            this.listItems.addAll(this.listItems.size(), list);
            notifyDataSetChanged();
        }
    }

    /**
     * Description:清空旧的内容，换成新的数据
     */
    public void addNewDatas(List<Map<String, Object>> list) {
        // Clears even when the new list is null, then always notifies.
        this.listItems.clear();
        if (list != null) {
            this.listItems.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    public View getView(final int position, View view, ViewGroup parent) {
        BroadcastHodle broadcastHolder = null;
        // A view is inflated and its children looked up only when nothing is recycled; otherwise
        // the holder comes back from the tag.
        if (view == null) {
            broadcastHolder = new BroadcastHodle();
            view = inflater.inflate(R.layout.item_broadcast_live_list, null);
            broadcastHolder.video_img = (ImageView) view.findViewById(R.id.broadcast_live_img);
            broadcastHolder.title_tv = (TextView) view.findViewById(R.id.broadcast_live_title);
            broadcastHolder.content_tv = (TextView) view.findViewById(R.id.broadcast_live_content);
            broadcastHolder.date_tv = (TextView) view.findViewById(R.id.broadcast_live_date);
            broadcastHolder.name_tv = (TextView) view.findViewById(R.id.broadcast_live_name);
            broadcastHolder.on_going_tv = (TextView) view.findViewById(R.id.on_going);
            view.setTag(broadcastHolder);
        } else {
            broadcastHolder = (BroadcastHodle) view.getTag();
        }
        // Concatenating with "" turns each value into its string form, and a missing key into the
        // text "null".
        ImageLoader.getInstance().displayImage("" + listItems.get(position).get("cover"), broadcastHolder.video_img, options);
        broadcastHolder.title_tv.setText("" + listItems.get(position).get("name"));
        broadcastHolder.content_tv.setText("" + listItems.get(position).get("organizers"));
        broadcastHolder.name_tv.setText("" + listItems.get(position).get("lecturer"));
        // Final so that the click listener created below keeps this row's status.
        final String type = "" + listItems.get(position).get("isStarting");
        if (type.equals("0")) {
            broadcastHolder.on_going_tv.setText("尚未开始");
        } else if (type.equals("1")) {
            broadcastHolder.on_going_tv.setText("正在直播");
        } else if (type.equals("2")) {
            broadcastHolder.on_going_tv.setText("已结束");
        }
        // startTime is in seconds, and -1 means no time; the value must be numeric, because a
        // missing key gives "null" and parseLong throws.
        String cTime = "" + listItems.get(position).get("startTime");
        Long ctime = Long.parseLong(cTime);
        if (ctime != -1) {
            // Example: startTime 1500 is passed as 1500000 ms, and the last three characters of
            // the formatted string are dropped.
            String dateTiem = TimeUtils.getTime(ctime * 1000);
            broadcastHolder.date_tv.setText(dateTiem.substring(0, dateTiem.length() - 3));
        } else {
            broadcastHolder.date_tv.setText("");
        }
        // A new listener replaces the old one on every bind, so a recycled view always acts on its
        // current position and status.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")) {
                    Toast.makeText(context, "直播尚未开始", Toast.LENGTH_SHORT).show();
                } else if (type.equals("1")) {
                    Intent intent = new Intent(context, VideoDisplayActivity.class);
                    // The player is opened as a stream video, with the broadcast, course and
                    // lecturer ids passed as strings.
                    intent.putExtra(VideoDisplayActivity.MEDIA, VideoDisplayActivity.STREAM_VIDEO);
                    intent.putExtra("id", listItems.get(position).get("id") + "");
                    intent.putExtra("courseId", listItems.get(position).get("courseId") + "");
                    intent.putExtra("flag", 1);
                    intent.putExtra("broadcastType", 1);
                    intent.putExtra("lecturerName", listItems.get(position).get("lecturer") + "");
                    intent.putExtra("lecturerUid", listItems.get(position).get("lecturerUid") + "");
                    context.startActivity(intent);
                } else if (type.equals("2")) {
                    Toast.makeText(context, "直播已经结束", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Caches the row's six views so that a recycled row skips findViewById.
     */
    public final class BroadcastHodle {
        public ImageView video_img;
        public TextView content_tv;
        public TextView title_tv;
        public TextView date_tv;
        public TextView name_tv;
        public TextView on_going_tv;
    }
}
