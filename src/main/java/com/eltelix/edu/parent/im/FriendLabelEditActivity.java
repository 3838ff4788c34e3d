/*
 * Lets the user edit an existing contact group, either saving it (renamed, or with members added
 * or removed) or deleting it, and then returns to FriendLabelActivity. The save and delete buttons
 * only start the first background task on ThreadPoolManager; every later step is driven by
 * IM_COMMANDS events that onEventMainThread receives from the EventBus. A save under a new name
 * deletes the old group and re-adds memberBeans under the new name. A save under the same name
 * removes memberBeansDelete from the group and then re-adds memberBeans. Each chain ends by
 * posting UPDATECONTRACT and waiting for CONTRACT_FRIENDS_GET. The fields flag and deletingLabel
 * carry the chosen path between those events.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.AddGroupRunnable;
import com.eltelix.edu.parent.im.task.RemoveGroupRunnable;
import com.eltelix.edu.parent.im.task.RemoveUserFromGroupRunnable;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：编辑联系人分组
 */
public class FriendLabelEditActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 默认日志TAG */
    private static final String TAG = FriendLabelEditActivity.class.getSimpleName();
    /** 返回按钮 */
    private ImageButton mBack;
    private Button mMore;
    private GridView mGridView;
    private GridViewAdapter mAdapter;
    private DisplayImageOptions options;
    private EditText mLabelName;
    private List<MemberBean> memberBeans;
    /**
     * Members removed by long-press since this screen opened; they are pruned against memberBeans
     * before a same-name save sends them to RemoveUserFromGroupRunnable.
     */
    private List<MemberBean> memberBeansDelete;
    private ImageLoadingListener listener;
    private ProgressDialog progressDialog;
    private Button mDeleteLabel;
    /**
     * Picks the final toast when CONTRACT_FRIENDS_GET arrives; it starts at the int default 0 and
     * is set only by the success events.
     */
    private int flag;//0:保存分组 1:删除分组
    /**
     * Group name received in the intent; every delete and member-removal task targets this name,
     * not the edited text.
     */
    private String oldLabelName;
    private String labelName;
    /**
     * Lets GROUP_DELETE_SUCCESS tell a delete-button run (true) from a rename save (false).
     */
    private boolean deletingLabel;
    private EventBus eventBus;

    /**
     * Image options are built once per instance and shared by every grid cell: images are
     * stretched exactly to the view and cached in memory.
     */
    public FriendLabelEditActivity(){
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registering before any task is queued ensures this instance receives the result events
        // on the main thread through onEventMainThread.
        eventBus.register(this);
        setContentView(R.layout.activity_contract_friend_edit);
        // initView must run first: it creates memberBeans and mLabelName, which initValue then
        // fills.
        initView();
        initValue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering later results to, or holding on to, a
        // destroyed activity.
        eventBus.unregister(this);
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }


    //----------------------------------Handler函数---------------------------------//

    /**
     * 接收分组建立、删除及成员刷新信号
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
        Log.i(TAG,"--------------commands--------------"+commands);
        switch (commands){
            case GROUP_ADD_SUCCESS:{
                // flag 0 makes the final toast report a save; the posted UPDATECONTRACT starts the
                // contact refresh whose completion comes back as CONTRACT_FRIENDS_GET.
                flag = 0;
                eventBus.post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
                break;
            }

            case GROUP_ADD_FAIL:{
                // Any failure ends the chain here: the dialog closes and the user stays on this
                // screen with their edits, able to try again.
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(this,getString(R.string.contract_group_save_fail),Toast.LENGTH_LONG).show();
                break;
            }
            // This event is shared by the delete button and a save under a new name. The delete
            // button is always a plain delete. On a save, the current field text decides: if it
            // still equals oldLabelName, this is a plain delete.
            case GROUP_DELETE_SUCCESS:{//分组删除成功
                labelName = mLabelName.getText().toString().trim();
                Log.d(TAG, "------------------------------------labelName=" + labelName);
                if (!deletingLabel && !oldLabelName.equals(labelName)){//组名发生变化
                    // Re-creates the group under the new name with the current members; its result
                    // comes back as GROUP_ADD_SUCCESS or GROUP_ADD_FAIL.
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new AddGroupRunnable(memberBeans,labelName));
                }else {//组名未变化
                    // flag 1 makes the final toast report a deletion.
                    flag = 1;
                    eventBus.post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
                }
                break;
            }
            case GROUP_DELETE_FAIL:{
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(this,getString(R.string.contract_group_delete_fail),Toast.LENGTH_LONG).show();
                break;
            }
            case DELETE_USER_FROM_GROUP_SUCCESS:{//从分组删除成员成功 开始建立分组
                // On the same-name path labelName equals oldLabelName, so after the pruned
                // removals succeed the group is re-added under its own name with every remaining
                // member.
                ThreadPoolManager.getInstance().addSingleAsyncTask(new AddGroupRunnable(memberBeans,labelName));
                break;
            }
            case DELETE_USER_FROM_GROUP_FAIL:{
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(this,getString(R.string.contract_group_save_fail),Toast.LENGTH_LONG).show();
                break;
            }
            case CONTRACT_FRIENDS_GET:{//成员刷新完成
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                // flag 0 shows the save message and 1 the delete message.
                if (flag == 0){
                    Toast.makeText(this,getString(R.string.contract_group_save_success),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this,getString(R.string.contract_group_delete_success),Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(this,FriendLabelActivity.class);
                // CLEAR_TOP brings back a FriendLabelActivity already in the back stack and closes
                // the screens above it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }


    //----------------------------------初始化函数---------------------------------//

    /**
     * 描述：初始化值
     */
    private void initValue() {
        // Copies the members passed in under "memberBeans" into the same list instance the adapter
        // received in initView; a missing or empty extra leaves only the add tile.
        List<MemberBean> result = (List<MemberBean>) getIntent().getSerializableExtra("memberBeans");
        if (result != null && result.size() > 0) {
            memberBeans.addAll(result);
        }
        for (MemberBean memberBean:memberBeans){
            Log.d(TAG,"--------------------------member="+memberBean.getuName());
        }

        // The extra key is read exactly as "lableName"; the field is prefilled so an untouched
        // save takes the same-name path.
        oldLabelName = getIntent().getStringExtra("lableName");
        mLabelName.setText(oldLabelName);
    }

    /**
     * 描述：初始化View
     */
    private void initView() {
        // These lists must exist before the adapter below is given a reference to memberBeans.
        memberBeans = new ArrayList<>();
        memberBeansDelete = new ArrayList<>();
        mBack = (ImageButton) findViewById(R.id.back);
        mMore = (Button) findViewById(R.id.more);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);

        /** 成员网格 */
        mGridView = (GridView) findViewById(R.id.contract_friends_save_member_gridview);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Position memberBeans.size() is the trailing add tile, which handles its own
                // click inside the adapter.
                if (position == memberBeans.size()){return;}
                Intent i = new Intent(FriendLabelEditActivity.this, ChatActivity.class);
                i.putExtra("type", 0);
                i.putExtra("memberBean", memberBeans.get(position));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FriendLabelEditActivity.this.startActivity(i);//跳转到聊天
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The add tile cannot be removed; returning true consumes the long press so no
                // item click follows it.
                if (memberBeans.size() == position){return true;}
                new MaterialDialog.Builder(FriendLabelEditActivity.this)
                        .title("移除联系人")
                        .content("是否从分组移除联系人？")
                        .positiveText(getString(R.string.openclass_condition_sure))
                        .negativeText(getString(R.string.openclass_cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The member is recorded for server-side removal before it leaves
                                // the shared list, and notifyDataSetChanged redraws the grid,
                                // which now has one fewer cell.
                                memberBeansDelete.add(memberBeans.get(position));
                                memberBeans.remove(memberBeans.get(position));
                                mAdapter.notifyDataSetChanged();
                            }
                        })
                        .show();
                return true;
            }
        });
        mAdapter = new GridViewAdapter(this,memberBeans);
        mGridView.setAdapter(mAdapter);

        mLabelName = (EditText) findViewById(R.id.contract_friends_save_member);
        mDeleteLabel = (Button) findViewById(R.id.contract_friends_group_delete_btn);
        mDeleteLabel.setOnClickListener(this);
        // A single dialog is reused by both delete and save and is dismissed by the failure
        // events, CONTRACT_FRIENDS_GET or onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在处理...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                FriendLabelEditActivity.this.finish();
                break;
            case R.id.contract_friends_group_delete_btn:{
                new MaterialDialog.Builder(FriendLabelEditActivity.this)
                        .content("标签中的联系人不会被删除，是否删除标签？")
                        .positiveText(getString(R.string.openclass_condition_sure))
                        .negativeText(getString(R.string.openclass_cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Setting this first makes GROUP_DELETE_SUCCESS finish as a plain
                                // delete instead of re-adding the group.
                                deletingLabel = true;
                                progressDialog.show();
                                ThreadPoolManager.getInstance().addSingleAsyncTask(new RemoveGroupRunnable(memberBeans,oldLabelName));
                            }
                        })
                        .show();
                break;
            }
            case R.id.more:{//下一步
                // Cleared because an earlier delete attempt that failed may have left it true.
                deletingLabel = false;
                labelName = mLabelName.getText().toString().trim();
                // The name is trimmed first, so input made only of spaces is rejected as empty.
                if (StringUtils.isEmpty(labelName)) {
                    Toast.makeText(this,getString(R.string.contract_friend_group_labelname),Toast.LENGTH_LONG).show();
                    return;
                }

                // Drops pending removals for accounts that are back in memberBeans. For example,
                // if A and B were long-pressed away and A was re-added through the add tile, only
                // B is removed from the group.
                for (MemberBean memberBean:memberBeans){//去掉memberBeansDelete中和 memberBeans重复的元素（account）
                    Iterator<MemberBean> iterator = memberBeansDelete.iterator();
                    while (iterator.hasNext()){
                        if (memberBean.getAccount().equals(iterator.next().getAccount())){
                            iterator.remove();
                        }
                    }
                }
                progressDialog.show();
                Log.d(TAG,"-------------------------------oldLabelName="+oldLabelName);
                Log.d(TAG,"-------------------------------labelName="+labelName);
                Log.d(TAG,"-------------------------------memberBeans="+memberBeans.toString());
                Log.d(TAG, "-------------------------------memberBeansDelete=" + memberBeansDelete.toString());
                // A renamed group is removed whole and rebuilt from the delete callback. An
                // unchanged name only removes the pruned members, and
                // DELETE_USER_FROM_GROUP_SUCCESS then re-adds memberBeans.
                if (!oldLabelName.equals(labelName)) {//如果label名发生变化
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new RemoveGroupRunnable(memberBeans,oldLabelName));//直接删除分组 由回调建立新分组
                }else {//如label名未变化
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new RemoveUserFromGroupRunnable(memberBeansDelete,oldLabelName));
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the add tile uses when it starts FriendLabelAddMemberActivity.
        if (requestCode == 1) {
            if (data != null) {
                List<MemberBean> memberBeansList = (List<MemberBean>) data.getSerializableExtra("memberBeans");
                if (memberBeansList != null && memberBeansList.size() > 0) {
                    // Returned members are appended to the existing list, and a new adapter is
                    // built over that same list so the grid shows them.
                    memberBeans.addAll(memberBeansList);
                    mAdapter = new GridViewAdapter(this,memberBeans);
                    mGridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Shows one cell per member plus a trailing add tile, reading straight from the activity's
     * list so removals and additions appear after a refresh.
     */
    class GridViewAdapter extends BaseAdapter{
        private Context mContext;
        private List<MemberBean> memberBeans;

        public GridViewAdapter(Context context,List<MemberBean> memberBeans){
            this.mContext = context;
            this.memberBeans = memberBeans;
        }

        @Override
        public int getCount() {
            // The extra cell is the add tile: with 3 members there are 4 cells, positions 0 to 2
            // are members and position 3 is the tile.
            return memberBeans.size()+1;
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
            // New rows inflate the layout and cache their two child views in a tag; recycled rows
            // reuse that holder.
            if (view == null){
                cHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.contract_friend_save_item, parent,false);
                cHolder.ivHead = (ImageView) view.findViewById(R.id.contract_child_img);
                cHolder.tvName = (TextView) view.findViewById(R.id.contract_child_name);
                view.setTag(cHolder);
            }else{
                cHolder = (ViewHolder) view.getTag();
            }

            if (position == getCount() - 1){
                cHolder.ivHead.setImageResource(R.drawable.friend_label_add);
                // The click is set on the image rather than the row; it passes the current member
                // list to the add screen and expects the result under request code 1.
                cHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FriendLabelEditActivity.this,FriendLabelAddMemberActivity.class);
                        intent.putExtra("memberBeans",(Serializable)memberBeans);
                        startActivityForResult(intent,1);
                    }
                });
                cHolder.tvName.setText("");
            }else{
                // Recycled views may have been the add tile, so its click listener is removed
                // before a member is shown.
                cHolder.ivHead.setOnClickListener(null);
                cHolder.ivHead.setClickable(false);
                MemberBean mb = memberBeans.get(position);
                String uName = mb.getuName();
                String account = mb.getAccount();
                // Only the part before the first "@" is shown, so "u1@x" displays as "u1".
                if (account.contains("@")) {
                    account = account.split("@")[0];
                }
                // The display name is preferred, and the shortened account is used when
                // StringUtils.isEmptyAddNull flags the name.
                cHolder.tvName.setText(StringUtils.isEmptyAddNull(uName) ? account : uName);
                BitmapUtils.displayImage2Circle(cHolder.ivHead, mb.getAvatar(), listener, options);
            }
            return view;
        }

        private final class ViewHolder {
            public ImageView ivHead;
            public TextView tvName;
        }
    }
}
