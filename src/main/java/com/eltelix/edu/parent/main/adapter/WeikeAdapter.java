/*
 * Binds a list of map-based video records to list rows, showing a thumbnail, the file name without
 * its extension, a phase-grade-subject line and a formatted creation time. Tapping a row opens
 * VideoDisplayActivity_v2 in stream mode with that record's id, file name and url. Callers feed
 * rows through addNewDatas, which replaces them, or addMoreDatas, which appends them, and both
 * refresh the list. Each constructor also configures the shared DownloadManager singleton.
 */
package com.eltelix.edu.parent.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.VideoDisplayActivity_v2;
import com.eltelix.edu.parent.main.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeikeAdapter extends BaseAdapter {

    private List<Map<String,Object>> listItems;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private String userId;
    private List<Map<String,Object>> resIds;
    private TextView current_class_play_text;
    ArrayList<String> urls = new ArrayList<>();
    //设置文件路径
    private String dir= Environment.getExternalStorageDirectory().getPath() + "/Download";

    /**
     * Starts with its own empty list so the add methods can mutate it. Thumbnails load after a 200
     * ms delay, are cached in memory and on disk, and show default_video while loading, on failure
     * and for empty urls.
     */
    public WeikeAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        this.listItems = new ArrayList<>();

        initDownloader();

        options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(200)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.default_video)
                .showImageOnLoading(R.drawable.default_video)
                .showImageOnFail(R.drawable.default_video)
                .build();
    }

    /**
     * Keeps the caller's list reference, so later addNewDatas and addMoreDatas calls change that
     * same list object.
     */
    public WeikeAdapter(Context context, List<Map<String,Object>> listItems) {
        super();
        this.context = context;
        this.listItems = listItems;
        this.inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();

        initDownloader();
    }

    /**
     * Runs on every construction and re-initialises the global DownloadManager with the default
     * download folder and at most 10 threads.
     */
    private void initDownloader() {
        DownloadConfiguration configuration = new DownloadConfiguration(context);
        configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
        configuration.setMaxThreadNum(10);
        DownloadManager.getInstance().init(configuration);
    }

    /**
     * Clears the current rows, then inserts the new ones, then notifies the list. Null input is
     * ignored and the existing rows stay.
     */
    public void addNewDatas(List<Map<String,Object>> listItems){
        if(listItems != null){
            this.listItems.clear();
            this.listItems.addAll(0,listItems);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends after the last existing row, for paging. Null input is ignored.
     */
    public void addMoreDatas(List<Map<String,Object>> listItems){
        if(listItems != null){
            this.listItems.addAll(this.listItems.size(),listItems);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only swaps the list reference without notifying, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<Map<String,Object>> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder is created once per inflated row and reused through the view tag, so
        // findViewById runs only for new rows.
        FolderViewHolder folderViewHolder;
        if(convertView == null){
            folderViewHolder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.item_weike_live_list, parent, false);
            folderViewHolder.class_book = (ImageView) convertView.findViewById(R.id.weike_live_img);
            folderViewHolder.class_name = (TextView) convertView.findViewById(R.id.weike_live_title);
            folderViewHolder.creater = (TextView) convertView.findViewById(R.id.weike_live_content);
            folderViewHolder.createTime = (TextView) convertView.findViewById(R.id.weike_live_date);
            convertView.setTag(folderViewHolder);
        }else {
            folderViewHolder = (FolderViewHolder) convertView.getTag();
        }

        // These keys, and fileName, thumbUrl, resId and url below, must be present and non-null,
        // because toString is called on each value.
        String phaseName = listItems.get(position).get("phaseName").toString();
        String gradeName = listItems.get(position).get("gradeName").toString();
        String subjectName = listItems.get(position).get("subjectName").toString();

        String unitName = listItems.get(position).get("unitName").toString();
        String lessonName = listItems.get(position).get("lessonName").toString();


        folderViewHolder.creater.setText(phaseName + "-" + gradeName + "-" + subjectName);

        // Appending an empty string lets ctime arrive as a number or a string. A non-numeric value
        // makes parseLong throw. A value of -1 leaves the date blank. Any other value is taken as
        // seconds and multiplied by 1000, and the last three characters of the formatted text are
        // dropped.
        String cTime = listItems.get(position).get("ctime") + "";
        Long ctime = Long.parseLong(cTime);
        if(ctime != -1){
            String dateTiem = TimeUtils.getTime(ctime * 1000);
            folderViewHolder.createTime.setText(dateTiem.substring(0, dateTiem.length() - 3));
        }else {
            folderViewHolder.createTime.setText("");
        }

        final String filename = listItems.get(position).get("fileName").toString();

        // lastIndexOf finds the final dot, so "lesson.v1.mp4" is shown as "lesson.v1".
        int index = filename.lastIndexOf(".");
        // Strip the extension; names without one are shown unchanged
        String splitFileName = index >= 0 ? filename.substring(0, index) : filename;

        Log.d("---AAA", "splitFileName==" + splitFileName);
        folderViewHolder.class_name.setText(splitFileName);

        String bigThumbUrl = listItems.get(position).get("thumbUrl").toString();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(bigThumbUrl, folderViewHolder.class_book,options);

        // Declared final so the click listener below can capture them.
        final String resId = listItems.get(position).get("resId").toString();
        final String resName = filename;

        // A new listener is set on every bind, so a recycled row always opens the record now at
        // this position. The url is read from listItems when the click happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the view of the row that was clicked last in a field.
                current_class_play_text = (TextView) v.findViewById(R.id.class_play_text);
                Intent intent = new Intent(context, VideoDisplayActivity_v2.class);
                intent.putExtra(VideoDisplayActivity_v2.MEDIA, VideoDisplayActivity_v2.STREAM_VIDEO);
                intent.putExtra("id", resId);//视频ID
                intent.putExtra("resName", resName);//视频名字
                intent.putExtra("broadcastType",5);

                intent.putExtra("url", listItems.get(position).get("url").toString());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Caches the four views of one row layout.
     */
    public final class FolderViewHolder {
        public ImageView class_book;
        public TextView class_name;
        public TextView creater;
        public TextView createTime;
    }
}
