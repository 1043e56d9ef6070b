/*
 * Shows one finished order, fetched from Bmob by the objectid passed in the launching Intent, and
 * lets the user delete it. onCreate looks up the fields, starts the fetch, enables pull-to-refresh
 * and sets up the title bar. The fetch callback fills every field from the order's getters, and a
 * refresh simply runs the fetch again. Delete goes through a confirmation dialog, then removes the
 * record with the same Intent objectid and closes the screen on success.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.GetListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.OrderInformation;

public class FinsihedActivity extends Activity {
    private EditText et_name, et_id, et_choicecarnumber, et_discount, et_number;
    private EditText et_phonenumber, et_price, et_taketime, et_returntime;
    private TextView title;
    private Button delete;
    private EditText totaltime;
    private TextView totalprice, classifier, back;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seefinished);
        // initView must run before search, because the fetch callback writes into the views it
        // looks up.
        initView();
        search();
        refresh();
        title();
    }

    private void title() {
        title = (TextView) findViewById(R.id.title_name);
        back = (TextView) findViewById(R.id.bt_back);
        title.setText("订单详情");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void search() {
        // The id comes from the Intent extra "objectid", and getObject fetches that single record
        // by it.
        final String objectid = getIntent().getStringExtra("objectid");
        final BmobQuery<OrderInformation> query = new BmobQuery<OrderInformation>();
        query.addWhereEqualTo("objectid", objectid);
        query.getObject(this, objectid, new GetListener<OrderInformation>() {

            @Override
            public void onSuccess(OrderInformation order) {
                progressBar.setVisibility(View.GONE);
                // Each getter result is turned into text with toString, so every one of these
                // values must be non-null in the fetched order.
                et_name.setText(order.getCustomername().toString());
                et_id.setText(order.getID().toString());
                et_choicecarnumber.setText(order.getChoicecarnumber().toString());
                et_discount.setText(order.getDiscount().toString());
                et_number.setText(order.getNumber().toString());
                et_phonenumber.setText(order.getPhonenumber().toString());
                et_price.setText(order.getPrice().toString());
                et_taketime.setText(order.getTaketime().toString());
                // The classifier goes to a TextView whose layout id is spinner; here it is only
                // displayed.
                classifier.setText(order.getClassifier().toString());
                et_returntime.setText(order.getReturntime().toString());
                totaltime.setText(order.getTotaltime().toString());
                totalprice.setText(order.getTotalprice().toString());
            }

            // On an error the fields stay empty or keep their last values.
            @Override
            public void onFailure(int i, String s) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FinsihedActivity.this, "订单信息加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the positive button deletes. The negative button's handler is empty, so that button
     * just dismisses the dialog.
     */
    private void reconfirmdeleteway() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("确定删除订单吗？")
                .setIcon(R.drawable.exclamatory)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteorder();

                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        et_name = (EditText) findViewById(R.id.et_name);
        et_id = (EditText) findViewById(R.id.et_id);
        et_choicecarnumber = (EditText) findViewById(R.id.et_choicecarnumber);
        et_discount = (EditText) findViewById(R.id.et_discount);
        et_number = (EditText) findViewById(R.id.et_number);
        et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        et_price = (EditText) findViewById(R.id.et_price);
        et_taketime = (EditText) findViewById(R.id.et_taketime);
        classifier = (TextView) findViewById(R.id.spinner);
        et_returntime = (EditText) findViewById(R.id.et_returntime);
        totaltime = (EditText) findViewById(R.id.totaltime);
        totalprice = (TextView) findViewById(R.id.totalprice);
        delete = (Button) findViewById(R.id.btn_submit);
        // The button with id btn_submit serves as the delete button here and only opens the
        // confirmation.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reconfirmdeleteway();
            }
        });
    }

    private void refresh() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_fishedorder);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A zero delay posts the work to the main thread's queue; the spinner is hidden at
                // once rather than when the fetch finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        search();
                    }
                }, 0);
            }
        });
        swipeLayout.setColorSchemeResources(R.color.creen, R.color.yellow, R.color.blue, R.color.red);
    }

    /**
     * Reads the objectid extra again rather than keeping it in a field, so it deletes the same
     * record that search showed. A blank OrderInformation is used only as the handle for delete.
     */
    private void deleteorder() {

        final String objectid = getIntent().getStringExtra("objectid");
        OrderInformation order = new OrderInformation();
        order.delete(this, objectid, new DeleteListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(FinsihedActivity.this, "删除订单成功", Toast.LENGTH_SHORT).show();
                // The screen closes only after a successful delete; on failure it stays open with
                // the order still shown.
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(FinsihedActivity.this, "删除订单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
