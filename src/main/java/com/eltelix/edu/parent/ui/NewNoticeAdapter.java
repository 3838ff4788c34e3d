/*
 * Feeds NotificationBean items to a VerticalBannerView: getView inflates one banner row, and
 * setItem binds a notice into it. The message type picks the icon and, on tap, which
 * MainWebActivity page opens through its selecter extra. A notice with an empty type shows the
 * no-data label instead of the row content.
 */
package com.eltelix.edu.parent.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dino.verticalbanner.BaseBannerAdapter;
import com.dino.verticalbanner.VerticalBannerView;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.AttendanceActivity;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.main.ui.CircularImageView;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.NotificationBean;

import java.util.List;

public class NewNoticeAdapter extends BaseBannerAdapter<NotificationBean> {
    private Context context;
    private List<NotificationBean> mDatas;

    public NewNoticeAdapter(List<NotificationBean> mDatas, Context context) {
        super(mDatas);
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public View getView(VerticalBannerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.new_notice_banner, null);
    }

    @Override
    public void setItem(View view, NotificationBean data) {
        final CircularImageView imageView = (CircularImageView) view.findViewById(R.id.new_notice_icon);
        TextView nodata_tv = (TextView) view.findViewById(R.id.nodata_tv);
        LinearLayout new_notice_ll = (LinearLayout) view.findViewById(R.id.new_notice_ll);
        TextView title = (TextView) view.findViewById(R.id.new_notice_title);
        TextView date = (TextView) view.findViewById(R.id.new_notice_date);
        // An empty msgType marks a placeholder item: the content row is hidden and the no-data
        // label is shown, though the title and date are still filled in.
        if (StringUtils.isEmpty(data.getMsgType())) {
            new_notice_ll.setVisibility(View.GONE);
            nodata_tv.setVisibility(View.VISIBLE);
        } else {
            new_notice_ll.setVisibility(View.VISIBLE);
            nodata_tv.setVisibility(View.GONE);
        }
        title.setText(data.getContent());

        // The date is shown with the 时间 prefix and no separator.
        date.setText("时间" + data.getCdate());
        final String type = data.getMsgType();
        setNewNoticeImage(type,imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Maps type to the selecter value: 0→3, 1→7, 2→6, 3→2, 4→8, 12→31. Any other type
                // leaves intent null, so the tap does nothing.
                if ("0".equals(type)) {
                    intent = new Intent(context, MainWebActivity.class);
                    intent.putExtra("selecter", 3);
                } else if ("1".equals(type)) {
                    intent = new Intent(context, MainWebActivity.class);
                    intent.putExtra("selecter", 7);
                } else if ("2".equals(type)) {
                    intent = new Intent(context, MainWebActivity.class);
                    intent.putExtra("selecter", 6);
                } else if ("3".equals(type)) {
                    intent = new Intent(context, MainWebActivity.class);
                    intent.putExtra("selecter", 2);
                } else if ("4".equals(type)) {
                    String  status = "my";
                    if ("my".equals(status)) {
                        intent = new Intent(context, MainWebActivity.class);
                        intent.putExtra("selecter", 8);
                    } else {
                        intent = new Intent(context, AttendanceActivity.class);
                    }
                } else if ("12".equals(type)) {
                    intent = new Intent(context, MainWebActivity.class);
                    intent.putExtra("selecter", 31);
                }
                if (context != null && intent != null) {
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses the same type codes as the click handler. An unknown or empty type leaves the image
     * view unchanged.
     */
    private void setNewNoticeImage(String type , CircularImageView imageView) {
        if ("0".equals(type)) {
            imageView.setImageResource(R.drawable.ic_msg_homework_notice);
        } else if ("1".equals(type)) {
            imageView.setImageResource(R.drawable.ic_msg_class_notice);
        } else if ("2".equals(type)) {
            imageView.setImageResource(R.drawable.ic_msg_school_notice);
        } else if ("3".equals(type)) {
            imageView.setImageResource(R.drawable.ic_msg_achivement_notice);
        } else if ("4".equals(type)) {
            imageView.setImageResource(R.drawable.ic_msg_attendence_notice);
        } else if ("12".equals(type)) {
            imageView.setImageResource(R.drawable.ic_msg_news_notice);
        }
    }
}
