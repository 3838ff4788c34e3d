package com.eltelix.edu.parent.main;

import android.app.Activity;

/**
 * 所有Activity的父类
 *
 */
public class BaseActivity extends Activity {

}
