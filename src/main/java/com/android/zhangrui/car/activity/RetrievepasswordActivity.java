/*
 * Resets a forgotten password by SMS code. The code button first queries for users whose mobile
 * number equals the entered phone and stores the outcome in searchId. A callback then either warns
 * that the number is not registered or requests a code and runs the 60-second resend countdown.
 * The send button checks the new password's length and repeat field locally, then asks the server
 * to reset the password with the typed code, closing the screen on success. The phone number is
 * read from the field with the id et_email.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean._User;

import java.util.List;

public class RetrievepasswordActivity extends Activity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_checkid;
    private EditText newpassword;
    private EditText andnewpassword;
    private Button btn_getcheckID;
    private Button btn_send;
    private TextView btn_back;
    private TextView title;
    /**
     * Set to 0 when the last lookup found no user with the phone and to 1 when it found at least
     * one. It is written only in search's success callback and read in the callback passed to
     * search.
     */
    private int searchId;
    private ProgressBar progressBar;
    /**
     * Holds the running resend countdown so that onDestroy can cancel it; it stays null until a
     * code is sent successfully.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrievepassword);
        et_phone = (EditText) findViewById(R.id.et_email);
        et_checkid = (EditText) findViewById(R.id.et_number);
        btn_getcheckID = (Button) findViewById(R.id.get_checkID);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_back = (TextView) findViewById(R.id.bt_back);
        title = (TextView) findViewById(R.id.title_name);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        newpassword = (EditText) findViewById(R.id.et_myinfnewpassword);
        andnewpassword = (EditText) findViewById(R.id.et_myinfandnewpassword);
        title.setText("重置密码");
        btn_getcheckID.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_send:
                // The new password must have at least 6 characters and equal the repeat field. For
                // example, "abcdef" with "abcdeg" shows the mismatch toast and sends nothing.
                if (newpassword.getText().toString().length() < 6) {
                    Toast.makeText(RetrievepasswordActivity.this, "新密码长度不能低于6位", Toast.LENGTH_SHORT).show();
                } else if (newpassword.getText().toString().length() >= 6) {
                    if (newpassword.getText().toString().equals(andnewpassword.getText().toString())) {
                        progressBar.setVisibility(View.VISIBLE);
                        String smsCode = et_checkid.getText().toString();
                        String newPassword = newpassword.getText().toString();
                        // Only the code and the new password go to the server; the phone field is
                        // not part of this call.
                        BmobUser.resetPasswordBySMSCode(this, smsCode, newPassword, new ResetPasswordByCodeListener() {
                            @Override
                            public void done(BmobException ex) {
                                if (ex == null) {
                                    // The progress bar is hidden in both branches. On success the
                                    // screen closes straight after the toast.
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(RetrievepasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                    Log.i("smile", "密码重置成功");
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(RetrievepasswordActivity.this, "密码重置失败", Toast.LENGTH_SHORT).show();
                                    Log.i("smile", "重置失败：code =" + ex.getErrorCode() + "," + "msg = " + ex.getLocalizedMessage());
                                }
                            }
                        });
                    } else {
                        Toast.makeText(RetrievepasswordActivity.this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.get_checkID:
                // The lookup answers later, so its answer decides in the callback.
                search(new Runnable() { @Override public void run() {
                // searchId has just been set by search, and search only ever sets 0 or 1, so
                // exactly one of these branches runs.
                if (searchId == 0) {
                    Toast.makeText(RetrievepasswordActivity.this, "该号码未被注册", Toast.LENGTH_SHORT).show();
                } else if (searchId == 1) {
                    String phone = et_phone.getText().toString();
                    // The phone is read again here, after the lookup, so it is the number the user
                    // sees when the lookup answers.
                    BmobSMS.requestSMSCode(RetrievepasswordActivity.this, phone, "单车管家", new RequestSMSCodeListener() {
                        @Override
                        public void done(Integer smsId, BmobException e) {
                            if (e == null) {
                                //用于倒计时
                                btn_getcheckID.setClickable(false);
                                btn_getcheckID.setBackgroundResource(R.drawable.btngrayline);
                                Toast.makeText(RetrievepasswordActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                // Counts down 60 000 ms in 1 000 ms steps. Each tick shows the
                                // whole seconds left by integer division, so 7 800 ms left shows
                                // 7.
                                countDownTimer = new CountDownTimer(60 * 1000, 1000) {   //第一个参数是倒计时的时间：（毫秒）、第二个参数是到了某个时间间隔：（毫秒）

                                    @Override
                                    public void onTick(long millisUntilFinished) {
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
                                Toast.makeText(RetrievepasswordActivity.this, "请检查手机号是否正确", Toast.LENGTH_SHORT).show();
                                Log.e("TAG", "errorCode = " + e.getErrorCode() + "," + "errorMsg = " + e.getLocalizedMessage());
                            }
                        }
                    });
                }
                }});
                break;
        }
    }

    /**
     * Asks the server for every user whose mobilePhoneNumber equals the typed phone. Any match,
     * even two users with the same number, sets searchId to 1. then runs only after a successful
     * query; on error, only the failure toast appears and no code is requested.
     */
    private void search(final Runnable then) {
        BmobQuery<_User> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("mobilePhoneNumber", et_phone.getText().toString());
        bmobQuery.findObjects(RetrievepasswordActivity.this, new FindListener<_User>() {
            @Override
            public void onSuccess(List<_User> list) {
                if (list.size() == 0) {
                    searchId = 0;
                } else {
                    searchId = 1;
                }
                then.run();
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(RetrievepasswordActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
            }
        });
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
