/*
 * Sends a free-text feedback entry to Bmob, tagged with the signed-in user's id, name and phone
 * number, and closes the screen once the save succeeds. initView wires the back label to finish
 * and the submit button to onClick. A failed save shows a toast and keeps the screen and the typed
 * text, so the user can submit again.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.Feedback;

public class FeedbackActivity extends Activity implements View.OnClickListener {
    private TextView title, back;
    private EditText editText;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();


    }

    /**
     * Only the submit button reaches this handler, since back has its own listener. The text is
     * sent as typed, with no length or empty check.
     */
    @Override
    public void onClick(View view) {
        Feedback feedback = new Feedback();
        BmobUser user = BmobUser.getCurrentUser(this);
        feedback.setUserid(user.getObjectId());
        feedback.setUsername(user.getUsername());
        feedback.setPhone(user.getMobilePhoneNumber());
        feedback.setFeedback(editText.getText().toString());
        feedback.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                // finish runs only after the server confirms the save.
                FeedbackActivity.this.finish();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_name);
        editText = (EditText) findViewById(R.id.et_word);
        button = (Button) findViewById(R.id.btn_submit);
        back = (TextView) findViewById(R.id.bt_back);
        title.setText("意见反馈");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        button.setOnClickListener(this);

    }
}
