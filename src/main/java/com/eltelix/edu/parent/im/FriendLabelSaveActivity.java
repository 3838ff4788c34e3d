/*
 * Creates a new contact group from members passed in the intent under a name the user types, then
 * returns to FriendLabelActivity. The grid only displays memberBeans; it has no add tile and no
 * removal. The save button queues AddGroupRunnable on ThreadPoolManager, and onEventMainThread
 * continues the flow from EventBus results. GROUP_ADD_SUCCESS posts UPDATECONTRACT,
 * CONTRACT_FRIENDS_GET closes the dialog and navigates away, and GROUP_ADD_FAIL stops on this
 * screen.
 */
package com.eltelix.edu.parent.im;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.AddGroupRunnable;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：保存联系人分组
 */
public class FriendLabelSaveActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 默认日志TAG */
    private static final String TAG = FriendLabelSaveActivity.class.getSimpleName();
    /** 返回按钮 */
    private ImageButton mBack;
    private Button mMore;
    private GridView mGridView;
    private GridViewAdapter mAdapter;
    private DisplayImageOptions options;
    private EditText mLabelName;
    private List<MemberBean> memberBeans;
    private ImageLoadingListener listener;
    private ProgressDialog progressDialog;
    private EventBus eventBus;

    public FriendLabelSaveActivity(){
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registering before any task is queued ensures the group-creation result reaches
        // onEventMainThread on the main thread.
        eventBus.register(this);
        setContentView(R.layout.activity_contract_friend_save);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering events to a destroyed activity.
        eventBus.unregister(this);
    }


    //----------------------------------Handler函数---------------------------------//

    /**
     * 接收分组建立和成员刷新信号
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
        Log.i(TAG,"--------------commands--------------"+commands);
        switch (commands){
            case GROUP_ADD_SUCCESS:{//分组建立成功
                // Posting UPDATECONTRACT starts the contact refresh; its completion arrives as
                // CONTRACT_FRIENDS_GET below.
                EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
                break;
            }
            case GROUP_ADD_FAIL:{
                // A failure closes the dialog and keeps the typed name and members so the user can
                // try again.
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(this,getString(R.string.contract_group_add_fail),Toast.LENGTH_LONG).show();
                break;
            }
            case CONTRACT_FRIENDS_GET:{//成员刷新完成
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(this,getString(R.string.contract_group_add_success),Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this,FriendLabelActivity.class);
                // CLEAR_TOP returns to a FriendLabelActivity already in the back stack and closes
                // this screen above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }


    //----------------------------------初始化函数---------------------------------//

    /**
     * 描述：初始化View
     */
    private void initView() {
        memberBeans = new ArrayList<>();
        mBack = (ImageButton) findViewById(R.id.back);
        mMore = (Button) findViewById(R.id.more);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);

        /** 成员网格 */
        mGridView = (GridView) findViewById(R.id.contract_friends_save_member_gridview);
        // Members come only from the "memberBeans" extra; a missing or empty extra leaves the grid
        // empty.
        List<MemberBean> result = (List<MemberBean>) getIntent().getSerializableExtra("memberBeans");
        if (result != null && result.size() > 0) {
            memberBeans.addAll(result);
        }
        for (MemberBean memberBean:memberBeans){
            io.vov.vitamio.utils.Log.d(TAG,"--------------------------member="+memberBean.getuName());
        }
        // The adapter reads the activity's memberBeans directly, so it must be created after the
        // list is filled.
        mAdapter = new GridViewAdapter(this);
        mGridView.setAdapter(mAdapter);

        mLabelName = (EditText) findViewById(R.id.contract_friends_save_member);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在处理中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                FriendLabelSaveActivity.this.finish();
                break;
            case R.id.more:{//下一步
                String labelName = mLabelName.getText().toString().trim();
                // Names that StringUtils.isEmptyAddNull flags after trimming are rejected before
                // any work starts.
                if (StringUtils.isEmptyAddNull(labelName)) {
                    Toast.makeText(this,getString(R.string.contract_friend_group_labelname),Toast.LENGTH_LONG).show();
                    return;
                }
                for (MemberBean memberBean:memberBeans){
                    io.vov.vitamio.utils.Log.d(TAG,"----------------------memberBean="+memberBean);
                }
                progressDialog.show();
                // The whole member list and the name go to one background task; the dialog stays
                // up until a result event arrives.
                ThreadPoolManager.getInstance().addSingleAsyncTask(new AddGroupRunnable(memberBeans,labelName));
                break;
            }
        }
    }
    class GridViewAdapter extends BaseAdapter{
        private Context mContext;
        public GridViewAdapter(Context context){
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // The count is exactly the member count, because this screen has no add tile.
            return memberBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return memberBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder cHolder = null;
            View view = convertView;
            // New rows inflate the layout and cache their views in a tag; recycled rows reuse that
            // holder.
            if (view == null){
                cHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.contract_friend_save_item, parent,false);
                cHolder.ivHead = (ImageView) view.findViewById(R.id.contract_child_img);
                cHolder.tvName = (TextView) view.findViewById(R.id.contract_child_name);
                view.setTag(cHolder);
            }else{
                cHolder = (ViewHolder) view.getTag();
            }
            MemberBean mb = memberBeans.get(position);
            String uName = mb.getuName();
            String account = mb.getAccount();
            // The account is cut at its first "@", so "u1@x" is shown as "u1".
            if (account.contains("@")) {
                account = account.split("@")[0];
            }
            // The display name is preferred, and the shortened account is used when
            // StringUtils.isEmptyAddNull flags the name.
            cHolder.tvName.setText(StringUtils.isEmptyAddNull(uName) ? account : uName);
            BitmapUtils.displayImage2Circle(cHolder.ivHead, mb.getAvatar(), listener, options);
            return view;
        }

        private final class ViewHolder {
            public ImageView ivHead;
            public TextView tvName;
        }
    }
}
