/*
 * Lists the signed-in user's customer order records from Bmob and filters them as the user types.
 * onCreate looks up the progress bar and the search box, then search() loads up to 200 orders,
 * newest created first, into the list. After that, title() wires the back button, and refresh()
 * wires pull-to-refresh, which calls search() again. Each change of the search text sends one
 * query that matches the text inside either the customername or the ID field, and its reply
 * replaces the list only if that text is still in the box.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.adapter.CustomerAdapter;
import com.android.zhangrui.car.bean.OrderInformation;

import java.util.ArrayList;
import java.util.List;

/**
 *  客户消费信息主界面
 */

public class CustomerActivity extends Activity implements SearchView.OnQueryTextListener{
    /**
     * Backs the list after search() and is replaced on every successful load.
     */
    private List<OrderInformation> orderInformation;           /** 客户消费信息 */
    /**
     * Backs the list after a text search. A later search() or pull-to-refresh puts the full list
     * back in the view.
     */
    private List<OrderInformation> searchcustomerInformation;  /** 通过搜索得到的 */
    private TextView back;
    private TextView title;
    private SwipeRefreshLayout swipeLayout;
    private SearchView searchView;                             /** 搜索框 */
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        // initView must come before search(), because the search callbacks hide progressBar, which
        // initView looks up.
        initView();
        search();
        title();
        refresh();
    }

    private void title() {
        title = (TextView) findViewById(R.id.title_name);
        back = (TextView) findViewById(R.id.bt_back);
        title.setText("客户消费信息");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        searchView = (SearchView) findViewById(R.id.custom_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("查找");
        searchView.setFocusable(false);                                  /** 去掉光标 */
        // Registering this activity makes onQueryTextChange run on each edit of the text, and each
        // run sends a new server query.
        searchView.setOnQueryTextListener(this);
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_listview);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with no delay runs the reload on the main thread after onRefresh
                // returns, with the refresh spinner already stopped.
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
     * 查询数据
     */
    public void search() {
        // The list view is looked up on each call and captured as a final local for the callbacks.
        final ListView listView = (ListView) findViewById(R.id.customer_list);
        final BmobQuery<OrderInformation> orderInformationBmobQuery = new BmobQuery<OrderInformation>();
        BmobUser bmobUser = BmobUser.getCurrentUser(CustomerActivity.this);
        orderInformationBmobQuery.order("-createdAt");
        // At most 200 orders are fetched, the newest by creation time, so older orders are not
        // shown by this load.
        orderInformationBmobQuery.setLimit(200);
        orderInformationBmobQuery.addWhereEqualTo("userid",bmobUser.getObjectId());
        orderInformationBmobQuery.findObjects(CustomerActivity.this, new FindListener<OrderInformation>() {
            @Override
            public void onSuccess(List<OrderInformation> list) {
                progressBar.setVisibility(View.GONE);
                // Both branches install the reply as the adapter. An empty reply differs only in
                // showing the no-customers background.
                if (list.size() == 0){
                    orderInformation = list;
                    listView.setAdapter(new CustomerAdapter(CustomerActivity.this,orderInformation));
                    listView.setBackgroundResource(R.drawable.customer);
                }else {
                    orderInformation = list;
                    listView.setAdapter(new CustomerAdapter(CustomerActivity.this,orderInformation));
                    listView.setBackgroundResource(R.drawable.blank);
                }
            }

            @Override
            public void onError(int i, String s) {
                /** 判断当前网络连接状态 */
                if (s.equals("The network is not normal.")){
                    progressBar.setVisibility(View.GONE);
                    listView.setAdapter(null);
                    listView.setBackgroundResource(R.drawable.network);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CustomerActivity.this,"查询失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 点击搜索键时的回调，不做处理
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView carry out its default submit action, since filtering
        // already happens on each text change.
        return false;
    }

    /**
     * 根据客户姓名或是ID号查询数据
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        final ListView listview = (ListView) findViewById(R.id.customer_list);
        BmobUser bmobUser = BmobUser.getCurrentUser(CustomerActivity.this);
        BmobQuery<OrderInformation> searchcustomername ;
        searchcustomername = new BmobQuery<OrderInformation>();
        searchcustomername.order("-updatedAt");
        searchcustomername.addWhereEqualTo("userid",bmobUser.getObjectId());
        // Contains-match on the customer name, limited to this user's records.
        searchcustomername.addWhereContains("customername",newText);
        BmobQuery<OrderInformation> searchID ;
        searchID = new BmobQuery<OrderInformation>();
        searchID.order("-updatedAt");
        searchID.addWhereEqualTo("userid",bmobUser.getObjectId());
        // The same contains-match on the ID field, again with the userid condition.
        searchID.addWhereContains("ID",newText);
        List<BmobQuery<OrderInformation>> queries = new ArrayList<BmobQuery<OrderInformation>>();
        queries.add(searchcustomername);
        queries.add(searchID);

        BmobQuery<OrderInformation> mainQuery = new BmobQuery<OrderInformation>();
        // The two sub-queries are joined with or, so a record comes back when either its customer
        // name or its ID contains the typed text. Each sub-query carries its own userid condition,
        // so the result stays limited to this user.
        mainQuery.or(queries);
        mainQuery.findObjects(CustomerActivity.this, new FindListener<OrderInformation>() {
            @Override
            public void onSuccess(List<OrderInformation> list) {
                // A reply for text the box no longer holds is dropped, so an older answer that
                // arrives late does not replace the current one.
                if (!newText.equals(searchView.getQuery().toString())) {
                    return;
                }
                // An empty reply shows a toast and still replaces the list with an empty adapter.
                if (list.size() == 0){
                    Toast.makeText(CustomerActivity.this,"未查找到你所需的客户消费信息哦",Toast.LENGTH_SHORT).show();
                }
                searchcustomerInformation = list;
                listview.setAdapter(new CustomerAdapter(CustomerActivity.this,searchcustomerInformation));
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(CustomerActivity.this,"查找失败",Toast.LENGTH_SHORT).show();
            }
        });
        // Returning true tells SearchView that the text change was handled here.
        return true;
    }
}
