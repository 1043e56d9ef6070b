/*
 * Shows three order lists (unfinished, finished and all orders) as fragments in one container,
 * switched by three tab areas. Each fragment is created the first time its tab is picked and added
 * under a fixed tag. After that, every switch hides all existing fragments and shows the chosen
 * one in a single transaction, so a list is not rebuilt when the user comes back to it. The
 * fragment fields are shared by onCreate, setTabSelection and hideFragments. On each switch the
 * labels are reset to grey and the chosen one is turned white.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.fragment.AllOrderFragment;
import com.android.zhangrui.car.fragment.FinishedFragment;
import com.android.zhangrui.car.fragment.UnfinishedFragment;

public class OrderActivity extends Activity implements View.OnClickListener {

    private FragmentManager fragmentManager;

    private FinishedFragment finishedFragment;
    private UnfinishedFragment unfinishedFragment;
    private AllOrderFragment allorderFragment;

    private View finishedLayout;
    private View unfinishedLayout;
    private View allorderLayout;

    private TextView finishedText;
    private TextView unfinishedText;
    private TextView allorderText;

    private TextView title;
    private TextView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order);
        // initViews must run before setTabSelection, which colours the text views that initViews
        // looks up.
        initViews();
        fragmentManager = getFragmentManager();
        // A recreated screen gets back the fragments it had added; they are hidden and shown again
        // rather than covered by new ones.
        unfinishedFragment = (UnfinishedFragment) fragmentManager.findFragmentByTag("unfinished");
        finishedFragment = (FinishedFragment) fragmentManager.findFragmentByTag("finished");
        allorderFragment = (AllOrderFragment) fragmentManager.findFragmentByTag("allorder");
        // The screen opens on index 0, the unfinished tab, which is the same index that onClick
        // uses for unfinished_layout.
        setTabSelection(0);
        title();
    }

    private void title() {
        title = (TextView) findViewById(R.id.title_name);
        back = (TextView) findViewById(R.id.bt_back);
        title.setText("订    单");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        finishedLayout = findViewById(R.id.finished_layout);
        unfinishedLayout = findViewById(R.id.unfinished_layout);
        allorderLayout = findViewById(R.id.allorder_layout);
        finishedText = (TextView) findViewById(R.id.finished_text);
        unfinishedText = (TextView) findViewById(R.id.unfinished_text);
        allorderText = (TextView) findViewById(R.id.allorder_text);
        finishedLayout.setOnClickListener(this);
        unfinishedLayout.setOnClickListener(this);
        allorderLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab area to an index: unfinished 0, finished 1, all orders 2. Any other id
        // changes nothing.
        switch (v.getId()) {
            case R.id.unfinished_layout:
                setTabSelection(0);
                break;
            case R.id.finished_layout:
                setTabSelection(1);
                break;
            case R.id.allorder_layout:
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示未完成，1表示已完成，2表示全部订单。
     */
    private void setTabSelection(int index) {
        // clearSelection runs first, so only the newly chosen label ends up white.
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every existing fragment is hidden before the chosen one is added or shown, so at most
        // one is visible. For example, on the first tap of tab 1, the unfinished fragment is
        // hidden and FinishedFragment is added in the same transaction.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 当点击了未完成tab时，改变控件的文字颜色
                unfinishedText.setTextColor(Color.WHITE);
                if (unfinishedFragment == null) {
                    // 如果UnfinishedFragment为空，则创建一个并添加到界面上
                    unfinishedFragment = new UnfinishedFragment();
                    // The tag must match the one looked up in onCreate; otherwise a recreated
                    // activity would add a second copy over the restored one.
                    transaction.add(R.id.content, unfinishedFragment, "unfinished");
                } else {
                    transaction.show(unfinishedFragment);
                }
                break;
            case 1:
                // 当点击了已完成tab时，改变控件的文字颜色
                finishedText.setTextColor(Color.WHITE);
                if (finishedFragment == null) {
                    // 如果FinishedFragment为空，则创建一个并添加到界面上
                    finishedFragment = new FinishedFragment();
                    transaction.add(R.id.content, finishedFragment, "finished");
                } else {
                    transaction.show(finishedFragment);
                }
                break;
            case 2:
                // 当点击了全部订单tab时，改变控件的文字颜色
                allorderText.setTextColor(Color.WHITE);
                if (allorderFragment == null) {
                    // 如果AllOrderFragment为空，则创建一个并添加到界面上
                    allorderFragment = new AllOrderFragment();
                    transaction.add(R.id.content, allorderFragment, "allorder");
                } else {
                    transaction.show(allorderFragment);
                }
                break;
            default:
                break;
        }
        // All the hides and the add or show take effect together. An index outside 0 to 2 would
        // commit only the hides, leaving every fragment hidden and every label grey.
        transaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // All three labels go back to the same grey so that setTabSelection can highlight exactly
        // one.
        finishedText.setTextColor(Color.parseColor("#82858b"));
        unfinishedText.setTextColor(Color.parseColor("#82858b"));
        allorderText.setTextColor(Color.parseColor("#82858b"));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A fragment whose tab was never picked is still null and is skipped; only fragments
        // already added are hidden.
        if (finishedFragment != null) {
            transaction.hide(finishedFragment);
        }
        if (unfinishedFragment != null) {
            transaction.hide(unfinishedFragment);
        }
        if (allorderFragment != null) {
            transaction.hide(allorderFragment);
        }
    }

}
