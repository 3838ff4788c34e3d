/*
 * Shows open-class video lists in three swipeable tabs and keeps a local database cache of
 * textbook versions and sync books, which a filter popup draws on. On start, the cache is read.
 * Both tables are cleared and downloaded again when the cache is empty, has no creation date, or
 * is more than seven days old. The load flags set by the two downloads let the "more" button hold
 * back the popup while data is still arriving. Filter choices from the popup go back through
 * onUpdate to whichever tab fragment is visible, provided it implements OpenClassVideoFilter.
 */
package com.eltelix.edu.parent.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.http.EduApi;
import com.eltelix.edu.parent.main.fragment.BroadcastLiveFragment;
import com.eltelix.edu.parent.main.fragment.DibbleSeedingFragment;
import com.eltelix.edu.parent.main.fragment.SoonToBroadcasetFragment;
import com.eltelix.edu.parent.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.parent.main.ui.BlurFoldingActionBarToggle;
import com.eltelix.edu.parent.main.ui.FilterPopupWindow;
import com.eltelix.edu.parent.main.ui.FoldingDrawerLayout;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.model.BookVersionBean;
import com.eltelix.edu.parent.model.SyncBookBean;
import com.eltelix.edu.parent.util.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class OpenClassActivity extends BaseFragmentActivity
        implements View.OnClickListener, FilterPopupWindow.OnUpdateListener {

    /**
     * Used both as the log tag and as the Volley request tag, so onStop can cancel every request
     * that getConditions queued.
     */
    public static final String TAG = "OpenClassActivity";
    public RelativeLayout contentLayout;
    public FoldingDrawerLayout mDrawerLayout;
    public FragmentPagerItemAdapter adapter;
    public ViewPager mViewPager;
    public boolean isOpened = false;
    /**
     * Raw JSON objects from the latest getConditions response, in the same order as the strings
     * appended to the caller's list. An adapter index matches an index here only if the caller
     * passed an empty list.
     */
    public List<JSONObject> mCondition;
    public StringBuilder mArea = new StringBuilder();
    public String mAreaCode, mProvinceCode, mCityCode, mConditionTitle, phaseId, subjectId, mGradeId, mSchoolId, phase, subject, mGrade, mSchool;
    protected String mCurrentProviceCode;
    protected String mCurrentCityCode;
    protected String mCurrentDistrictCode = "";
    /**
     * getConditions dismisses this dialog in both of its callbacks without a null check, so a
     * caller must assign it before issuing that request.
     */
    public ProgressDialog progressDialog;
    private BlurFoldingActionBarToggle mDrawerToggle;
    private ImageView blurImage;
    private boolean mIsChanged;
    private ImageButton mBack;
    private ImageView mMore;
    private FilterPopupWindow mPopuoWindow;
    /**
     * Holds either the rows read from the database in initData or the fresh list that
     * initBookVersion fills. onClick uses its emptiness to decide whether data is missing.
     */
    private List<BookVersionBean> bookVersionBeens;
    private List<SyncBookBean> syncBookBeans;
    private DialogHelper dialogHelper;
    /**
     * True from the start of a download until its onNext finishes or its onError runs. onClick
     * reads these flags to show a wait message instead of the popup.
     */
    private boolean isLoadBookVersion = false;
    private boolean isLoadSyncBook = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openclass);

        // Views and the pager are set up before initData, which may start network downloads whose
        // callbacks show toasts on this activity.
        initView();
        initData();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending Volley requests tagged with TAG so their callbacks cannot dismiss the
        // dialog or toast after the activity stops. The Rx subscriptions started by
        // initBookVersion and initSyncBook are not touched here.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Decides from the cached book versions whether both tables need rebuilding. The cases are:
     * nothing cached, a cache more than seven days old, or a cache with no creation time. A fresh
     * cache is left as it is.
     */
    private void initData() {
        bookVersionBeens = CzingDBDAO.loadAllBookVersions();
        if (bookVersionBeens == null || bookVersionBeens.size() == 0){
            Log.e(TAG, "bookVersionBeens---->"+bookVersionBeens);
            // With no book versions cached, only the sync book table can hold stale rows, so that
            // is the only one cleared before both downloads start.
            initBookVersion();
            clearSyncBook();
            initSyncBook();
        }else {
            // Only the first row's createTime is checked. initBookVersion writes the same date to
            // every row it inserts in one pass.
            String createTime = bookVersionBeens.get(0).getCreateTime();
            if (createTime != null) {//是否大于一周更新
                try {
                    Date curDate = new Date(); //当前日期
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Formatting and then parsing with a date-only pattern moves today to
                    // midnight, so the subtraction below counts whole days, matching the stored
                    // yyyy-MM-dd value.
                    curDate = sdf.parse(sdf.format(curDate)); //去掉时分秒
                    Date beginDate = sdf.parse(createTime);

                    // Example: a row stored 8 days ago gives 8 × 86,400,000 ms / 86,400,000 = 8,
                    // which is more than 7, so the cache is refreshed. A row stored 7 days ago
                    // gives 7 and is kept.
                    long between = (curDate.getTime() - beginDate.getTime()) / (1000 * 3600 * 24);
                    if (between > 7) {//大于一周
                        // Clearing comes before the downloads so their inserts do not add to the
                        // old rows.
                        clearBookVersion();
                        clearSyncBook();
                        initBookVersion();
                        initSyncBook();
                    }
                } catch (ParseException e) {
                    // If the stored date cannot be parsed, nothing is refreshed and the existing
                    // cache stays in use.
                    e.printStackTrace();
                }
            } else {//创建时间为空
                // A row without a timestamp cannot be aged, so both tables are rebuilt just as for
                // an empty cache.
                clearBookVersion();
                clearSyncBook();
                initBookVersion();
                initSyncBook();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        dialogHelper = new DialogHelper(this);
        mBack = (ImageButton) findViewById(R.id.back);
        mMore = (ImageView) findViewById(R.id.more);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);

        // Three pages in a fixed order: live, coming soon, and on demand. The index returned by
        // mViewPager.getCurrentItem in onUpdate refers to this order.
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(getString(R.string.openclass_live), BroadcastLiveFragment.class)
                        .add(getString(R.string.openclass_live_later), SoonToBroadcasetFragment.class)
                        .add(getString(R.string.openclass_dibble_seeding), DibbleSeedingFragment.class)
                        .create());

        mViewPager = (ViewPager) findViewById(R.id.openclass_viewpager);
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps the other two pages alive while any one is shown, so all three
        // fragments stay created during swiping.
        mViewPager.setOffscreenPageLimit(2);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.navigation_bar);
        viewPagerTab.setViewPager(mViewPager);
        // The listener's callbacks are all empty, so changing tabs has no side effect in this
        // activity.
        viewPagerTab.setOnPageChangeListener(new MyViewPagerListener());
    }

    /**
     * 把fragment替换到指定容器中，flag不为-1时作为参数传入
     */
    public void replaceFragment(int containerId, Fragment fragment,int flag){
        // -1 is the sentinel for "no arguments". Any other value is passed in a Bundle under the
        // key "flag". setArguments is only allowed before the fragment is attached, so the
        // fragment must be a fresh instance.
        if(-1 != flag){
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            fragment.setArguments(bundle);
        }
        FragmentManager fragmentManager  = getSupportFragmentManager();
        // replace removes whatever fragment is currently in the container. commit is asynchronous,
        // so the new fragment is not in place until the transaction runs.
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }
    @Override
    public void onUpdate(String phaseId,String gradeId,String termId,String subjectId,String versionId) {
        // Only the visible tab is filtered; the other tabs keep their current data. A page
        // fragment that does not implement OpenClassVideoFilter silently ignores the selection.
        int index = mViewPager.getCurrentItem();
        Fragment fragment = adapter.getPage(index);
        if(fragment instanceof OpenClassVideoFilter){
            OpenClassVideoFilter videoFilter = (OpenClassVideoFilter)fragment;
            videoFilter.filterData(phaseId, gradeId, termId, subjectId, versionId);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // The wait toast appears only while a download is still running and nothing has
                // arrived yet. An empty list with its flag cleared means the download has already
                // ended, so the else branch runs instead.
                if ((bookVersionBeens == null || bookVersionBeens.size() == 0) && isLoadBookVersion)
                    Toast.makeText(this, "正在加载资源信息，请稍等...", Toast.LENGTH_SHORT).show();
                else if ((syncBookBeans == null || syncBookBeans.size() == 0) && isLoadSyncBook)
                    Toast.makeText(this, "正在加载资源信息，请稍等...", Toast.LENGTH_SHORT).show();
                else {
                    // If book versions are still empty after loading ended, initData runs again.
                    // It rereads the database and restarts the downloads if the table is still
                    // empty. The popup is shown immediately anyway.
                    if (bookVersionBeens == null || bookVersionBeens.size() == 0)
                        initData();
                    // The popup is created once and reused. Registering this activity as its
                    // listener routes selections to onUpdate.
                    if (mPopuoWindow == null) {
                        mPopuoWindow = new FilterPopupWindow(this);
                        mPopuoWindow.setListener(this);
                    }
                    // Anchored below the header view, so the popup drops down from the top bar.
                    mPopuoWindow.showAsDropDown(findViewById(R.id.main_header));
                }
                break;

        }
    }

    /**
     * Fetches a list of condition objects from url, appends one display string per object to list,
     * and refreshes adapter. When flag is 0 the string comes from the "schoolName" field; any
     * other flag uses "name".
     */
    @SuppressWarnings("unchecked")
    public void getConditions(String url, final ArrayAdapter<String> adapter, final List<String> list,
                              final int flag) {
        // A new list is assigned before the request is sent, so earlier conditions are gone even
        // if this request fails.
        mCondition = new ArrayList<JSONObject>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---bbb", response.toString());
                        // The dialog is dismissed first, so it closes on any response, including
                        // ones that later fail to parse.
                        progressDialog.dismiss();
                        try {
                            if (null != response) {
                                String msg = response.getString("msg");
                                // A code other than 200 leaves list untouched, but the server's
                                // msg is still toasted below.
                                if (response.getInt("code") == 200) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    if (null != jsonArray) {
                                        mCondition.clear();
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                mCondition.add(jsonArray.getJSONObject(i));
                                                if (flag == 0)
                                                    list.add(jsonArray.getJSONObject(i).getString("schoolName"));
                                                else list.add(jsonArray.getJSONObject(i).getString("name"));
                                            }
                                            // The adapter is notified only when at least one row
                                            // was appended.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                // The server's message is shown for success and failure codes
                                // alike.
                                Toast.makeText(OpenClassActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(OpenClassActivity.this,
                                        getResources().getString(R.string.openclass_connection_fail), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (JSONException e) {
                            // A response missing "msg", "code" or "data" ends up here. Nothing is
                            // shown, although the dialog has already been dismissed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the method only logs and closes the dialog; no
                // message is shown to the user.
                Log.e("aaa", error.toString());
                progressDialog.dismiss();

            }
        });

        jsonObjectRequest.setTag(TAG);
        // Disabling the cache makes every call go to the network, so repeated requests do not
        // reuse an old response.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void clearSyncBook() {
        // The table name must match the one initSyncBook inserts into, or a refresh would leave
        // the old rows next to the new ones.
        CzingDBDAO.deleteAll("sync_book_svc");
    }

    private void clearBookVersion() {
        CzingDBDAO.deleteAll("book_version_svc");
    }

    /**
     * Downloads up to 100 sync books, keeps those with a non-empty name, and inserts each one into
     * sync_book_svc. The list is replaced with an empty one at the start, so onClick treats the
     * data as missing while isLoadSyncBook is true.
     */
    private void initSyncBook() {
        isLoadSyncBook = true;
        syncBookBeans = new ArrayList<>();
        EduApi.instance()
                .getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/syncbooksvc/mobile/books/search?offset=1&limit=100")
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared first so a failed download does not keep blocking
                        // the popup.
                        isLoadSyncBook = false;
                        // If a network is available, the failure is reported as a server problem;
                        // otherwise it is reported as a network problem.
                        if (NetworkHelper.isNetworkAvailable(OpenClassActivity.this)
                                && NetworkHelper
                                .checkNetState(OpenClassActivity.this)) {
                            Toast.makeText(OpenClassActivity.this, "连接服务器失败，更新册别信息失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OpenClassActivity.this, "网络异常，更新册别信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        int code = jsonObject.get("code").getAsInt();
                        if (code == 200) {
                            JsonArray responseArray = jsonObject.getAsJsonArray("data");
                            if (responseArray != null && responseArray.size() > 0) {
                                for (int i = 0; i < responseArray.size(); i++) {
                                    SyncBookBean syncBookBean = new SyncBookBean();
                                    // Numeric fields become strings by concatenation. For example,
                                    // a phase value of 2 is stored as "2".
                                    String phase = responseArray.get(i).getAsJsonObject().get("phase").getAsInt() + "";
                                    String grade = responseArray.get(i).getAsJsonObject().get("grade").getAsInt() + "";
                                    String term = responseArray.get(i).getAsJsonObject().get("term").getAsInt() + "";
                                    String subjectCode = responseArray.get(i).getAsJsonObject().get("subjectCode").getAsInt() + "";
                                    // A JSON null bookVersion is stored as an empty string instead
                                    // of null.
                                    String bookVersion = responseArray.get(i).getAsJsonObject().get("bookVersion").isJsonNull() ? ""
                                            : responseArray.get(i).getAsJsonObject().get("bookVersion").getAsString();
                                    String revisionNum = responseArray.get(i).getAsJsonObject().get("revisionNum").getAsInt() + "";
                                    String bookName = responseArray.get(i).getAsJsonObject().get("bookName").isJsonNull() ? ""
                                            : responseArray.get(i).getAsJsonObject().get("bookName").getAsString();
                                    syncBookBean.setPhase(phase);
                                    syncBookBean.setGrade(grade);
                                    syncBookBean.setTerm(term);
                                    syncBookBean.setSubjectCode(subjectCode);
                                    syncBookBean.setBookVersion(bookVersion);
                                    syncBookBean.setRevisionNum(revisionNum);
                                    syncBookBean.setSyncBookName(bookName);
                                    // Books with an empty name are dropped here, so they never
                                    // reach the list or the database.
                                    if (!TextUtils.isEmpty(bookName))
                                        syncBookBeans.add(syncBookBean);
                                }

                                // Inserts run after the parsing loop, one row per kept book, in
                                // the order received.
                                for (int i = 0; i < syncBookBeans.size(); i++) {
                                    String table = "sync_book_svc";
                                    ContentValues values = new ContentValues();
                                    values.put(DataBaseHelper.syncBookSvcCloums.phase,
                                            syncBookBeans.get(i).getPhase());
                                    values.put(DataBaseHelper.syncBookSvcCloums.grade,
                                            syncBookBeans.get(i).getGrade());
                                    values.put(DataBaseHelper.syncBookSvcCloums.term,
                                            syncBookBeans.get(i).getTerm());
                                    values.put(DataBaseHelper.syncBookSvcCloums.subjectCode,
                                            syncBookBeans.get(i).getSubjectCode());
                                    String bookVersion = syncBookBeans.get(i).getBookVersion();
                                    values.put(DataBaseHelper.syncBookSvcCloums.bookVersion,
                                            bookVersion);
                                    values.put(DataBaseHelper.syncBookSvcCloums.revisionNum,
                                            syncBookBeans.get(i).getRevisionNum());
                                    values.put(DataBaseHelper.syncBookSvcCloums.syncBookName,
                                            syncBookBeans.get(i).getSyncBookName());
                                    CzingDBDAO.insert(table, values);
                                }
                            }
                        }
                        // The flag is cleared whether or not the code was 200. A non-200 reply
                        // therefore stores nothing and shows no message.
                        isLoadSyncBook = false;
                    }
                });
    }

    /**
     * Same pattern as initSyncBook, for up to 200 book versions stored in book_version_svc. The
     * stored creation date is what initData later uses to age the cache.
     */
    private void initBookVersion() {
        isLoadBookVersion = true;
        bookVersionBeens = new ArrayList<>();
        EduApi.instance()
                .getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/bookversionsvc/bookversions?limit=200")
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadBookVersion = false;
                        if (NetworkHelper.isNetworkAvailable(OpenClassActivity.this)
                                && NetworkHelper
                                .checkNetState(OpenClassActivity.this)) {
                            Toast.makeText(OpenClassActivity.this, "连接服务器失败，更新版本信息失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OpenClassActivity.this, "网络异常，更新版本信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        int code = jsonObject.get("code").getAsInt();
                        // The date is computed once per response, so every row inserted from it
                        // gets the same createTime. The yyyy-MM-dd pattern matches what initData
                        // parses back.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String createDate = sdf.format(new Date());
                        if (code == 200) {
                            JsonArray responseArray = jsonObject.getAsJsonArray("data");
                            if (responseArray != null && responseArray.size() > 0) {
                                for (int i = 0; i < responseArray.size(); i++) {
                                    BookVersionBean bookVersionBean = new BookVersionBean();
                                    // A JSON null id, name or remark becomes an empty string
                                    // before it is stored.
                                    String id = responseArray.get(i).getAsJsonObject().get("id").isJsonNull() ? ""
                                            : responseArray.get(i).getAsJsonObject().get("id").getAsString();
                                    String name = responseArray.get(i).getAsJsonObject().get("name").isJsonNull() ? ""
                                            : responseArray.get(i).getAsJsonObject().get("name").getAsString();
                                    String remark = responseArray.get(i).getAsJsonObject().get("remark").isJsonNull() ? ""
                                            : responseArray.get(i).getAsJsonObject().get("remark").getAsString();
                                    bookVersionBean.setBookVersionId(id);
                                    bookVersionBean.setBookName(name);
                                    bookVersionBean.setBookRemark(remark);
                                    // Versions with an empty name are skipped, so they are never
                                    // cached.
                                    if (!TextUtils.isEmpty(name))
                                        bookVersionBeens.add(bookVersionBean);
                                }

                                for (int i = 0; i < bookVersionBeens.size(); i++) {
                                    String table = "book_version_svc";
                                    ContentValues values = new ContentValues();
                                    values.put(DataBaseHelper.bookVersionSvcCloums.bookVersionId,
                                            bookVersionBeens.get(i).getBookVersionId());
                                    values.put(DataBaseHelper.bookVersionSvcCloums.bookName,
                                            bookVersionBeens.get(i).getBookName());
                                    values.put(DataBaseHelper.bookVersionSvcCloums.bookRemark,
                                            bookVersionBeens.get(i).getBookRemark());
                                    // The download date, not any server value, is written as
                                    // createTime. This makes the seven-day check in initData
                                    // measure the time since the last refresh.
                                    values.put(DataBaseHelper.bookVersionSvcCloums.createTime,
                                            createDate);
                                    CzingDBDAO.insert(table, values);
                                }
                            }
                        }
                        // The flag is reset after the inserts, so onClick only stops treating the
                        // data as loading once the rows are in the database.
                        isLoadBookVersion = false;
                    }
                });
    }

    /**
     * Implements every page change callback as a no-op. It is registered on the tab strip but does
     * not react to tab changes.
     */
    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }


        @Override
        public void onPageSelected(final int position) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }

    }
}
