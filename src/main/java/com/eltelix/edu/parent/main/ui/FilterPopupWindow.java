/*
 * Shows a full-screen filter popup of radio groups for school phase, grade, subject, textbook
 * version and synchronized book, and reports each selection change through OnUpdateListener.
 * initView inflates the layout, attaches one shared OnCheckedChangeListener to all five groups,
 * and then fills them. Phase buttons are fixed, subjects come from a JSON file read on a
 * background thread, and versions and sync books come from CzingDBDAO. Choosing a phase reloads
 * subjects and sync books, while choosing a subject or version reloads only sync books. Each
 * create method resets its matching selection field to an empty string after rebuilding its group.
 */
package com.eltelix.edu.parent.main.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.main.util.AppJsonFileReader;
import com.eltelix.edu.parent.model.BookVersionBean;
import com.eltelix.edu.parent.model.SyncBookBean;
import com.eltelix.edu.parent.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Context given to either constructor must be an Activity, since initView and
 * createSubjectRadio cast it to Activity for DialogHelper and runOnUiThread.
 */
public class FilterPopupWindow extends PopupWindow {

    /**
     * Callback fired after a check change in any group. gradeId and termId come from the chosen
     * sync book's tag, not from the grade group.
     */
    public interface OnUpdateListener {
        /**
         * event onUpdate
         *
         * @param phaseId 学段ID
         * @param gradeId 年级
         * @param termId 学期
         * @param subjectId 学科
         * @param versionId 教材版本
         */
        void onUpdate(String phaseId, String gradeId, String termId, String subjectId, String versionId);
    }

    /**
     * The first three paths are passed to AppJsonFileReader.getJson to load the subject lists for
     * phase codes 2, 3 and 4.
     */
    private final static String primaryUrl = "www_v2/js/primary_class_phase.json";
    private final static String juniorUrl = "www_v2/js/junior_class_phase.json";
    private final static String seniorUrl = "www_v2/js/senior_class_phase.json";
    private final static String versionUrl = "www_v2/js/textbook_version_phase.json";


    private static final String TAG = FilterPopupWindow.class.getSimpleName();

    private Context mContext;


    /**
     * Tags for the 小学, 初中 and 高中 phase buttons. The phase branch of the listener parses the chosen
     * tag to pick which subject JSON to load.
     */
    private String[] phaseCode = {"2", "3", "4"};
    /**
     * Grade tags, used by createGradeRadio by position. Primary uses all six, while junior and
     * senior use the first three.
     */
    private String[] gradeCode = {"1", "2", "3", "5", "7", "9"};
    /**
     * Codes of the subject buttons currently shown, rebuilt on the UI thread each time
     * createSubjectRadio finishes.
     */
    private List <String> subjectCode = new ArrayList <String>();

    /**
     * Grade picked in the grade group. It is only logged; the grade sent to the listener is
     * gradeId.
     */
    private String mGradeId;

    /**
     * Current selections, stored as empty strings rather than null once their groups are built.
     */
    private String phaseId;
    private String gradeId;
    private String termId;
    private String subjectId;
    private String versionId;

    private OnUpdateListener mListener;
    private DialogHelper dialogHelper;


    public FilterPopupWindow(Context context) {
        super(context);
        mContext = context;
        
        initView();
    }

