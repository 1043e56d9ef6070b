/*
 * Shows the signed-in user's completed orders in a pull-to-refresh list. onCreateView inflates the
 * layout and calls search. search asks Bmob for up to 100 orders whose userid matches the current
 * user and whose successid is "已完成", with the most recently updated first. Its callback hides the
 * progress bar and shows either the rows or an empty or network-error background. The rows are
 * kept in a field so that a tap opens the finished detail screen with that order's object id, and
 * onRefresh reruns the same search.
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
import com.android.zhangrui.car.adapter.MyFinshOrderAdapter;
import com.android.zhangrui.car.bean.OrderInformation;

import java.util.List;

/**
 * com.android.zhangrui.car.fragment
 */
public class FinishedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows behind the current adapter, read by position on a click; null until the first
     * successful query.
     */
    private List<OrderInformation> orderInformation;
    private ProgressBar progressBar;
    /**
     * Kept so that onRefresh can query into the same list view.
     */
    View finishedLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The query starts before progressBar is assigned; its callback reads that field only when
        // it runs.
        finishedLayout = inflater.inflate(R.layout.finished_listview, container, false);
        search(finishedLayout);

        progressBar = (ProgressBar) finishedLayout.findViewById(R.id.progressbar);

        swipeRefreshLayout = (SwipeRefreshLayout) finishedLayout.findViewById(R.id.refresh_listview_finish);
        swipeRefreshLayout.setOnRefreshListener(this);

        return finishedLayout;
    }

    public void search(final View view) {
        final ListView listView = (ListView) view.findViewById(R.id.finished_list);
        BmobQuery<OrderInformation> orderInformationBmobQuery = new BmobQuery<OrderInformation>();
        // getObjectId is called on this result, so the search needs a signed-in user.
        BmobUser userInformation = BmobUser.getCurrentUser(view.getContext());
        orderInformationBmobQuery.addWhereEqualTo("userid", userInformation.getObjectId());
        orderInformationBmobQuery.order("-updatedAt");//升序降序排列
        orderInformationBmobQuery.setLimit(100);    //设置加载的条目
        // The two equality filters apply together, so only this user's orders marked "已完成" come
        // back.
        orderInformationBmobQuery.addWhereEqualTo("successid", "已完成");
        orderInformationBmobQuery.findObjects(getActivity(), new FindListener<OrderInformation>() {
            @Override
            public void onSuccess(List<OrderInformation> list) {

                progressBar.setVisibility(View.GONE);


                // An empty result still gets an adapter, so rows from a previous load disappear,
                // and the no-order picture becomes the background.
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
                    // Dropping the adapter removes any earlier rows, so the network-error picture
                    // is what shows.
                    listView.setAdapter(null);
                    listView.setBackgroundResource(R.drawable.network);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "订单信息加载失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Set again on every search, and each call replaces the previous listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row here matched "已完成", so a tap always opens the finished screen.
                Intent intent = new Intent(getActivity(), FinsihedActivity.class);
                intent.putExtra("objectid", orderInformation.get(position).getObjectId());
                startActivity(intent);


            }
        });

    }

    @Override
    public void onRefresh() {
        // Posting with no delay runs the reload after onRefresh returns. The spinner stops once
        // the query is sent, before its result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search(finishedLayout);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
        // The spinner colours are applied each time a refresh is triggered.
        swipeRefreshLayout.setColorSchemeResources(R.color.creen, R.color.yellow,
                R.color.blue, R.color.red);

    }
}
