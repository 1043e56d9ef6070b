/*
 * Shows the signed-in user's name and mobile number and lets them change their password. onCreate
 * binds the views, then search fetches the current user's record and fills the two text views. The
 * submit button runs modifyPassword, which checks the three password fields locally. Only when
 * they pass does reconfirmpasswordway open a confirm dialog, whose positive button calls
 * updatePassword. updatePassword sends the old and new passwords to the server and, on success,
 * logs out and opens the login screen.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean._User;

public class MyInformationActivity extends Activity {

    private TextView back;
    private TextView title;
    private TextView username;
    private TextView phonenumber;
    private EditText password;
    private EditText newpassword;
    private EditText andnewpassword;
    private Button submit;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinformation);
        // initView must run before search, because search's callbacks write into progressBar,
        // username and phonenumber, which initView looks up.
        initView();
        search();
    }

    private void initView() {
        back = (TextView) findViewById(R.id.bt_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        title = (TextView) findViewById(R.id.title_name);
        title.setText("我的信息");
        username = (TextView) findViewById(R.id.et_myinfname);
        phonenumber = (TextView) findViewById(R.id.et_myinfemail);
        password = (EditText) findViewById(R.id.et_myinfpassword);
        newpassword = (EditText) findViewById(R.id.et_myinfnewpassword);
        andnewpassword = (EditText) findViewById(R.id.et_myinfandnewpassword);
        submit = (Button) findViewById(R.id.btn_modifypassword);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    private void search() {
        // This screen expects a signed-in user, since the result of getCurrentUser is used
        // directly to get the object id that the query fetches.
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        BmobQuery<_User> bmobQuery = new BmobQuery<>();
        bmobQuery.getObject(this, bmobUser.getObjectId(), new GetListener<_User>() {
            @Override
            public void onSuccess(_User user) {
                // The progress bar is hidden on success and in both failure branches, so it never
                // stays up once the query answers.
                progressBar.setVisibility(View.GONE);
                username.setText(user.getUsername().toString());
                phonenumber.setText(user.getMobilePhoneNumber().toString());
            }

            @Override
            public void onFailure(int i, String message) {
                // Only this exact message text from the SDK gives the network hint. Any other
                // message, whatever the error code i, shows the generic query-failed toast.
                if (message.equals("The network is not normal.")) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MyInformationActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MyInformationActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks run in order: an empty current password, then a new password under 6 characters, then
     * a mismatch with the repeat field. For example, new "12345" stops at the length toast, and
     * new "123456" with repeat "123457" stops at the mismatch toast. The current password is not
     * compared with anything here; the server judges it in updatePassword.
     */
    private void modifyPassword() {
        if (password.getText().toString().length() <= 0) {
            Toast.makeText(this, "当前密码不正确", Toast.LENGTH_SHORT).show();
        } else if (newpassword.getText().toString().length() < 6) {
            Toast.makeText(this, "新密码长度不能低于6位", Toast.LENGTH_SHORT).show();
        } else if (newpassword.getText().toString().length() >= 6) {
            if (newpassword.getText().toString().equals(andnewpassword.getText().toString())) {
                reconfirmpasswordway();
            } else {
                Toast.makeText(this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reached only from the dialog's confirm button. The field values are read again at this
     * point, so what is sent is what the fields hold when the user confirms.
     */
    private void updatePassword() {
        progressBar.setVisibility(View.VISIBLE);
        BmobUser.updateCurrentUserPassword(this, password.getText().toString(), newpassword.getText().toString(), new UpdateListener() {
            @Override
            public void onSuccess() {
                // The session is logged out before LoginActivity opens, so the user must sign in
                // again with the new password. finish takes this screen off the back stack.
                BmobUser.logOut(MyInformationActivity.this);
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(MyInformationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                Toast.makeText(MyInformationActivity.this, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int i, String s) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyInformationActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds and shows a two-button dialog. The negative button's empty handler only lets the
     * dialog close, leaving the typed fields as they are.
     */
    private void reconfirmpasswordway() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("确定修改密码吗？")//设置对话框的标题
                .setIcon(R.drawable.exclamatory)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updatePassword();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

}
