/*
 * Shows the signed-in user's open orders in a pull-to-refresh list. onCreateView inflates the
 * layout and calls search. search asks Bmob for orders whose userid matches the current user and
 * whose successid is "未完成", with the most recently updated first. Its callback hides the progress
 * bar and fills the list through MyUnFinshOrderAdapter, or shows an empty or network-error
 * background. The rows are kept in a field so that a tap opens the unfinished detail screen with
 * that order's object id, and onRefresh reruns the search.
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
import com.android.zhangrui.car.activity.UnfinishedActivity;
import com.android.zhangrui.car.adapter.MyUnFinshOrderAdapter;
import com.android.zhangrui.car.bean.OrderInformation;

import java.util.List;

/**
 * com.android.zhangrui.car.fragment
 */
public class UnfinishedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows behind the current adapter, read by position on a click; null until the first
     * successful query.
     */
    private List<OrderInformation> orderInformation;
    private ProgressBar progressBar;
    /**
     * Kept so that onRefresh can query into the same list view.
     */
    View unfinishedLayout;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The query starts before progressBar is assigned; its callback reads that field only when
        // it runs.
        unfinishedLayout = inflater.inflate(R.layout.unfinished_listview, container, false);
        search(unfinishedLayout);

        progressBar = (ProgressBar) unfinishedLayout.findViewById(R.id.progressbar);

        swipeRefreshLayout = (SwipeRefreshLayout) unfinishedLayout.findViewById(R.id.refresh_listview_unfinish);
        swipeRefreshLayout.setOnRefreshListener(this);

        return unfinishedLayout;
    }

    public void search(View view) {
        final ListView listView = (ListView) view.findViewById(R.id.unfinished_list);
        BmobQuery<OrderInformation> orderInformationBmobQuery = new BmobQuery<OrderInformation>();
        // getObjectId is called on this result, so the search needs a signed-in user.
        BmobUser userInformation = BmobUser.getCurrentUser(view.getContext());
        // No setLimit call is made here, so the query library's default row cap applies.
        orderInformationBmobQuery.order("-updatedAt");//升序降序排列


        orderInformationBmobQuery.addWhereEqualTo("userid", userInformation.getObjectId());

        // Together with the userid filter, only this user's orders marked "未完成" are returned.
        orderInformationBmobQuery.addWhereEqualTo("successid", "未完成");
        orderInformationBmobQuery.findObjects(getActivity(), new FindListener<OrderInformation>() {
            @Override
            public void onSuccess(List<OrderInformation> list) {

                progressBar.setVisibility(View.GONE);

                //订单没有失败 显示订单列表即可
                if (list.size() == 0) {
                    // An empty result still gets an adapter over the empty list, which clears rows
                    // from a previous load, and the no-order picture becomes the background.
                    orderInformation = list;
                    listView.setBackgroundResource(R.drawable.noorder);
                    listView.setAdapter(new MyUnFinshOrderAdapter(getActivity(), orderInformation));


                } else {
                    listView.setBackgroundResource(R.drawable.blank);
                    orderInformation = list;
                    listView.setAdapter(new MyUnFinshOrderAdapter(getActivity(), orderInformation));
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
                    // Dropping the adapter removes earlier rows, so the network-error picture is
                    // what shows.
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
                //未完成 进入未完成活动
                Intent intent = new Intent(getActivity(), UnfinishedActivity.class);
                // Every row here matched "未完成", so a tap always opens the unfinished screen with
                // that order's id under "objectid".
                intent.putExtra("objectid", orderInformation.get(position).getObjectId());
                startActivity(intent);

            }
        });

    }

    @Override
    public void onRefresh() {
        // A zero delay still queues the reload to run after onRefresh returns. The spinner stops
        // once the query is sent, before results arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search(unfinishedLayout);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
        // The spinner colours are applied each time a refresh is triggered.
        swipeRefreshLayout.setColorSchemeResources(R.color.creen, R.color.yellow,
                R.color.blue, R.color.red);

    }
}
