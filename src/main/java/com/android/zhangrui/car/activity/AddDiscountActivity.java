/*
 * Collects one discount text from the form and saves it as a Discount row owned by the current
 * Bmob user, closing the screen once the save succeeds. onCreate wires the back and submit buttons
 * to onClick, which either finishes or calls save. save checks the field, builds the row and hands
 * it to Bmob, which answers asynchronously.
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
import com.android.zhangrui.car.bean.Discount;

/**
 * 添加折扣优惠，保存后返回 DiscountActivity。
 */
public class AddDiscountActivity extends Activity implements View.OnClickListener {
    private TextView title, back;
    private EditText discount;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddiscount);
        title = (TextView) findViewById(R.id.title_name);
        back = (TextView) findViewById(R.id.bt_back);
        discount = (EditText) findViewById(R.id.et_discount);
        submit = (Button) findViewById(R.id.btn_submit);
        title.setText("添加折扣优惠");
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_submit:
                save();
                break;
        }
    }

    /**
     * Only emptiness is checked, so any non-empty text, spaces included, is saved exactly as
     * typed, tagged with the current user's objectId.
     */
    private void save() {
        if (discount.getText().toString().length() <= 0) {
            Toast.makeText(this, "信息填写不全", Toast.LENGTH_SHORT).show();
            return;
        }
        Discount item = new Discount();
        item.setUserid(BmobUser.getCurrentUser(this).getObjectId());
        item.setDiscount(discount.getText().toString());
        // The callbacks run after the save completes; only onSuccess finishes the screen, so a
        // failed save leaves the typed text in place for another try.
        item.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(AddDiscountActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(AddDiscountActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
