/*
 * Shows the current user's cars, newest first, and hosts the buttons that open the other screens.
 * onCreate only wires views and listeners, and the list is loaded in onResume, so it is queried
 * again each time the screen returns to the front, for instance after adding a car. The query
 * result is kept in carList, which the item-click handler reads to pass the tapped car's objectId
 * to CarInformationActivity.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.adapter.CarInformationAdapter;
import com.android.zhangrui.car.bean.CarInformation;

import java.util.List;

/**
 * 主界面：当前用户的车辆列表，以及通往其他界面的按钮。
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private ProgressBar progressBar;
    private List<CarInformation> carList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.title_name)).setText("我的车辆");
        findViewById(R.id.bt_back).setOnClickListener(this);
        // One listener serves all seven navigation buttons; onClick maps each id to its target
        // screen.
        int[] buttons = {R.id.btn_addcar, R.id.btn_order, R.id.btn_customer, R.id.btn_cashbook,
                R.id.btn_discount, R.id.btn_feedback, R.id.btn_myinformation};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (ListView) findViewById(R.id.lv_car);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, CarInformationActivity.class);
                // position indexes carList, the same list the current adapter was built from, so
                // the tapped row and the object stay in step.
                intent.putExtra("objectid", carList.get(position).getObjectId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no cached current user the screen closes before the query, which needs that user's
        // objectId.
        if (BmobUser.getCurrentUser(this) == null) {
            finish();
            return;
        }
        search();
    }

    /**
     * 查询当前用户的车辆，最新添加的在前
     */
    private void search() {
        BmobQuery<CarInformation> query = new BmobQuery<CarInformation>();
        // The leading minus sorts by createdAt descending; the userid filter keeps only cars saved
        // under this user's objectId.
        query.order("-createdAt");
        query.addWhereEqualTo("userid", BmobUser.getCurrentUser(this).getObjectId());
        query.findObjects(this, new FindListener<CarInformation>() {
            @Override
            public void onSuccess(List<CarInformation> list) {
                progressBar.setVisibility(View.GONE);
                carList = list;
                // Each successful load sets a fresh adapter, replacing the old rows rather than
                // merging with them.
                listView.setAdapter(new CarInformationAdapter(MainActivity.this, carList));
            }

            @Override
            public void onError(int i, String s) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back returns at once; every other listed button sets target and falls through to the
        // single startActivity call below.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                return;
            case R.id.btn_addcar:
                target = AddcarinformationActivity.class;
                break;
            case R.id.btn_order:
                target = OrderActivity.class;
                break;
            case R.id.btn_customer:
                target = CustomerActivity.class;
                break;
            case R.id.btn_cashbook:
                target = CashbookActivity.class;
                break;
            case R.id.btn_discount:
                target = DiscountActivity.class;
                break;
            case R.id.btn_feedback:
                target = FeedbackActivity.class;
                break;
            case R.id.btn_myinformation:
                target = MyInformationActivity.class;
                break;
        }
        startActivity(new Intent(this, target));
    }
}
