/*
 * Fills a grid of school module tiles, each with a square icon and a name, from a list of
 * SchoolModuleBean. The icon size is worked out once from the parent's width and applied to every
 * tile. Ids "empty_id" and "notice_id" get a hidden placeholder and the notice entry. Other beans
 * with an icon name read a PNG cached under the account's icons directory on external storage;
 * when it can't be decoded, the tile shows the default icon and a background download is queued so
 * a later redraw can show the file.
 */
package com.eltelix.edu.parent.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.AppAction;
import com.eltelix.edu.parent.model.SchoolModuleBean;
import com.eltelix.edu.parent.task.BaseFileDownloadRunnable;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SchoolModuleAdapter extends BaseAdapter {

    private Context mContext;
    private List<SchoolModuleBean> mList;
    private LayoutInflater mInflater;
    /**
     * Icon side in pixels; zero until the first getView with a laid-out parent.
     */
    private int imageViewWidth;
    public SchoolModuleAdapter(List<SchoolModuleBean> moduleList,Context context){
        mList = moduleList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SchoolModuleBean bean = mList.get(i);
        if(imageViewWidth <=0){
            // Parent width less eight dp_20 margins, split four ways: a 1080 px width with dp_20
            // of 40 px gives (1080 - 320) / 4 = 190. While the parent still reports width 0 the
            // result is negative, so it is recomputed on the next call.
            imageViewWidth = (viewGroup.getWidth()-mContext.getResources().getDimensionPixelSize(R.dimen.dp_20)*8)/4;
        }
        // A new view is inflated on every call; the recycled view passed in is not used.
        View v =mInflater.inflate(R.layout.item_grid_app_navigation,null,false);
        ImageView actionIcon = (ImageView) v.findViewById(R.id.img_action_icon);
        TextView actionName = (TextView) v.findViewById(R.id.txt_action_name);
        final TextView actionMsgCount = (TextView) v.findViewById(R.id.txt_msg_count);

        //设置对应文字
        actionName.setText(bean.getCategoryName() != null?bean.getCategoryName():"");

        ViewGroup.LayoutParams params = actionIcon.getLayoutParams();
        // The cast needs the icon's parent in item_grid_app_navigation to be a RelativeLayout.
        RelativeLayout.LayoutParams imgLP = (RelativeLayout.LayoutParams) params;
        imgLP.width = imageViewWidth;
        imgLP.height = imageViewWidth;
        actionIcon.setLayoutParams(imgLP);
        //设置通知数
        actionMsgCount.setTag(bean.getId());

        if ("empty_id".equals(bean.getId())){
            //占位空item
            actionIcon.setVisibility(View.INVISIBLE);
            actionName.setVisibility(View.INVISIBLE);
            actionMsgCount.setVisibility(View.INVISIBLE);
        }else if("notice_id".equals(bean.getId())){

            //设置对应图标
            actionIcon.setImageResource(AppAction.NOTICE_PLATFORM.getIcon());
            //设置对应文字
            actionName.setText(AppAction.NOTICE_PLATFORM.getTitle());
        }else if(!TextUtils.isEmpty(bean.getCategoryIcon())){
            // Builds the external storage root plus tyky_eledu/<account>/icons/ and creates that
            // directory first.
            final StringBuffer sb = new StringBuffer();
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            sb.append(sdDir.getAbsoluteFile()+"/");
            sb.append("tyky_eledu/");
            sb.append(EleduApplication.getInstance().getUserBean().getAccount()+"/");
            sb.append("icons/");
            checkPhotoPath(sb.toString());

            String filePath = sb.toString() + bean.getCategoryIcon() + ".png";
            // Rejects icon names whose canonical path leaves the icons directory, such as "../x",
            // and shows the default icon instead.
            if (!isInsideDir(sb.toString(), filePath)) {
                actionIcon.setImageResource(AppAction.SCHOOL_VIEW.getIcon());
                return v;
            }
            BitmapFactory.Options option = new BitmapFactory.Options();
            // decodeFile gives null when the file is missing or can't be decoded, which leads to
            // the download below.
            Bitmap bm = BitmapFactory.decodeFile(filePath, option);
            if(bm!=null){
                actionIcon.setImageBitmap(bm);
            }else{
                actionIcon.setImageResource(AppAction.SCHOOL_VIEW.getIcon());

                String url = EduURLConstant.SCHOOL_MODULE_ICON+ bean.getCategoryIcon();

                // Downloads in the background to the same filePath that the next getView decodes;
                // this view keeps the default icon.
                ThreadPoolManager.getInstance().addAsyncTask(new BaseFileDownloadRunnable(filePath,url,"updateIcon"));

            }
        }else {
            //设置对应图标
            actionIcon.setImageResource(AppAction.SCHOOL_VIEW.getIcon());
        }
        return v;
    }

    /**
     * Compares canonical paths, which resolve "..", and appends the separator so a sibling
     * directory such as "icons2" doesn't match "icons"; any IOException counts as outside.
     */
    private boolean isInsideDir(String dirPath, String filePath){
        try {
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkPhotoPath(String filePath){
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs(); // 不存在则先创建不然下载不了
        }
    }

}
