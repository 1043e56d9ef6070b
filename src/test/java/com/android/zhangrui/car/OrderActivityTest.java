/*
 * Tests the three tabs of the order screen. TABS and LISTS are parallel arrays indexed by tab, in
 * the order unfinished, finished, all. list taps a tab and returns its ListView. shown summarises
 * a list as its adapter class name and row count. open clicks a row, checks the objectid extra and
 * returns the started activity's short class name. order saves an order row directly through Bmob.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.android.zhangrui.car.activity.OrderActivity;
import com.android.zhangrui.car.bean.OrderInformation;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    static final int[] TABS = {R.id.unfinished_layout, R.id.finished_layout, R.id.allorder_layout};
    static final int[] LISTS = {R.id.unfinished_list, R.id.finished_list, R.id.allorder_list};
    private OrderActivity act;

    private static OrderInformation order(String uid, String status) {
        OrderInformation o = new OrderInformation();
        o.setUserid(uid);
        o.setSuccessid(status);
        o.setImg("");
        o.save(RuntimeEnvironment.getApplication());
        return o;
    }

    private ListView list(int tab) {
        tap(act, TABS[tab]);
        return (ListView) act.findViewById(LISTS[tab]);
    }

    private String open(ListView lv, int p, OrderInformation o) {
        lv.performItemClick(null, p, p);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(o.getObjectId(), next.getStringExtra("objectid"));
        return next.getComponent().getShortClassName();
    }

    private static String shown(ListView lv) {
        return lv.getAdapter().getClass().getSimpleName() + " " + lv.getCount();
    }

    @Test
    public void eachTabListsItsOrdersAndOpensThem() {
        String uid = loggedInUser("secret1").getObjectId();
        // Two orders belong to the logged-in user and one to another user id. The other user's
        // order must appear in no tab, so the all tab counts 2.
        OrderInformation open = order(uid, "未完成"), done = order(uid, "已完成");
        order("other", "未完成");
        act = start(OrderActivity.class);
        // Before any tab is tapped, the finished list is not yet in the view hierarchy.
        assertNull(act.findViewById(R.id.finished_list));
        ListView lv = list(0);
        assertEquals("MyUnFinshOrderAdapter 1", shown(lv));
        assertEquals(".activity.UnfinishedActivity", open(lv, 0, open));
        assertEquals("MyFinshOrderAdapter 1", shown(lv = list(1)));
        assertEquals(".activity.FinsihedActivity", open(lv, 0, done));
        // In the all tab, the finished order is at position 0 and the open order at 1. Each row
        // opens the detail screen that matches its own status.
        assertEquals("MyFinshOrderAdapter 2", shown(lv = list(2)));
        assertEquals(".activity.UnfinishedActivity", open(lv, 1, open));
        assertEquals(".activity.FinsihedActivity", open(lv, 0, done));
    }

    @Test
    public void emptyTabsShowTheirBackgroundAndPullReloads() {
        String uid = loggedInUser("secret1").getObjectId();
        act = start(OrderActivity.class);
        for (int t = 0; t < 3; t++) {
            assertEquals(0, list(t).getCount());
            assertEquals(R.drawable.noorder, shadowOf(list(t).getBackground()).getCreatedFromResId());
        }
        order(uid, "未完成");
        order(uid, "已完成");
        for (int t = 0; t < 3; t++) {
            SwipeRefreshLayout pull = (SwipeRefreshLayout) list(t).getParent();
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
            idle();
            assertEquals(t == 2 ? 2 : 1, list(t).getCount());
            assertEquals(R.drawable.blank, shadowOf(list(t).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void recreatedScreenShowsOneTab() {
        loggedInUser("secret1");
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        act = screen.get();
        list(1);
        act = screen.recreate().get();
        idle();
        int shown = 0;
        for (Fragment f : act.getFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        // Fragment count and visible count are joined into one string: two fragments after
        // recreation, of which exactly one is not hidden.
        assertEquals("2 1", act.getFragmentManager().getFragments().size() + " " + shown);
    }
}