    public FilterPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        initView();
    }

    public void setListener(OnUpdateListener l) {
        mListener = l;
    }

    /**
     * Subjects start with the primary list (phase 2) even though the phase group defaults to 全部.
     * This matches the fallback the phase listener uses when the tag is empty.
     */
    private void initView() {
        dialogHelper = new DialogHelper((Activity) mContext);
        View conentView = LayoutInflater.from(mContext).inflate(R.layout.popu_resource_filter, null);
        final RadioGroupEx radio_phase = (RadioGroupEx) conentView.findViewById(R.id.radio_phase);
        final RadioGroupEx radio_grade = (RadioGroupEx) conentView.findViewById(R.id.radio_grade);
        final RadioGroupEx radio_subject = (RadioGroupEx) conentView.findViewById(R.id.radio_subject);
        final RadioGroupEx radio_sync_book = (RadioGroupEx) conentView.findViewById(R.id.radio_sync_book);
        final RadioGroupEx radio_version = (RadioGroupEx) conentView.findViewById(R.id.radio_version);
        radio_phase.setOrientation(LinearLayout.HORIZONTAL);
        radio_grade.setOrientation(LinearLayout.HORIZONTAL);
        radio_subject.setOrientation(LinearLayout.HORIZONTAL);
        radio_version.setOrientation(LinearLayout.HORIZONTAL);
        radio_sync_book.setOrientation(LinearLayout.HORIZONTAL);

        // One listener serves all five groups. It dispatches on group id, updates the matching
        // field, rebuilds dependent groups, and then notifies mListener with the full current
        // selection.
        OnCheckedChangeListener popupRadioCheckListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getId()) {
                    case R.id.radio_phase:
                        // The tag is the button's phase code, or empty for 全部. A null tag is also
                        // normalised to empty.
                        FilterPopupWindow.this.phaseId = (String) group.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(FilterPopupWindow.this.phaseId)) {
                            FilterPopupWindow.this.phaseId = "";
                        }
                        // For 全部 the tag is empty, so parseInt throws, the exception is caught,
                        // pid stays 2, and primary subjects load. Picking 初中 gives "3" and loads
                        // the junior list.
                        int pid = 0x02;
                        try {
                            pid = Integer.parseInt(FilterPopupWindow.this.phaseId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        createSubjectRadio(pid, radio_subject);
                        // createSubjectRadio has already cleared subjectId synchronously. Sync
                        // books are therefore queried with the new phase and an empty subject, and
                        // they are rebuilt again when a subject gets checked.
                        createSyncBookRadio(FilterPopupWindow.this.phaseId, FilterPopupWindow.this.subjectId, FilterPopupWindow.this.versionId, radio_sync_book); //同步教材
                        break;
                    // A grade choice only updates mGradeId and rebuilds nothing.
                    case R.id.radio_grade:
                        FilterPopupWindow.this.mGradeId = (String) group.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(FilterPopupWindow.this.mGradeId)) {
                            FilterPopupWindow.this.mGradeId = "";
                        }
                        break;
                    case R.id.radio_subject:
                        FilterPopupWindow.this.subjectId = (String) group.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(FilterPopupWindow.this.subjectId)) {
                            FilterPopupWindow.this.subjectId = "";
                        }
                        createSyncBookRadio(FilterPopupWindow.this.phaseId, FilterPopupWindow.this.subjectId, FilterPopupWindow.this.versionId, radio_sync_book); //同步教材
                        break;
                    case R.id.radio_version:
                        FilterPopupWindow.this.versionId = (String) group.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(FilterPopupWindow.this.versionId)) {
                            FilterPopupWindow.this.versionId = "";
                        }
                        createSyncBookRadio(FilterPopupWindow.this.phaseId, FilterPopupWindow.this.subjectId, FilterPopupWindow.this.versionId, radio_sync_book); //同步教材
                        break;

                    case R.id.radio_sync_book:
                        // createSyncBookRadio builds these tags as "grade,term", writing an empty
                        // part as the text "null". 全部 has an empty tag, which clears both fields.
                        String syncBook = (String) group.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(syncBook)) {
                            FilterPopupWindow.this.gradeId = "";
                            FilterPopupWindow.this.termId = "";
                        } else {
                            // For example, the tag "3,null" splits into ["3", "null"], giving
                            // gradeId "3" and termId "". Tags built by createSyncBookRadio always
                            // have two parts, so str[1] exists.
                            String[] str = syncBook.split(",");
                            if (TextUtils.isEmpty(str[0]) || "null".equals(str[0])) {
                                FilterPopupWindow.this.gradeId = "";
                            } else {
                                FilterPopupWindow.this.gradeId = str[0];
                            }

                            if (TextUtils.isEmpty(str[1]) || "null".equals(str[1])) {
                                FilterPopupWindow.this.termId = "";
                            } else {
                                FilterPopupWindow.this.termId = str[1];
                            }
                        }
                        Log.e("e---", "gradeId--->" + gradeId + ",termId--->" + termId);
                        break;

                }

                Log.d(TAG, ",phaseId:" + phaseId + ",mGradeId:" + mGradeId + ",subjectId:" + subjectId + ",versionId:" + versionId + ",gradeId:" + gradeId + ",termId:" + termId);
                // The listener is notified on every check change, including grade changes and
                // rebuilt defaults, so it may receive the same values repeatedly.
                if (mListener != null) {
                    mListener.onUpdate(phaseId, gradeId, termId, subjectId, versionId);
                }
            }
        };
        radio_phase.setOnCheckedChangeListener(popupRadioCheckListener);
        radio_grade.setOnCheckedChangeListener(popupRadioCheckListener);
        radio_subject.setOnCheckedChangeListener(popupRadioCheckListener);
        radio_version.setOnCheckedChangeListener(popupRadioCheckListener);
        radio_sync_book.setOnCheckedChangeListener(popupRadioCheckListener);
        createPhaseRadio(radio_phase);
        createSubjectRadio(2, radio_subject);
        createVersionRadio(radio_version); //教材版本
        createSyncBookRadio("", "", "", radio_sync_book); //同步教材

        // The popup is full-screen and focusable. The layout's outside_content area acts as the
        // backdrop that dismisses it.
        this.setContentView(conentView);
        this.setAnimationStyle(R.style.popwin_anim_style);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // The interceptor only logs, and returning false lets every touch reach the popup
        // normally.
        setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupTouch", "onTouch : ");

                return false;

            }
        });
        // On older platform versions, a PopupWindow without a background drawable does not dismiss
        // on outside touch or the back key. A transparent one keeps only the layout visible.
        this.setBackgroundDrawable(new ColorDrawable(this.mContext.getResources().getColor(R.color.transparent)));
        conentView.findViewById(R.id.outside_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterPopupWindow.this.dismiss();
            }
        });


    }

    /**
     * Adds 全部 with an empty tag, plus one button per phase code, and checks 全部 so that the initial
     * phase filter is empty.
     */
    private void createPhaseRadio(RadioGroup mPopupPhaseRadioGroup) {
        RadioButton tempButton = getBaseRadioButton();
        tempButton.setText("全部");
        tempButton.setTag("");
        mPopupPhaseRadioGroup.addView(tempButton, getbaseLayoutParams());

        RadioButton tempButton1 = getBaseRadioButton();
        tempButton1.setText("小学");
        tempButton1.setTag(phaseCode[0]);
        mPopupPhaseRadioGroup.addView(tempButton1, getbaseLayoutParams());

        RadioButton tempButton2 = getBaseRadioButton();
        tempButton2.setText("初中");
        tempButton2.setTag(phaseCode[1]);
        mPopupPhaseRadioGroup.addView(tempButton2, getbaseLayoutParams());
        
        RadioButton tempButton3 = getBaseRadioButton();
        tempButton3.setText("高中");
        tempButton3.setTag(phaseCode[2]);
        mPopupPhaseRadioGroup.addView(tempButton3, getbaseLayoutParams());

        tempButton.setChecked(true);
        phaseId = "";
        
    }

    /**
     * Phase 2 gives 全部 plus six grades, and phases 3 and 4 give 全部 plus three grades. Any other
     * value leaves the group empty. mGradeId is cleared in every case.
     */
    private void createGradeRadio(int phase, RadioGroup mPopupGradeRadioGroup) {
        mPopupGradeRadioGroup.removeAllViews();
        switch (phase) {
            case 2:
                RadioButton tempButton = getBaseRadioButton();
                tempButton.setText("全部");
                tempButton.setTag("");
                mPopupGradeRadioGroup.addView(tempButton, getbaseLayoutParams());

                RadioButton tempButton1 = getBaseRadioButton();
                tempButton1.setText("一年级");
                tempButton1.setTag(gradeCode[0]);
                mPopupGradeRadioGroup.addView(tempButton1, getbaseLayoutParams());

                RadioButton tempButton2 = getBaseRadioButton();
                tempButton2.setText("二年级");
                tempButton2.setTag(gradeCode[1]);
                mPopupGradeRadioGroup.addView(tempButton2, getbaseLayoutParams());

                RadioButton tempButton3 = getBaseRadioButton();
                tempButton3.setText("三年级");
                tempButton3.setTag(gradeCode[2]);
                mPopupGradeRadioGroup.addView(tempButton3, getbaseLayoutParams());

                RadioButton tempButton4 = getBaseRadioButton();
                tempButton4.setText("四年级");
                tempButton4.setTag(gradeCode[3]);
                mPopupGradeRadioGroup.addView(tempButton4, getbaseLayoutParams());

                RadioButton tempButton5 = getBaseRadioButton();
                tempButton5.setText("五年级");
                tempButton5.setTag(gradeCode[4]);
                mPopupGradeRadioGroup.addView(tempButton5, getbaseLayoutParams());

                RadioButton tempButton6 = getBaseRadioButton();
                tempButton6.setText("六年级");
                tempButton6.setTag(gradeCode[5]);
                mPopupGradeRadioGroup.addView(tempButton6, getbaseLayoutParams());
                tempButton.setChecked(true);
                break;
            case 3:
            case 4:
                RadioButton tempButton7 = getBaseRadioButton();
                tempButton7.setText("全部");
                tempButton7.setTag("");
                mPopupGradeRadioGroup.addView(tempButton7, getbaseLayoutParams());

                RadioButton tempButton8 = getBaseRadioButton();
                tempButton8.setText("一年级");
                tempButton8.setTag(gradeCode[0]);
                mPopupGradeRadioGroup.addView(tempButton8, getbaseLayoutParams());

                RadioButton tempButton9 = getBaseRadioButton();
                tempButton9.setText("二年级");
                tempButton9.setTag(gradeCode[1]);
                mPopupGradeRadioGroup.addView(tempButton9, getbaseLayoutParams());

                RadioButton tempButton10 = getBaseRadioButton();
                tempButton10.setText("三年级");
                tempButton10.setTag(gradeCode[2]);
                mPopupGradeRadioGroup.addView(tempButton10, getbaseLayoutParams());
                tempButton7.setChecked(true);
                break;
            default:
                break;
        }
        mGradeId = "";

    }

    /**
     * The JSON is read off the main thread, and the group is rebuilt on the UI thread because
     * views may only be touched there. The progress dialog shown here is dismissed at the end of
     * the UI-thread part.
     */
    private void createSubjectRadio(final int phase, final RadioGroup mPopupSubjectRadioGroup) {
        dialogHelper.showProgressDialog("加载中...");
        //  子线程不能刷新UI
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = "";
                // Phases other than 2, 3 or 4 read nothing and pass an empty string to
                // setListData.
                switch (phase) {
                    case 2:
                        jsonStr = AppJsonFileReader.getJson(mContext, primaryUrl);
                        break;
                    case 3:
                        jsonStr = AppJsonFileReader.getJson(mContext, juniorUrl);
                        break;
                    case 4:
                        jsonStr = AppJsonFileReader.getJson(mContext, seniorUrl);
                        break;
                    default:
                        break;
                }

                // Each map supplies "Name" for the button label and "Code" for its tag.
                final List <Map <String, String>> data = AppJsonFileReader.setListData(jsonStr);
                //将子线程的线程执行过程中需要刷新UI界面的操作，放到主线程去执行。
                ( (Activity) mContext ).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Old buttons and codes are dropped first, so repeated phase changes do
                        // not pile up entries.
                        mPopupSubjectRadioGroup.removeAllViews();
                        subjectCode.clear();
                        mPopupSubjectRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
                        for (int i = 0; i < data.size(); i++) {
                            RadioButton tempButton = getBaseRadioButton();
                            tempButton.setText(data.get(i).get("Name"));
                            tempButton.setTag(data.get(i).get("Code"));
                            mPopupSubjectRadioGroup.addView(tempButton, getbaseLayoutParams());
                            subjectCode.add(data.get(i).get("Code"));
                        }
                        // The first subject becomes the current choice. With no data nothing is
                        // checked, and subjectId stays empty.
                        if (data.size() > 0) {
                            ( (RadioButton) mPopupSubjectRadioGroup.getChildAt(0) ).setChecked(true);
                        }
                        dialogHelper.dismissProgressDialog();
                    }
                });
                
            }
        });
        thread.start();

        // This runs before the posted UI work. runOnUiThread, called from a background thread,
        // queues its Runnable on the main thread, which is still executing this method.
        subjectId = "";

    }

    /**
     * Loads all textbook versions from the database on the calling thread, so the progress dialog
     * opens and closes within this call. 全部, with an empty tag, is added and checked before the
     * versions, which are tagged with their version ids.
     */
    private void createVersionRadio(RadioGroup mPopupVersionRadioGroup) {
        dialogHelper.showProgressDialog("加载中...");
        mPopupVersionRadioGroup.removeAllViews();
        mPopupVersionRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        List<BookVersionBean> bookVersionBeens = CzingDBDAO.loadAllBookVersions();
        RadioButton tempButton0 = getBaseRadioButton();
        tempButton0.setText("全部");
        tempButton0.setTag("");
        mPopupVersionRadioGroup.addView(tempButton0, getbaseLayoutParams());
        ( (RadioButton) mPopupVersionRadioGroup.getChildAt(0) ).setChecked(true);
        if (bookVersionBeens != null && bookVersionBeens.size() > 0) {
            for (int i = 0; i < bookVersionBeens.size(); i++) {
                RadioButton tempButton = getBaseRadioButton();
                tempButton.setText(bookVersionBeens.get(i).getBookName());
                tempButton.setTag(bookVersionBeens.get(i).getBookVersionId());
                mPopupVersionRadioGroup.addView(tempButton, getbaseLayoutParams());
            }

        }

        dialogHelper.dismissProgressDialog();
        versionId = "";
    }

    /**
     * Queries sync books for the given phase, subject and version, drops entries with duplicate
     * names, and tags each button "grade,term". 全部, with an empty tag, is added and checked first.
     */
    private void createSyncBookRadio(String phaseId, String subjectId, String versionId, RadioGroup mPopupSyncBookRadioGroup) {
        Log.e("e---", "查询条件bookversion--->" + versionId);
        dialogHelper.showProgressDialog("加载中...");
        mPopupSyncBookRadioGroup.removeAllViews();
        mPopupSyncBookRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        List<SyncBookBean> syncBookBeans = CzingDBDAO.querySyncBookByPhaseSubAndVersion(phaseId, subjectId, versionId);
        RadioButton tempButton0 = getBaseRadioButton();
        tempButton0.setText("全部");
        tempButton0.setTag("");
        mPopupSyncBookRadioGroup.addView(tempButton0, getbaseLayoutParams());
        ( (RadioButton) mPopupSyncBookRadioGroup.getChildAt(0) ).setChecked(true);
        if (syncBookBeans != null && syncBookBeans.size() > 0) {
            // Duplicate removal keeps the first entry of each name. j walks backwards from the
            // end, so removing index j only shifts entries already compared. For example, names
            // [A, B, A]: at i=0, j=2 matches and is removed, leaving [A, B].
            for (int i = 0; i < syncBookBeans.size() - 1; i++) {
                for (int j = syncBookBeans.size() - 1; j > i; j--) {
                    if (syncBookBeans.get(i).getSyncBookName().equals(syncBookBeans.get(j).getSyncBookName())) {
                        syncBookBeans.remove(j);
                    }
                }
            }
            for (int j = 0; j < syncBookBeans.size(); j++) {
                Log.e("e---", "待查询库中bookversion--->" + syncBookBeans.get(j).getBookVersion());
               
                RadioButton tempButton = getBaseRadioButton();
                tempButton.setText(syncBookBeans.get(j).getSyncBookName());
                String grade = syncBookBeans.get(j).getGrade();
                String term = syncBookBeans.get(j).getTerm();
                // An empty grade or term becomes null, which string concatenation writes as
                // "null". The sync book listener turns "null" back into an empty id. For example,
                // grade "2" and term "" give the tag "2,null".
                if (TextUtils.isEmpty(grade)) {
                    grade = null;
                }
                if (TextUtils.isEmpty(term)) {
                    term = null;
                }
                tempButton.setTag(grade + "," + term);
                mPopupSyncBookRadioGroup.addView(tempButton, getbaseLayoutParams());
            }
        }

        dialogHelper.dismissProgressDialog();
        // Cleared because 全部 is the checked button after every rebuild.
        gradeId = "";
        termId = "";
    }

    /**
     * Styles every filter button alike: 12sp text with a color state list, a transparent button
     * drawable so no radio circle shows, and a selector background that marks the checked state.
     */
    private RadioButton getBaseRadioButton() {
        RadioButton tempButton = new RadioButton(mContext);
        tempButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tempButton.setTextColor(this.mContext.getResources().getColorStateList(R.color.filter_phase_text_selecter));
        tempButton.setButtonDrawable(this.mContext.getResources().getDrawable(android.R.color.transparent));
        tempButton.setBackgroundResource(R.drawable.filter_phase_selecter);
        return tempButton;
    }

    /**
     * setMargins takes raw pixels, so each side gets 10 px regardless of screen density.
     */
    private RadioGroup.LayoutParams getbaseLayoutParams() {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        return layoutParams;
    }

}
