/*
 * Hosts a course-material screen whose content fragment and title come from the launching intent's
 * "key", "lesson" and "course" extras, with a subject filter popup under the header. The popup's
 * radio buttons are built from a bundled JSON file chosen by the selected child's class phase. The
 * file is read on a worker thread and the buttons are added on the UI thread. Checking a button
 * stores its code in the public mAreaCode field and posts the string "filter" on the default
 * EventBus, so subscribers can reload with the new code.
 */
package com.eltelix.edu.parent.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.fragment.ElectronicBookFragment;
import com.eltelix.edu.parent.main.fragment.WeikeFragment;
import com.eltelix.edu.parent.main.ui.BlurFoldingActionBarToggle;
import com.eltelix.edu.parent.main.ui.RadioGroupEx;
import com.eltelix.edu.parent.main.util.AppJsonFileReader;
import com.eltelix.edu.parent.util.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmallClassActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Asset paths of the subject lists: primary for phase 2, junior for phase 3 and senior for
	 * phase 4.
	 */
	private static final String juniorUrl = "www_v2/js/junior_class_phase.json";
	private static final String primaryUrl = "www_v2/js/primary_class_phase.json";
	private static final String seniorUrl = "www_v2/js/senior_class_phase.json";

	private RelativeLayout header;

	private ImageButton mBack;
	private ImageView mFilterBtn;

	public boolean isOpened = false;
	public RelativeLayout contentLayout;
	private ImageView blurImage;
	private BlurFoldingActionBarToggle mDrawerToggle;

	/**
	 * Only mAreaCode starts as ""; the other six start null. Within this class only mAreaCode is
	 * written, by the filter popup.
	 */
	public String mArea, mSchool, mGrade, mConditionTitle, mProvinceCode, mCityCode, mAreaCode = "";
    private RadioGroupEx subjectRadio;
    private String phase;
    /**
     * Codes of the subject buttons now shown, in button order, rebuilt together with the buttons
     * on each load.
     */
    private List<String> subjectCode = new ArrayList<>();
	private DialogHelper dialogHelper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smallclass);
		dialogHelper = new DialogHelper(this);
		// Class phase of the selected child as a string. A missing value matches none of the
		// phases handled in showPopupWindowFilter, so the popup gets no buttons.
		phase = EleduApplication.getInstance().getSelectChildrenJsonObject().optString("class_phase");

		TextView titleTv = (TextView) findViewById(R.id.title);
		mFilterBtn = (ImageView)findViewById(R.id.filter_btn);
		header = (RelativeLayout) findViewById(R.id.main_header);
		mBack = (ImageButton) findViewById(R.id.back);

		mBack.setOnClickListener(this);
		mFilterBtn.setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		WeikeFragment wfragment;
		ElectronicBookFragment efragment;
		// Key 1 shows video. Key 2 shows courseware at position 1 (key 0: e-textbooks, position 0). Key 3 shows courseware at
		// position 2, titled by "course", with the filter hidden. Any other key, including a
		// missing extra (-1), adds no fragment.
		int key = getIntent().getIntExtra("key", -1);
		String lesson = getIntent().getStringExtra("lesson");
		String course = getIntent().getStringExtra("course");
		switch (key) {
		case 1:
			titleTv.setText("课堂视频");
			wfragment = new WeikeFragment();
			fragmentTransaction.replace(R.id.main_content, wfragment);
			fragmentTransaction.commit();
			break;
		case 0:
		case 2:
			titleTv.setText(key == 0 ? "电子课本" : "课件");
			efragment = new ElectronicBookFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", key == 0 ? 0 : 1);
			// lesson is passed on as is and may be null when the extra is missing.
			bundle.putString("lesson", lesson);
			efragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_content, efragment);
			fragmentTransaction.commit();
			break;
		case 3:
			// With the filter button hidden, the subject popup cannot be opened for this view.
			mFilterBtn.setVisibility(View.GONE);
			titleTv.setText(course);
			efragment = new ElectronicBookFragment();
			Bundle ebundle = new Bundle();
			ebundle.putInt("position", 2);
			ebundle.putString("lesson", lesson);
			efragment.setArguments(ebundle);
			fragmentTransaction.replace(R.id.main_content, efragment);
			fragmentTransaction.commit();
			break;


		}

	}

	/**
	 * A flag of -1 leaves the fragment's arguments alone; any other value gives it a new bundle
	 * holding only "flag".
	 */
	public void replaceFragment(int viewId, Fragment fragment, int flag) {
		if (flag != -1) {
			Bundle bundle = new Bundle();
			bundle.putInt("flag", flag);
			fragment.setArguments(bundle);
		}
		getSupportFragmentManager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.filter_btn:
			showPopupWindowFilter(header);
			break;
		default:
			break;
		}
	}

	private void showPopupWindowFilter(View view) {
		// Inflated afresh on every tap, so each opening rebuilds the buttons and reloads the JSON.
		View contentView = LayoutInflater.from(this).inflate(R.layout.openclass_filter_subject_popup,null);
        subjectRadio = (RadioGroupEx)contentView.findViewById(R.id.openclass_radio_subject);
        subjectRadio.setOrientation(LinearLayout.HORIZONTAL);
		
		RadioGroup.OnCheckedChangeListener popupRadioCheckListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//通过选中RadioButton的tag获得对应的编码
				switch (group.getId()) {
				case R.id.openclass_radio_subject:
					// The tag holds the subject code set in createSubjectRadio, so mAreaCode
					// becomes the code of the checked button.
					mAreaCode =(String) group.findViewById(checkedId).getTag();
					break;
				}
				// Posted on every check change, including the automatic check of the first button
				// when the list loads.
				EventBus.getDefault().post("filter");
			}
		};
		
		subjectRadio.setOnCheckedChangeListener(popupRadioCheckListener);

        // Phases other than "2", "3" and "4" load nothing, leaving the popup empty.
        if ("2".equals(phase)) {
           createSubjectRadio(2, subjectRadio);
        } else if ("3".equals(phase)) {
            createSubjectRadio(3, subjectRadio);
        } else if ("4".equals(phase)) {
            createSubjectRadio(4, subjectRadio);
        }
		WindowManager wm = (WindowManager)getSystemService(getApplicationContext().WINDOW_SERVICE);
		int popupWidth = (int)(wm.getDefaultDisplay().getWidth()*0.35);
		final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		    popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		    popupWindow.setTouchable(true);
		    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    Log.i("filter_popup", "onTouch : ");
		    // Returning false passes each touch on to the popup's normal handling; the interceptor
		    // only logs.
		    return false;
		    }
		});
		// A focusable PopupWindow needs a background drawable to close on outside touches or back
		// on older platform versions. A transparent one gives that behaviour without a visible
		// backdrop.
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		// 显示在正下方
		popupWindow.showAsDropDown(view);

	}
	/**
	 * Shows a progress dialog and reads and parses the phase's JSON asset off the UI thread. Back
	 * on the UI thread it replaces the group's buttons with one per entry, using "Name" as the
	 * label and "Code" as the tag, then dismisses the dialog.
	 */
	private void createSubjectRadio(final int phase, final RadioGroup radioGroup){
        dialogHelper.showProgressDialog("加载中...");

		new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = "";
                switch (phase) {
                    case 2:
                       jsonStr = AppJsonFileReader.getJson(SmallClassActivity.this,primaryUrl);
                        break;
                    case 3:
                        jsonStr = AppJsonFileReader.getJson(SmallClassActivity.this,juniorUrl);
                        break;
                    case 4:
                        jsonStr = AppJsonFileReader.getJson(SmallClassActivity.this,seniorUrl);
                        break;
                }
                final List<Map<String, String>> data = AppJsonFileReader.setListData(jsonStr);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Clearing first keeps buttons and codes from piling up when the list is
                        // loaded again.
                        radioGroup.removeAllViews();
                        subjectCode.clear();
                        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                        for (int i = 0; i < data.size(); i++) {
                            RadioButton tempButton = getBaseRadioButton();
                            tempButton.setText(data.get(i).get("Name"));
                            tempButton.setTag(data.get(i).get("Code"));
                            radioGroup.addView(tempButton, getbaseLayoutParams());
                            subjectCode.add(data.get(i).get("Code"));
                            // The group's listener is already attached and the button is already
                            // in the group, so checking it fires the listener: mAreaCode becomes
                            // the first code and "filter" is posted.
                            if(i==0){
                                tempButton.setChecked(true);
                            }
                        }
                        dialogHelper.dismissProgressDialog();
                    }
                });
            }
        }).start();

	}

    private RadioButton getBaseRadioButton() {
        RadioButton tempButton = new RadioButton(this);
        tempButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tempButton.setTextColor(getResources().getColorStateList(R.color.filter_phase_text_selecter));
        // A transparent button drawable hides the radio circle, so only the selector background
        // and the text colour show which subject is checked.
        tempButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        tempButton.setBackgroundResource(R.drawable.filter_phase_selecter);
        return tempButton;
    }

    private RadioGroup.LayoutParams getbaseLayoutParams() {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        layoutParams.setMargins(15, 15, 15, 15);
        return layoutParams;
    }
}
