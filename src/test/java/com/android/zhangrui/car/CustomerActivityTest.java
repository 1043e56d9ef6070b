/*
 * Tests the customer screen, which lists the logged-in user's orders and filters them with a
 * search. order saves an order for a user with a fixed phone and car count, and marks it
 * unfinished when the total is "0" and finished otherwise. names renders the name of each adapter
 * row so that list order and filtering can be checked in one string, and cell reads one field of
 * one rendered row.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.zhangrui.car.activity.CustomerActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.bean.OrderInformation;
import com.android.zhangrui.car.bean._User;

/** Customers. */
@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {

    private Activity open() {
        return startFrom(start(MainActivity.class), R.id.btn_customer, CustomerActivity.class);
    }

    private void order(_User user, String name, String id, String total) {
        OrderInformation o = new OrderInformation();
        o.setUserid(user.getObjectId());
        o.setCustomername(name);
        o.setID(id);
        o.setPhonenumber("13800000000");
        o.setNumber("2");
        // Tying the status to the total lets one argument set both.
        o.setSuccessid("0".equals(total) ? "未完成" : "已完成");
        o.setTotalprice(total);
        o.save(RuntimeEnvironment.getApplication());
    }

    private String names(Activity a) {
        ListView list = a.findViewById(R.id.customer_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.item_name)).getText()).append(';');
        }
        return sb.toString();
    }

    private TextView cell(Activity a, int position, int id) {
        ListView list = a.findViewById(R.id.customer_list);
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void listsOrdersWithUnsettledInRedAndTotalInGreen() {
        _User user = loggedInUser("secret1");
        order(user, "Zhang San", "110101199001011234", "0");
        order(user, "Li Si", "220202198002022345", "350.00");
        Activity a = open();
        // The order saved last is listed first.
        assertEquals("Li Si;Zhang San;", names(a));
        assertEquals("13800000000", cell(a, 0, R.id.item_phone).getText().toString());
        assertEquals("220202198002022345", cell(a, 0, R.id.item_ID).getText().toString());
        assertEquals("2", cell(a, 0, R.id.item_number).getText().toString());
        // Only the length of the time is checked, since its value depends on when the order was
        // saved.
        assertEquals(19, cell(a, 0, R.id.item_time).getText().length());
        assertEquals("350.00", cell(a, 0, R.id.item_totalprice).getText().toString());
        assertEquals(Color.GREEN, cell(a, 0, R.id.item_totalprice).getCurrentTextColor());
        // An unfinished order shows the unsettled label in red in place of its total, while a
        // finished one shows its total in green.
        assertEquals("未结算", cell(a, 1, R.id.item_totalprice).getText().toString());
        assertEquals(Color.RED, cell(a, 1, R.id.item_totalprice).getCurrentTextColor());
    }

    @Test
    public void searchMatchesNameOrIdOfOwnOrdersAndToastsWhenNone() {
        // The two loggedInUser calls give different users, and the first user's matching order
        // must not appear in the second user's searches.
        _User other = loggedInUser("secret1");
        order(other, "Wang Wu", "330303197003033456", "0");
        _User user = loggedInUser("secret1");
        order(user, "Wang Fang", "440404196004044567", "0");
        order(user, "Zhao Liu", "550505195005055678", "80");
        Activity a = open();
        SearchView search = a.findViewById(R.id.custom_search);

        search.setQuery("Wang", false);
        idle();
        assertEquals("Wang Fang;", names(a));
        // The query also matches part of the ID number: 0505 occurs in 550505195005055678.
        search.setQuery("0505", false);
        idle();
        assertEquals("Zhao Liu;", names(a));
        search.setQuery("nobody", false);
        idle();
        // A query with no match empties the list and shows a toast.
        assertEquals("未查找到你所需的客户消费信息哦", toast());
        assertEquals("", names(a));
    }
}
