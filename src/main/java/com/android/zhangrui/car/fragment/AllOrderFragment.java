/*
 * Shows every order of the signed-in user in a pull-to-refresh list, with the most recently
 * updated first. onCreateView inflates the layout and calls search. search asks Bmob for up to 200
 * orders whose userid matches the current user. Its callback hides the progress bar, installs an
 * adapter and picks a background for the empty, filled or network-error case. The fetched rows are
 * kept in a field so that a tap can open the finished or unfinished detail screen with that
 * order's object id. onRefresh reruns search on the same layout.
 */
package com.android.zhangrui.car.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.activity.FinsihedActivity;
import com.android.zhangrui.car.activity.UnfinishedActivity;
import com.android.zhangrui.car.adapter.MyFinshOrderAdapter;
import com.android.zhangrui.car.bean.OrderInformation;

import java.util.List;

/**
 * com.android.zhangrui.car.fragment
 */
public class AllOrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Orders behind the current adapter, which the click handler reads by row position; null until
     * the first successful query and replaced by each later one.
     */
    private List<OrderInformation> orderInformation;
    private ProgressBar progressBar;
    /**
     * Root view kept so that onRefresh can rerun search against the same list.
     */
    View allorderLayout;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The query starts before progressBar and the refresh layout are looked up; its callback
        // reads progressBar only when it fires later.
        allorderLayout = inflater.inflate(R.layout.allorder_listview, container, false);
        //获取listview
        search(allorderLayout);

        progressBar = (ProgressBar) allorderLayout.findViewById(R.id.progressbar);

        swipeRefreshLayout = (SwipeRefreshLayout) allorderLayout.findViewById(R.id.refresh_listview_allorder);
        swipeRefreshLayout.setOnRefreshListener(this);

        return allorderLayout;
    }

    /**
     * Each call builds a fresh query and also sets a new item click listener on the list,
     * replacing the one set by the previous call.
     */
    public void search(final View view) {
        final ListView listView = (ListView) view.findViewById(R.id.allorder_list);
        BmobQuery<OrderInformation> orderInformationBmobQuery = new BmobQuery<OrderInformation>();
        // The userid filter below calls getObjectId on this result, so the search needs a
        // signed-in user.
        BmobUser userInformation = BmobUser.getCurrentUser(view.getContext());

        // The leading minus sorts by updatedAt in descending order, so the newest change comes
        // first.
        orderInformationBmobQuery.order("-updatedAt");//升序降序排列
        orderInformationBmobQuery.setLimit(200);    //设置加载的条目
        orderInformationBmobQuery.addWhereEqualTo("userid", userInformation.getObjectId());
        orderInformationBmobQuery.findObjects(getActivity(), new FindListener<OrderInformation>() {
            @Override
            public void onSuccess(List<OrderInformation> list) {

                progressBar.setVisibility(View.GONE);
                // Both branches install a new adapter over the returned list. An empty result also
                // gets the no-order background and a filled one the blank background, so the
                // background left by an earlier load is replaced.
                if (list.size() == 0) {
                    orderInformation = list;
                    listView.setAdapter(new MyFinshOrderAdapter(getActivity(), orderInformation));
                    listView.setBackgroundResource(R.drawable.noorder);
                } else {
                    listView.setBackgroundResource(R.drawable.blank);
                    orderInformation = list;
                    listView.setAdapter(new MyFinshOrderAdapter(getActivity(), orderInformation));
                }
            }

            @Override
            public void onError(int i, String s) {
                // This exact message shows the network background; any other error is told in a
                // toast and leaves the list as it was.
                if (s.equals("The network is not normal.")) {
                    //订单信息加载失败
                    //设置listview的背景为网络错误的图片
                    progressBar.setVisibility(View.GONE);
                    // Removing the adapter clears rows left from an earlier load, so only the
                    // network picture shows.
                    listView.setAdapter(null);
                    listView.setBackgroundResource(R.drawable.network);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "订单信息加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only a successid equal to "已完成" opens the finished screen; any other value opens
                // the unfinished screen. Both pass the order's object id under the key "objectid".
                if (orderInformation.get(position).getSuccessid().equals("已完成")) {
                    //已完成 进入已完成活动
                    Intent intent = new Intent(getActivity(), FinsihedActivity.class);
                    intent.putExtra("objectid", orderInformation.get(position).getObjectId());
                    startActivity(intent);
                } else {
                    //未完成 进入未完成活动
                    Intent intent = new Intent(getActivity(), UnfinishedActivity.class);
                    intent.putExtra("objectid", orderInformation.get(position).getObjectId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // With a zero delay the work is still posted to this thread's message queue, so it runs
        // after onRefresh returns. The spinner is turned off as soon as the query is sent, not
        // when its result arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search(allorderLayout);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
        // The spinner colours are set again on each pull, after the reload has been posted.
        swipeRefreshLayout.setColorSchemeResources(R.color.creen, R.color.yellow,
                R.color.blue, R.color.red);

    }
}
