/*
 * Shows one open rental order, fetched by the object id in the launching Intent, and lets the user
 * settle it, cancel it, adjust the charge in a calculator screen or dial the customer. onCreate
 * first binds the views and stamps the current time, then loads the order. The order's take time
 * and that stamp give the rental duration and a price rounded up to whole days. Settling or
 * cancelling first finds the user's cars named in the car-number field and marks each with the
 * status "未出租". Settling then rewrites the order and saves payment and cashbook records;
 * cancelling deletes the order. Every backend call is asynchronous, so each result arrives in a
 * listener callback.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.bean.Cashbook;
import com.android.zhangrui.car.bean.OrderInformation;
import com.android.zhangrui.car.bean.PaymentSettlement;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UnfinishedActivity extends Activity implements View.OnClickListener{
    private EditText et_name;
    private EditText et_id;
    private EditText et_choicecarnumber;
    private EditText et_discount;
    private EditText et_number;
    private EditText et_phonenumber;
    private EditText et_price;
    private EditText et_taketime;
    /**
     * Bound to the view with id spinner, but only ever filled with the order's classifier text.
     */
    private TextView classifier;
    private EditText et_returntime;
    private TextView totaltime;
    /**
     * Holds the computed charge, which the calculator result may replace; its text is what
     * settlement writes to the order, payment and cashbook records.
     */
    private EditText totalprice;
    // 当前时间
    private String currentTime;
    private Button btn_call;
    private Button settlement;
    private Button closeorder;
    private TextView back;
    private TextView title;
    private Button calculatormoney;
    private TextView tv_mesg;
    private ProgressBar progressBar;

    private SwipeRefreshLayout swipeLayout;

    /**
     * initView must run before search, because search reads currentTime and the view fields that
     * initView sets; refresh only attaches the pull-to-refresh listener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeunfinished);
        initView();
        search();
        refresh();
    }

    /**
     * Fetches the order directly by the id from the "objectid" extra with getObject, then fills
     * the form in the callback; refresh runs it again to reload.
     */
    private void search() {
        String  objectid =getIntent().getStringExtra("objectid");
        BmobQuery<OrderInformation> query = new BmobQuery<OrderInformation>();
        query.addWhereEqualTo("objectid", objectid);
        query.getObject(this, objectid, new GetListener<OrderInformation>() {

            @Override
            public void onSuccess(OrderInformation order) {
                progressBar.setVisibility(View.GONE);
                et_name.setText(order.getCustomername().toString());
                et_id.setText(order.getID().toString());
                et_choicecarnumber.setText(order.getChoicecarnumber().toString());
                et_discount.setText(order.getDiscount().toString());
                et_number.setText(order.getNumber().toString());
                et_phonenumber.setText(order.getPhonenumber().toString());
                et_price.setText(order.getPrice().toString());
                et_taketime.setText(order.getTaketime().toString());
                classifier.setText(order.getClassifier().toString());
                // The return time shown is currentTime, set once in initView, so a pull-to-refresh
                // reload keeps the original stamp.
                et_returntime.setText(currentTime);
                tv_mesg.setText("(不含折扣优惠)");

                try {
                    // The pattern, trailing space included, matches the one that produced
                    // currentTime, so both strings parse. A take time stored in any other form
                    // throws, and the empty catch leaves duration and total as they were.
                    DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
                    Date d1 = df.parse(order.getTaketime().toString());
                    Date d2 = df.parse(currentTime);
                    long diff = d2.getTime() - d1.getTime();//差值单位为毫秒
                    // Splits the millisecond difference into whole days, hours and minutes and
                    // drops the seconds. For example, 99,000,000 ms gives 1 day (86,400,000), 3
                    // hours (10,800,000) and 30 minutes (1,800,000).
                    long days = diff / (1000 * 60 * 60 * 24);
                    long hours = (diff - days * (1000 * 60 * 60 * 24))
                            / (1000 * 60 * 60);
                    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                            * (1000 * 60 * 60))
                            / (1000 * 60);
                    totaltime.setText(""+days+"天" +hours+"小时"+minutes+"分" );

                    // The charge is per started day. For example, 1 day 3 h 30 min is about 1.146
                    // days, ceil makes it 2, and a price of 150 gives "300.00". An exact whole
                    // number of days is not rounded up, and zero elapsed time gives 0.
                    Double times =  days+hours/24.0+minutes/(24.0*60);
                    times = Math.ceil(times); //向上取整
                    Double num = (Double.parseDouble(order.getPrice().toString()))*times;
                    DecimalFormat dfprice = new DecimalFormat("#.00");
                    totalprice.setText(dfprice.format(num));
                } catch (Exception e) {
                }
            }

            // Without the order there is nothing to settle or cancel, so the screen closes.
            @Override
            public void onFailure(int code, String msg) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(UnfinishedActivity.this, "订单信息加载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Binds every view and sends clicks on the back label and the four buttons to onClick. It also
     * formats the current time with the same pattern later used to parse the order's take time.
     */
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
        totaltime = (TextView) findViewById(R.id.totaltime);
        totalprice = (EditText) findViewById(R.id.totalprice);
        tv_mesg = (TextView) findViewById(R.id.tv_mesg);
        title = (TextView) findViewById(R.id.title_name);
        back = (TextView) findViewById(R.id.bt_back);
        btn_call = (Button) findViewById(R.id.btn_call);
        settlement = (Button) findViewById(R.id.btn_submit);
        closeorder = (Button) findViewById(R.id.btn_cancel);
        calculatormoney = (Button) findViewById(R.id.calculatormoney);
        title.setText("订单详情");
        btn_call.setOnClickListener(this);
        back.setOnClickListener(this);
        closeorder.setOnClickListener(this);
        settlement.setOnClickListener(this);
        calculatormoney.setOnClickListener(this);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        currentTime = formatter.format(curDate);
    }

    private void refresh() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_unfishedorder);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with zero delay defers the work to a later pass of the main thread's
                // message loop. The spinner stops at once, and search then reloads the order
                // asynchronously.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the calculator launched from onClick, and result code 2 carries the
        // adjusted total under "totalpriceend". That total replaces the computed price and clears
        // the note saying the price excludes discounts.
        if (requestCode == 1 && resultCode == 2) {
            totalprice.setText(data.getStringExtra("totalpriceend"));
            tv_mesg.setText("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_submit:
                reconfirmsettlementway();
                break;
            case R.id.btn_cancel:
                reconfirmcloseorderway();
                break;
            case R.id.calculatormoney:
                // Passes the current total text so the calculator starts from it; the answer comes
                // back through onActivityResult.
                Intent intent = new Intent(UnfinishedActivity.this,CalculatorActivity.class);
                intent.putExtra("totalprice", totalprice.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_call:
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
                // placing the call.
                Intent intentcall = new Intent();
                intentcall.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("tel:" + et_phonenumber.getText());
                intentcall.setData(uri);
                startActivity(intentcall);
                break;
        }
    }

    /**
     * Settlement runs only after the user confirms; the negative button just closes the dialog.
     */
    private void reconfirmsettlementway(){
        new AlertDialog.Builder(UnfinishedActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("确定结算订单吗？")
                .setIcon(R.drawable.exclamatory)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        settlementway();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Cancelling runs only after confirmation; the negative button leaves the order untouched.
     */
    private void reconfirmcloseorderway(){
        new AlertDialog.Builder(UnfinishedActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("确定取消订单吗？")
                .setIcon(R.drawable.exclamatory)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeorderway();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    /**
     * Object ids of the matched cars. It is rebuilt from scratch on each settle or cancel query
     * and read by index in the update loop that follows.
     */
    ArrayList<String> objectidlist;

    /**
     * Cancels the order. It first matches the current user's cars whose number is one of the
     * space-separated entries in the car-number field, then resets each one and deletes the order.
     */
    private void closeorderway(){
        BmobQuery<CarInformation> query = new BmobQuery<CarInformation>();
        BmobUser user = BmobUser.getCurrentUser(this);
        // The field is split on single spaces, so each car number must be separated by exactly one
        // space to be matched.
        query.addWhereContainedIn("carnumber", Arrays.asList(et_choicecarnumber.getText().toString().split(" ")));
        query.addWhereEqualTo("userid", user.getObjectId());
        query.findObjects(this, new FindListener<CarInformation>() {
            @Override
            public void onSuccess(List<CarInformation> list) {
                objectidlist = new ArrayList<String>();
                for(int i = 0; i < list.size(); i++) {
                    objectidlist.add(list.get(i).getObjectId());
                }
                for(int i = 0; i < list.size(); i++) {
                    CarInformation car = new CarInformation();
                    car.setChoiceid("未出租");
                    // Each successful car update shows a success toast and finishes the activity,
                    // so the screen closes as soon as the first car update succeeds.
                    car.update(UnfinishedActivity.this, objectidlist.get(i), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(UnfinishedActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                            UnfinishedActivity.this.finish();
                        }
                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(UnfinishedActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                        }

                    });
                }
                // The order delete is issued right after the car updates without waiting for them,
                // and it runs even when no car matched. Only a failed delete is reported.
                String objectid =getIntent().getStringExtra("objectid");
                OrderInformation order = new OrderInformation();
                order.delete(UnfinishedActivity.this,objectid, new DeleteListener() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(UnfinishedActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(UnfinishedActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Settles the order. It frees the matched cars, then marks the order "已完成" and copies the
     * return time, duration and total shown on screen into it.
     */
    private void settlementway(){
        BmobQuery<CarInformation> query = new BmobQuery<CarInformation>();
        BmobUser user = BmobUser.getCurrentUser(this);
        query.addWhereContainedIn("carnumber", Arrays.asList(et_choicecarnumber.getText().toString().split(" ")));
        query.addWhereEqualTo("userid", user.getObjectId());
        query.findObjects(this, new FindListener<CarInformation>() {
            @Override
            public void onSuccess(List<CarInformation> list) {
                objectidlist = new ArrayList<String>();
                for(int i = 0; i < list.size(); i++) {
                    objectidlist.add(list.get(i).getObjectId());
                }
                // Car updates here report only failure; the success toast and closing of the
                // screen depend on the order update below.
                for(int i = 0; i < list.size(); i++) {
                    CarInformation car = new CarInformation();
                    car.setChoiceid("未出租");
                    car.update(UnfinishedActivity.this, objectidlist.get(i), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(UnfinishedActivity.this, "结算失败", Toast.LENGTH_SHORT).show();
                        }

                    });
                }

                String objectid =getIntent().getStringExtra("objectid");
                OrderInformation order = new OrderInformation();
                order.setSuccessid("已完成");
                order.setReturntime(et_returntime.getText().toString());
                order.setTotaltime(totaltime.getText().toString());
                order.setTotalprice(totalprice.getText().toString());
                // The payment and cashbook records are saved only after the order update succeeds.
                // Both read the totalprice text before finish closes the screen.
                order.update(UnfinishedActivity.this, objectid, new UpdateListener() {

                    @Override
                    public void onSuccess() {
                        Toast.makeText(UnfinishedActivity.this, "结算成功", Toast.LENGTH_SHORT).show();
                        PaymentSettlementWay();
                        cashbookWay();
                        UnfinishedActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(UnfinishedActivity.this, "结算失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(UnfinishedActivity.this, "结算失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds an income entry for the current user with the settled total as its amount. The save has
     * no listener, so its outcome is not checked.
     */
    private void cashbookWay(){
        Cashbook cashbook = new Cashbook();
        BmobUser user = BmobUser.getCurrentUser(this);
        cashbook.setUserid(user.getObjectId());
        cashbook.setCashbookmoney(totalprice.getText().toString());
        cashbook.setCashbookname("订单结算     ");
        cashbook.setPayorincome("收入");
        cashbook.save(UnfinishedActivity.this);
    }

    /**
     * Stores a payment record for the current user with the return time and total. Like the
     * cashbook entry, it is saved without a listener.
     */
    public void PaymentSettlementWay(){
        PaymentSettlement paymentSettlement = new PaymentSettlement();
        BmobUser user = BmobUser.getCurrentUser(this);
        paymentSettlement.setUserid(user.getObjectId());
        paymentSettlement.setReturntime(et_returntime.getText().toString());
        paymentSettlement.setTotalprice(totalprice.getText().toString());
        paymentSettlement.save(UnfinishedActivity.this);
    }


}
