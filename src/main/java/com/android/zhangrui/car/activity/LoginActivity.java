/*
 * Login screen: it initialises the Bmob SDK with the app id, checks that name and password are
 * filled, and asks Bmob to log in with them. A progress bar is shown while the request runs and is
 * hidden in both callbacks. Success opens MainActivity and finishes this screen, while failure
 * only shows a toast and keeps the form. The register and forgotten-password links simply start
 * their own screens.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.SaveListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean._User;
import com.android.zhangrui.car.constants.Conf;

/**
 * 登录界面，应用的入口。
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText et_name;
    private EditText et_password;
    private Button btn_login;
    private TextView register;
    private TextView forget;
    private TextView back;
    private TextView title;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation runs before setContentView and before any click can start a login,
        // because every Bmob call on this screen needs the SDK set up first.
        Bmob.initialize(this, Conf.APP_ID);
        setContentView(R.layout.activity_login);
        et_name = (EditText) findViewById(R.id.et_name);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        register = (TextView) findViewById(R.id.tv_register);
        forget = (TextView) findViewById(R.id.tv_forget);
        back = (TextView) findViewById(R.id.bt_back);
        title = (TextView) findViewById(R.id.title_name);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        title.setText("登录");
        back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, RetrievepasswordActivity.class));
                break;
        }
    }

    private void login() {
        // Both fields must be non-empty; whitespace counts as content, so it is passed on and
        // judged by the server.
        if (et_name.getText().toString().length() <= 0 || et_password.getText().toString().length() <= 0) {
            Toast.makeText(this, "用户名或密码为空", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        _User user = new _User();
        user.setUsername(et_name.getText().toString());
        user.setPassword(et_password.getText().toString());
        // login runs asynchronously and reports through the SaveListener; both paths hide the
        // progress bar, or it would keep spinning after a failure.
        user.login(this, new SaveListener() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Calling finish after startActivity drops the login form from the back stack, so
                // pressing back in MainActivity does not come back here.
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
