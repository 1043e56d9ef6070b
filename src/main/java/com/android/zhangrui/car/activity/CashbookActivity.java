/*
 * Shows the signed-in user's income and spending records for one month, lets the user add and
 * delete records, and keeps two month totals on screen. onCreate builds the views, then search()
 * loads all of the user's records from Bmob, newest update first. It keeps the records whose
 * update time contains the chosen year-month text, fills the list, and sums that month's income
 * and spending into the two tappable totals. Tapping a total runs searchpay or searchincome, which
 * ask the server for one kind only, apply the same month filter and leave the totals unchanged.
 * Saving, deleting, pull-to-refresh and changing the month all end by calling search() again, and
 * stringdate is the month filter shared by all three queries.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.adapter.CashbookAdapter;
import com.android.zhangrui.car.bean.Cashbook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 记账本
 */

public class CashbookActivity extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
    private TextView back;
    private TextView title;
    private TextView income;
    private TextView pay;
    private ListView listpay;            /** 消费信息列表 */
    private EditText cashbookname;       /** 名称 */
    private EditText cashbookmoney;      /** 记账金额 */
    /**
     * Set from the type spinner's chosen option and written unchanged into each saved record's
     * payorincome field, so once the spinner reports a selection it holds one of
     * payOrIncomeOptions.
     */
    private String stringpay;                  /** 收入或支出 */
    /**
     * Year-month text such as year + "-07", matched as a substring of each record's updatedAt
     * text. It starts as the current month and is changed by the date spinner.
     */
    private String stringdate;                 /** 搜索时间 */
    private Spinner payorincome;         /** 进账出账下拉框 */
    private ImageView addcashbook;       /** 添加 */
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Replaced by a fresh list at the start of every query and again in its success callback, and
     * each adapter is built on whichever list is current at that moment.
     */
    List<Cashbook> itemBeanList;            /** 记账信息的集合 */
    /**
     * Running totals filled inside search()'s success loop and set back to 0 right after they are
     * shown, so the next search starts from zero. As a result, the empty-reply branch always shows
     * 0.0.
     */
    private Float monthIncomemoney = 0f;              /** 根据月度查询的收入 */
    private Float monthPaymoney = 0f;                 /** 根据月度查询的支出 */
    private Spinner date;                                        /** 日期下拉框 */
    /**
     * Spinner positions map to these strings by index. The same strings are compared in search()
     * and sent as server filters by searchpay and searchincome, so changing a text here stops it
     * matching records already stored with the old text.
     */
    private static final String[] payOrIncomeOptions = {"支出","收入"};                     /** 支出或是收入 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashbook);
        // initView must run before search(), because search() and its callbacks use listpay,
        // progressBar and the two total views that initView looks up.
        initView();
        refresh();
        search();
    }
    /**
     * 初始化View
     */
    private void initView(){
        income = (TextView) findViewById(R.id.income);
        pay = (TextView) findViewById(R.id.pay);
        income.setOnClickListener(this);
        pay.setOnClickListener(this);
        cashbookname = (EditText) findViewById(R.id.ed_cashbookname);
        cashbookmoney = (EditText) findViewById(R.id.ed_cashbookmoney);
        addcashbook = (ImageView) findViewById(R.id.im_addcashbook);
        addcashbook.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_name);
        title.setText("记账本");
        back = (TextView) findViewById(R.id.bt_back);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        payorincome = (Spinner) findViewById(R.id.payorincome);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, payOrIncomeOptions);
        payorincome.setAdapter(adapter);
        payorincome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                stringpay = payOrIncomeOptions[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Builds the six newest months as year-MM text for the date spinner, with the current
        // month first.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR); //使用get()可以得到calendar的年、月
        int month = calendar.get(Calendar.MONTH);
        final String[] dateOptions = new String[6];
        /** 日期下拉框选项 */
        for (int i = 0; i < 6; i++) {
            // Calendar.MONTH counts from 0, so month indexes 0 to 8 become 1 to 9 with a leading
            // zero. For example, index 2 gives year + "-03" and index 10 gives year + "-11".
            String time = (month >= 0 && month <= 8 )? year+"-0"+(month+1):year+"-"+(month+1);
            dateOptions[i] = time;
            // Steps back one month and wraps from January to December of the previous year.
            // Starting at month index 1, the entries are -02, -01, then -12, -11, -10 and -09 of
            // year - 1.
            if (--month < 0) { month = 11; year--; }
        }
        // The first option is the current month, so the first search() from onCreate already
        // filters on it.
        stringdate = dateOptions[0];

        date = (Spinner) findViewById(R.id.date_spinner);
        ArrayAdapter<String> adapterdate = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, dateOptions);
        date.setAdapter(adapterdate);
        date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                stringdate = dateOptions[i];
                // Clearing the adapter and showing the progress bar before search() keeps the old
                // month's rows off screen until the new reply arrives. search() then rebuilds the
                // totals for the new month.
                listpay.setAdapter(null);
                progressBar.setVisibility(View.VISIBLE);
                search();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listpay = (ListView) findViewById(R.id.list_pay);
        back.setOnClickListener(this);
    }

    /**
     * 查询全部月度账本
     */
    private void search(){
        // The query is limited to the current user's objectId and sorted by update time, newest
        // first. The month is filtered on the client, not by the server.
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        itemBeanList = new ArrayList<>();
        BmobQuery<Cashbook> cashbookBmobQuery = new BmobQuery<>();
        cashbookBmobQuery.order("-updatedAt");
        cashbookBmobQuery.addWhereEqualTo("userid",bmobUser.getObjectId());
        cashbookBmobQuery.findObjects(this, new FindListener<Cashbook>() {
            @Override
            public void onSuccess(List<Cashbook> list) {
                progressBar.setVisibility(View.GONE);
                int k = 0;
                // An empty reply sets an empty list, the no-records background and the totals,
                // which are 0 here because every non-empty pass resets them after showing them.
                if (list.size() == 0){
                    itemBeanList = list;
                    listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                    listpay.setBackgroundResource(R.drawable.nocashbook);
                    income.setText(String.valueOf(monthIncomemoney));
                    pay.setText(String.valueOf(monthPaymoney));
                }else {
                    // Only the records of the chosen month are listed.
                    itemBeanList = new ArrayList<>();
                    for (int i =0; i<list.size();i++){
                        /** 根据年月查询对应的账本 */
                        if (list.get(i).getUpdatedAt().contains(stringdate)) {
                           // k counts the records matched so far. The adapter is rebuilt on each
                           // match, so after the loop it shows every matched record.
                           k++;
                            itemBeanList.add(list.get(i));
                            listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                            listpay.setBackgroundResource(R.drawable.blank);
                            /** 计算整月的收入和支出 */
                            if (list.get(i).getPayorincome().equals("支出")){
                                monthPaymoney +=Float.valueOf(list.get(i).getCashbookmoney());
                            }else if (list.get(i).getPayorincome().equals("收入")){
                                monthIncomemoney +=Float.valueOf(list.get(i).getCashbookmoney());
                            }
                        }else if (k == 0){
                            listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                            listpay.setBackgroundResource(R.drawable.nocashbook);
                        }
                    }
                    income.setText(String.valueOf(monthIncomemoney));
                    pay.setText(String.valueOf(monthPaymoney));
                    // Reset after display so this pass's sums are not added onto the next search.
                    monthIncomemoney = 0f;
                    monthPaymoney = 0f;
                }
            }

            @Override
            public void onError(int i, String s) {
                /** 判断当前网络连接状态 */
                if (s.equals("The network is not normal.")){
                    progressBar.setVisibility(View.GONE);
                    listpay.setAdapter(null);
                    listpay.setBackgroundResource(R.drawable.network);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        // Long-press deletion reads the row from the list's adapter, which may still show the
        // rows from before this search.
        listpay.setOnItemLongClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The back button, the add icon and both total views share this handler, and tapping a
        // total lists only spending or only income.
        switch (view.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.im_addcashbook:
                saveCashbook();
                break;
            case R.id.income:
                searchincome();
                break;
            case R.id.pay:
                searchpay();
                break;
        }
    }

    /**
     * 查询支出
     */
    private void searchpay() {
        // Unlike search(), this filters by type on the server and by month on the client, and it
        // does not change the month totals.
        listpay.setBackgroundResource(R.drawable.blank);
        progressBar.setVisibility(View.VISIBLE);
        listpay.setAdapter(null);
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        itemBeanList = new ArrayList<>();
        BmobQuery<Cashbook> cashbooklistBmobQuery = new BmobQuery<>();
        cashbooklistBmobQuery.order("-updatedAt");
        cashbooklistBmobQuery.addWhereEqualTo("userid",bmobUser.getObjectId());
        cashbooklistBmobQuery.addWhereEqualTo("payorincome","支出");
        cashbooklistBmobQuery.findObjects(this, new FindListener<Cashbook>() {
            @Override
            public void onSuccess(List<Cashbook> list) {
                 progressBar.setVisibility(View.GONE);
                if (list.size() == 0){
                    itemBeanList = list;
                    listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                    listpay.setBackgroundResource(R.drawable.nopay);
                    Log.d("查询支出",String.valueOf(0));
                }else {
                    itemBeanList = new ArrayList<>();
                    for (int i =0; i<list.size();i++){
                        /** 根据年月查询对应的账本 */
                        if (list.get(i).getUpdatedAt().contains(stringdate)) {
                            itemBeanList.add(list.get(i));
                            listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                            listpay.setBackgroundResource(R.drawable.blank);
                            Log.d("查询支出","不为0");
                        }else if (itemBeanList.isEmpty()){
                            listpay.setBackgroundResource(R.drawable.nopay);
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                /** 判断当前网络连接状态 */
                if (s.equals("The network is not normal.")){
                    progressBar.setVisibility(View.GONE);
                    listpay.setAdapter(null);
                    listpay.setBackgroundResource(R.drawable.network);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 查询收入
     */
    private void searchincome() {
        // Same flow as searchpay, with 收入 as the server filter and the no-income background.
        listpay.setBackgroundResource(R.drawable.blank);
        progressBar.setVisibility(View.VISIBLE);
        listpay.setAdapter(null);
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        itemBeanList = new ArrayList<>();
        BmobQuery<Cashbook> cashbooklistBmobQuery = new BmobQuery<>();
        cashbooklistBmobQuery.order("-updatedAt");
        cashbooklistBmobQuery.addWhereEqualTo("userid",bmobUser.getObjectId());
        cashbooklistBmobQuery.addWhereEqualTo("payorincome","收入");
        cashbooklistBmobQuery.findObjects(this, new FindListener<Cashbook>() {
            @Override
            public void onSuccess(List<Cashbook> list) {
                progressBar.setVisibility(View.GONE);
                if (list.size() == 0){
                    itemBeanList = list;
                    listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                    listpay.setBackgroundResource(R.drawable.noincome);
                    Log.d("查询收入",String.valueOf(0));
                }else {
                    itemBeanList = new ArrayList<>();
                    for (int i =0; i<list.size();i++){
                        /** 根据年月查询对应的账本 */
                        if (list.get(i).getUpdatedAt().contains(stringdate)) {
                            itemBeanList.add(list.get(i));
                            listpay.setAdapter(new CashbookAdapter(CashbookActivity.this,itemBeanList));
                            listpay.setBackgroundResource(R.drawable.blank);
                            Log.d("查询收入","不为0");
                        }else if (itemBeanList.isEmpty()){
                            listpay.setBackgroundResource(R.drawable.noincome);
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                /** 判断当前网络连接状态 */
                if (s.equals("The network is not normal.")){
                    progressBar.setVisibility(View.GONE);
                    listpay.setAdapter(null);
                    listpay.setBackgroundResource(R.drawable.network);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 保存资金信息
     */
    private void saveCashbook() {
        progressBar.setVisibility(View.VISIBLE);
        // Both text fields must be non-empty. The amount is stored as the typed text and the type
        // comes from stringpay.
        if (cashbookname.getText().toString().length() > 0 && cashbookmoney.getText().toString().length() > 0){
            Cashbook cashbook = new Cashbook();
            BmobUser bmobUser = BmobUser.getCurrentUser(this);
            cashbook.setUserid(bmobUser.getObjectId());
            cashbook.setCashbookname(cashbookname.getText().toString());
            cashbook.setPayorincome(stringpay);
            cashbook.setCashbookmoney(cashbookmoney.getText().toString());
            cashbook.save(this, new SaveListener() {
                @Override
                public void onSuccess() {
                    // search() reloads the list and totals with the new record, and its reply
                    // hides the progress bar shown at the start of saveCashbook.
                    search();
                    cashbookname.setText("");
                    cashbookmoney.setText("");
                    Toast.makeText(CashbookActivity.this,"添加成功",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int i, String s) {
                    // Failure keeps the typed name and amount so the user can try again.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CashbookActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this,"信息填写不完整",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_listview);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with no delay runs the body on the main thread after onRefresh returns.
                // The refresh spinner stops at once, and the list's own progress bar is not shown
                // for this reload.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        search();
                    }
                }, 0);
            }
        });
        // 设置下拉进度的主题颜色
        swipeLayout.setColorSchemeResources(R.color.creen, R.color.yellow, R.color.blue, R.color.red);
    }

    /**
     * 删除账本
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // The row is taken from the adapter now, so the delete targets the row that was
        // long-pressed even while the list reloads.
        final Cashbook item = (Cashbook) adapterView.getItemAtPosition(i);
        // The objectId is kept so that the delete below targets this record by its id.
        final String id = item.getObjectId().toString();
        PopupMenu popup = new PopupMenu(this,view);
        // Choosing any item of this menu leads to the delete path, because the menu item itself is
        // not checked.
        popup.getMenuInflater().inflate(R.menu.discount,popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A record named exactly 订单结算 with its trailing spaces cannot be deleted here.
                if (item.getCashbookname().toString().equals("订单结算     ")){
                    Toast.makeText(CashbookActivity.this,"订单结算不可删除",Toast.LENGTH_SHORT).show();
                }else {
                    // A new Cashbook is enough for the delete, because the record is identified by
                    // the id passed in.
                    Cashbook cash = new Cashbook();
                    cash.delete(CashbookActivity.this,id, new DeleteListener() {

                        @Override
                        public void onSuccess() {
                            Toast.makeText(CashbookActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            // search() reloads the list and the totals so that the deleted record
                            // disappears.
                            search();
                        }
                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(CashbookActivity.this,"删除失败 ",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return true;
            }
        });
        popup.show();
        // Returning true consumes the long press, so no regular click follows it.
        return true;
    }
}
