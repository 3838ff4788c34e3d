/*
 * Shows the login form, fills it from the LOGIN_USER preferences and hands the credentials to
 * UserLoginTask. onCreate restores the account, password and flags and logs in at once if auto
 * login was saved. attemptLogin validates the fields, saves the preferences and disables the
 * button; onNewIntent enables it again. Register and forgotten password open DetailsWebActivity
 * with a tag.
 */
package com.eltelix.edu.parent.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.task.UserLoginTask;

/**
 * 登录页（启动页）：账号密码登录，记住密码，自动登录，注册与找回密码。
 * 登录本身由 UserLoginTask 完成，成功后它打开 MainActivity 并关闭本页；失败时它再次打开本页
 * （singleTop，回到 onNewIntent）。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEt;
    private EditText passwordEt;
    private CheckBox rememberCb;
    private CheckBox autoLoginCb;
    private Button loginBtn;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEt = (EditText) findViewById(R.id.login_account);
        passwordEt = (EditText) findViewById(R.id.login_password);
        rememberCb = (CheckBox) findViewById(R.id.login_remember);
        autoLoginCb = (CheckBox) findViewById(R.id.login_auto);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        // 自动登录需要记住密码
        autoLoginCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking auto login forces remember on; unchecking it leaves remember as it
                // is.
                if (isChecked) {
                    rememberCb.setChecked(true);
                }
            }
        });

        sp = getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
        String password = sp.getString("PASSWORD", "");
        accountEt.setText(sp.getString("USER_NAME", ""));
        passwordEt.setText(password);
        // The remember box shows whether a password was stored, so an empty stored password leaves
        // it unchecked.
        rememberCb.setChecked(!TextUtils.isEmpty(password));
        // The listener is already set, so restoring auto login as true also checks remember.
        autoLoginCb.setChecked(sp.getBoolean("AUTOLOGIN", false));
        // Runs after the fields are filled so attemptLogin reads the stored account and password;
        // if either is empty, validation shows an error instead of logging in.
        if (autoLoginCb.isChecked()) {
            attemptLogin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 登录失败，UserLoginTask 又打开了本页
        loginBtn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, DetailsWebActivity.class).putExtra("tag", "register"));
                break;
            case R.id.login_forget:
                startActivity(new Intent(this, DetailsWebActivity.class).putExtra("tag", "forget"));
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        accountEt.setError(null);
        passwordEt.setError(null);
        String user = accountEt.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so spaces are part of it.
        String pwd = passwordEt.getText().toString();
        if (TextUtils.isEmpty(user)) {
            accountEt.setError(getString(R.string.login_account_empty));
            accountEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            passwordEt.setError(getString(R.string.login_password_empty));
            passwordEt.requestFocus();
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USER_NAME", user);
        if (rememberCb.isChecked()) {
            editor.putString("PASSWORD", pwd);
        } else {
            editor.remove("PASSWORD");
        }
        // Auto login is stored only with a remembered password; e.g. auto checked but remember
        // unchecked stores false.
        editor.putBoolean("AUTOLOGIN", autoLoginCb.isChecked() && rememberCb.isChecked());
        // apply writes in the background, so the login starts without waiting for the disk.
        editor.apply();

        // Stops double submits; in this class only onNewIntent enables the button again.
        loginBtn.setEnabled(false);
        // Same arguments MainWebActivity uses for its auto-login relogin: a MainActivity intent
        // and 0.
        new UserLoginTask(user, pwd, this, new Intent(this, MainActivity.class), 0).execute();
    }
}
