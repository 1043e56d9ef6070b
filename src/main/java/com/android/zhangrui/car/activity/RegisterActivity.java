/*
 * Registers a new account in two stages tied to a phone number. The code button asks the server to
 * text a code to the entered phone and, if that succeeds, locks itself for a 60-second countdown.
 * The register button checks the name and password locally, then verifies the typed code against
 * the phone. Only when verification passes does it create a _User with the name, password and
 * phone, marked as verified, sign it up, and open the login screen on success. Another button
 * clears all four fields, and the title-bar back closes the screen.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean._User;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private Button btn_back;
    private Button btn_reg;
    private Button btn_getcheckID;
    private EditText et_name;
    private EditText et_password;
    private EditText et_phone;
    private EditText et_number;
    private TextView back;
    private TextView title;
    private ProgressBar progressBar;
    /**
     * Holds the running resend countdown so that onDestroy can cancel it; it stays null until a
     * code is sent successfully.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        et_name = (EditText) findViewById(R.id.et_name);
        et_password = (EditText) findViewById(R.id.et_password);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_back = (Button) findViewById(R.id.btn_back);
        back = (TextView) findViewById(R.id.bt_back);
        title = (TextView) findViewById(R.id.title_name);
        btn_getcheckID = (Button) findViewById(R.id.get_checkID);
        et_number = (EditText) findViewById(R.id.et_number);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        title.setText("请填写注册信息");
        back.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_getcheckID.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone and code are read when the button is clicked. The request and verification
        // calls use these copies, while signUp reads the fields again later.
        final String phone = et_phone.getText().toString();
        String smsCode = et_number.getText().toString();
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.get_checkID:
                // The phone is sent as typed, with no local format check. A number the server
                // rejects reaches the else branch, which shows a toast and logs the error code.
                BmobSMS.requestSMSCode(RegisterActivity.this, phone, "单车管家", new RequestSMSCodeListener() {
                    @Override
                    public void done(Integer smsId, BmobException e) {
                        if (e == null) {
                            //用于倒计时
                            btn_getcheckID.setClickable(false);
                            btn_getcheckID.setBackgroundResource(R.drawable.btngrayline);
                            Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            // Counts down 60 000 ms in 1 000 ms steps. Each tick shows the whole
                            // seconds left by integer division, so 42 300 ms left shows 42.
                            countDownTimer = new CountDownTimer(60 * 1000, 1000) {   //第一个参数是倒计时的时间：（毫秒）、第二个参数是到了某个时间间隔：（毫秒）

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // The background turns red on every tick and goes back to grey
                                    // in onFinish, where the label invites a resend.
                                    btn_getcheckID.setBackgroundResource(R.drawable.btnredline);
                                    btn_getcheckID.setText(millisUntilFinished / 1000 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    //倒计时结束
                                    btn_getcheckID.setClickable(true);
                                    btn_getcheckID.setBackgroundResource(R.drawable.btngrayline);
                                    btn_getcheckID.setText("重新发送");
                                }
                            };
                            countDownTimer.start();
                        } else {
                            Toast.makeText(RegisterActivity.this, "请检查手机号是否正确", Toast.LENGTH_SHORT).show();
                            Log.e("TAG", "errorCode = " + e.getErrorCode() + "," + "errorMsg = " + e.getLocalizedMessage());
                        }
                    }
                });
                break;
            case R.id.btn_reg:
                // Checks run in order: both fields empty, name empty, password empty, password
                // under 6 characters. For example, name "amy" with password "12345" stops at the
                // length toast. The != null tests on toString results always hold, so any
                // non-empty name with a password of 6 or more characters reaches verification.
                // Phone and code are not checked locally; the server's verification judges them.
                if (et_name.getText().toString().length() <= 0 && et_password.getText().toString().length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "用户名或密码为空", Toast.LENGTH_SHORT).show();
                } else if (et_name.getText().toString().length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (et_password.getText().toString().length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (et_name.getText().toString() != null && et_password.getText().toString().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码长度不能低于6位", Toast.LENGTH_SHORT).show();
                } else if (et_name.getText().toString() != null && et_password.getText().toString().length() >= 6) {
                    // The progress bar stays visible until verification fails or sign-up reports
                    // success or failure.
                    progressBar.setVisibility(View.VISIBLE);
                    // The user is created only inside this callback, after the code for this phone
                    // has been accepted. That acceptance is why the number is marked verified
                    // below.
                    BmobSMS.verifySmsCode(RegisterActivity.this, phone, smsCode, new VerifySMSCodeListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                _User bmobUser = new _User();
                                // Name, password and phone are read again from the fields when the
                                // callback runs, so edits made while verification is pending are
                                // what get saved.
                                bmobUser.setUsername(et_name.getText().toString());
                                bmobUser.setPassword(et_password.getText().toString());
                                bmobUser.setMobilePhoneNumber(et_phone.getText().toString());
                                bmobUser.setMobilePhoneNumberVerified(true);
                                bmobUser.signUp(RegisterActivity.this, new SaveListener() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(RegisterActivity.this, "注册成功,返回登录界面", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        progressBar.setVisibility(View.GONE);
                                        // The server's failure text is appended to the toast so
                                        // the user can see why sign-up was refused.
                                        Toast.makeText(RegisterActivity.this, "注册失败，请重新注册:" + s, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case R.id.btn_back:
                // This button only clears the form. Leaving the screen is done by the title-bar
                // back, bt_back.
                et_name.setText("");
                et_password.setText("");
                et_phone.setText("");
                et_number.setText("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown keeps updating this screen's button, so it ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
