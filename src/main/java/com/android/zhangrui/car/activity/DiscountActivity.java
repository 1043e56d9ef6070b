/*
 * Lists the current user's discount records from Bmob, newest first, and lets a long press delete
 * one. onCreate looks up the views, runs the first query, then sets up pull-to-refresh. The
 * refresh gesture and each delete result, success or failure, all lead back to search, which
 * rebuilds itemBeanList and replaces the list's adapter. A floating button opens
 * AddDiscountActivity to add a record, and the back label closes the screen.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.adapter.DiscountAdapter;
import com.android.zhangrui.car.bean.Discount;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back and floating buttons and as the long-click listener
 * for the list, which search sets on each run.
 */
public class DiscountActivity extends Activity implements View.OnClickListener
        , AdapterView.OnItemLongClickListener {
    private TextView back;
    private TextView title;
    private ProgressBar progressBar;
    /**
     * Replaced by a new list on every query and on each delete; the adapter is built over
     * whichever list the query returned.
     */
    List<Discount> itemBeanList;
    private ListView listView_discount;
    FloatingActionButton floatingActionButton;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        // initView has to come first, because search's callbacks hide progressBar, which initView
        // looks up.
        initView();
        search();

        refresh();
    }

    private void refresh() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_listview);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A zero delay still posts the work to the main thread's queue, so the spinner
                // stops and the query starts after onRefresh returns; the spinner does not wait
                // for the result.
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
     * Loads only rows whose userid equals the signed-in user's objectId, sorted by createdAt
     * descending (the leading minus). The list view is looked up again and a fresh adapter is set
     * on each run, so the old rows are replaced only once a result or a network error arrives.
     */
    private void search() {
        final BmobUser user = BmobUser.getCurrentUser(this);
        itemBeanList = new ArrayList<>();
        listView_discount = (ListView) findViewById(R.id.lv_discount);


        BmobQuery<Discount> discountBmobQuery = new BmobQuery<>();
        discountBmobQuery.order("-createdAt");
        discountBmobQuery.addWhereEqualTo("userid", user.getObjectId());
        discountBmobQuery.findObjects(this, new FindListener<Discount>() {
            @Override
            public void onSuccess(List<Discount> list) {

                progressBar.setVisibility(View.GONE);
                // Both branches show the same rows; the count only picks the background, an
                // empty-state image for zero rows and a blank one otherwise.
                if (list.size() == 0) {
                    itemBeanList = list;

                    listView_discount.setAdapter(new DiscountAdapter(DiscountActivity.this, itemBeanList));
                    listView_discount.setBackgroundResource(R.drawable.nodiscount);
                } else {
                    itemBeanList = list;

                    listView_discount.setAdapter(new DiscountAdapter(DiscountActivity.this, itemBeanList));
                    listView_discount.setBackgroundResource(R.drawable.blank);
                }

            }

            @Override
            public void onError(int i, String s) {
                // Only this exact message switches to the network background. Other errors are
                // told in a toast and leave the current rows as they are.
                if (s.equals("The network is not normal.")) {
                    progressBar.setVisibility(View.GONE);
                    listView_discount.setAdapter(null);
                    listView_discount.setBackgroundResource(R.drawable.network);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DiscountActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The listener is set once per run; later runs set the same one again.
        listView_discount.setOnItemLongClickListener(this);
    }

    private void initView() {
        back = (TextView) findViewById(R.id.bt_back);
        title = (TextView) findViewById(R.id.title_name);
        progressBar = (ProgressBar) findViewById(R.id.disprogressbar);
        title.setText("折扣优惠表");
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        back.setOnClickListener(this);
        floatingActionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler; any other view id does nothing.
        int id = view.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.fab) {
            Intent intent = new Intent(this, AddDiscountActivity.class);
            startActivity(intent);
        }


    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the rows the adapter shows; itemBeanList may already be emptied for a
        // reload. The id is read now, before the list is replaced below.
        final String id = ((Discount) adapterView.getItemAtPosition(i)).getObjectId().toString();

        // The menu is anchored to the pressed row's view.
        PopupMenu popup = new PopupMenu(this, view);
        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.discount, popup.getMenu());

        // Setup menu item selection
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // The chosen item is not inspected, so any entry in the discount menu starts the
            // delete.
            public boolean onMenuItemClick(MenuItem item) {

                itemBeanList = new ArrayList<Discount>();
                Discount discount = new Discount();

                // A blank Discount serves only to call delete with the captured objectId. On
                // success and on failure alike, search reloads the list so it shows the server's
                // state.
                discount.delete(DiscountActivity.this, id, new DeleteListener() {
                    @Override
                    public void onSuccess() {

                        Toast.makeText(DiscountActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        search();
                    }

                    @Override
                    public void onFailure(int i, String s) {

                        Toast.makeText(DiscountActivity.this, "删除失败 ", Toast.LENGTH_SHORT).show();
                        search();
                    }
                });
                return true;
            }
        });
        popup.show();


        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
