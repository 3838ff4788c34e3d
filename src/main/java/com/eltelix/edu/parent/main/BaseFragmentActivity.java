/*
 * Base activity that keeps the logged-in user's data across process death. It copies the user bean
 * and three JSON values from the shared EleduApplication into the saved-instance Bundle, and
 * writes them back when the activity is recreated. Restoration runs in both onCreate and
 * onRestoreInstanceState, so subclasses find the application fields already set once
 * super.onCreate returns. It also pairs MobclickAgent resume and pause calls with the activity
 * lifecycle.
 */
package com.eltelix.edu.parent.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eltelix.edu.parent.model.UserBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有FragmentActivity的父类
 * 
 * 
 */
public class BaseFragmentActivity extends AppCompatActivity {
	EleduApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (EleduApplication)getApplication();
		application = EleduApplication.getInstance();
		// 虽然application中有，但是清除内存，application中数据还是回收了
		if (savedInstanceState != null) {
			application.setUserBean((UserBean) savedInstanceState
					.getSerializable("userBean"));
			// All three strings are parsed before any setter runs. One failed parse, including a
			// missing key that yields a null string, therefore leaves all three JSON fields
			// unchanged, while the user bean above is already restored.
			try {
				JSONArray myChildrenJsonObject = new JSONArray(
						savedInstanceState.getString("myChildrenJsonObject"));
				JSONObject userJsonObject = new JSONObject(
						savedInstanceState.getString("userJsonObject"));
				JSONObject selectChildrenJsonObject = new JSONObject(
						savedInstanceState
								.getString("selectChildrenJsonObject"));
				application.setMyChildrenJsonObject(myChildrenJsonObject);
				application.setUserJsonObject(userJsonObject);
				application.setSelectChildrenJsonObject(selectChildrenJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		if (Build.VERSION.SDK_INT > 18) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// JSON values are stored as strings. A null value is skipped, so its key is absent and the
		// restore path's parse for it fails.
		outState.putSerializable("userBean", application.getUserBean());
		JSONArray myChildrenJsonObject = application.getMyChildrenJsonObject();
		if (myChildrenJsonObject != null) {
			outState.putString("myChildrenJsonObject",
					myChildrenJsonObject.toString());
		}
		JSONObject userJsonObject = application.getUserJsonObject();
		if (userJsonObject != null) {
			outState.putString("userJsonObject", userJsonObject.toString());
		}
		JSONObject selectChildrenJsonObject = application
				.getSelectChildrenJsonObject();
		if (selectChildrenJsonObject != null)
			outState.putString("selectChildrenJsonObject",
					selectChildrenJsonObject.toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Repeats the onCreate restore from the same Bundle; it runs after onStart, so the
		// application fields are set again.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			application.setUserBean((UserBean) savedInstanceState
					.getSerializable("userBean"));
			try {
				JSONArray myChildrenJsonObject = new JSONArray(
						savedInstanceState.getString("myChildrenJsonObject"));
				JSONObject userJsonObject = new JSONObject(
						savedInstanceState.getString("userJsonObject"));
				JSONObject selectChildrenJsonObject = new JSONObject(
						savedInstanceState
								.getString("selectChildrenJsonObject"));
				application.setMyChildrenJsonObject(myChildrenJsonObject);
				application.setUserJsonObject(userJsonObject);
				application.setSelectChildrenJsonObject(selectChildrenJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
