/*
 * Tests the cash book screen, which lists the user's income and expense entries for a chosen month
 * and shows the month's totals. Each test opens the screen from the main screen, adds entries
 * through the type spinner and the name and amount fields, and reads the list back through rows,
 * which renders each adapter row as name, type and amount. Entries live in the store's tables, so
 * reopening the screen or pulling to refresh reloads them. lastMonth rewrites an entry's update
 * time in those tables to move it into the previous month.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.YearMonth;
import java.util.Map;

import com.android.zhangrui.car.activity.CashbookActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.bean.Cashbook;
import com.android.zhangrui.car.bean._User;

/** Cash book. */
@RunWith(RobolectricTestRunner.class)
public class CashbookActivityTest {

    private Activity open() {
        return startFrom(start(MainActivity.class), R.id.btn_cashbook, CashbookActivity.class);
    }

    /**
     * Type position 0 is expense and 1 is income, as the rows checked later show; idle lets the
     * selection take effect before the fields are filled.
     */
    private void add(Activity a, int type, String name, String money) {
        ((Spinner) a.findViewById(R.id.payorincome)).setSelection(type);
        idle();
        type(a, R.id.ed_cashbookname, name);
        type(a, R.id.ed_cashbookmoney, money);
        tap(a, R.id.im_addcashbook);
    }

    private String rows(Activity a) {
        ListView list = a.findViewById(R.id.list_pay);
        StringBuilder sb = new StringBuilder();
        // Rows are built from the adapter, not from the ListView's children, so rows not laid out
        // are still counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.item_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.item_payorincome)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.item_money)).getText()).append(';');
        }
        return sb.toString();
    }

    private void longPressAndDelete(Activity a, int position) {
        ListView list = a.findViewById(R.id.list_pay);
        // The listener is called directly, with the position also passed as the id; the delete
        // entry is the first popup item, and idle lets the delete and the reload finish.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        idle();
    }

    /** Moves a stored entry's last change back a month, as if it had been written then. */
    private static void lastMonth(Object entry) throws Exception {
        // TABLES maps each table name to its rows by object id, and each row keeps its fields in a
        // values map; the new update time is noon on the 15th of the previous month.
        Map<String, Map<String, Object>> tables = ReflectionHelpers.getStaticField(Class.forName("cn.bmob.v3.Cloud"), "TABLES");
        Object row = tables.get("Cashbook").get(((Cashbook) entry).getObjectId());
        ((Map<String, Object>) ReflectionHelpers.getField(row, "values")).put("updatedAt", YearMonth.now().minusMonths(1) + "-15 12:00:00");
    }

    @Test
    public void eachMonthAndFilterShowsOnlyThatMonthsEntries() throws Exception {
        loggedInUser("secret1");
        Activity a = open();
        add(a, 0, "tyre", "70");
        add(a, 1, "deposit", "20");
        ListView list = a.findViewById(R.id.list_pay);
        // The first two entries are moved to last month before the next two are added, so the
        // current month shows only fuel and rent.
        lastMonth(list.getAdapter().getItem(0));
        lastMonth(list.getAdapter().getItem(1));
        add(a, 0, "fuel", "30");
        add(a, 1, "rent", "100");
        // The newest entry comes first, so rent, added last, is the top row.
        assertEquals("rent 收入 100;fuel 支出 30;", rows(a));
        // Totals are shown with one decimal place, so an amount entered as 100 reads 100.0.
        assertEquals("100.0 30.0", text(a, R.id.income) + " " + text(a, R.id.pay));
        // Tapping a total filters the list to entries of that type.
        tap(a, R.id.pay);
        assertEquals("fuel 支出 30;", rows(a));
        tap(a, R.id.income);
        assertEquals("rent 收入 100;", rows(a));
        ((Spinner) a.findViewById(R.id.date_spinner)).setSelection(1);
        // Position 1 of the month spinner is last month, which shows the two moved entries and
        // their totals.
        idle();
        assertEquals("deposit 收入 20;tyre 支出 70;", rows(a));
        assertEquals("20.0 70.0", text(a, R.id.income) + " " + text(a, R.id.pay));
    }

    @Test
    public void incomeAndExpenseAddedShowInListAndMonthTotals() {
        loggedInUser("secret1");
        Activity a = open();
        Spinner months = a.findViewById(R.id.date_spinner);
        // The month spinner offers the current month and the five before it, newest first.
        assertEquals(6, months.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(YearMonth.now().minusMonths(i).toString(), months.getItemAtPosition(i));
        }

        add(a, 1, "rent", "100");
        assertEquals("添加成功", toast());
        add(a, 0, "fuel", "30");
        assertEquals("添加成功", toast());
        assertEquals("fuel 支出 30;rent 收入 100;", rows(a));
        assertEquals("100.0", text(a, R.id.income));
        assertEquals("30.0", text(a, R.id.pay));
        TextView time = ((ListView) a.findViewById(R.id.list_pay)).getChildAt(0).findViewById(R.id.item_time);
        // Only the year and month prefix of the entry's time is checked, since the rest depends on
        // when it was saved.
        assertEquals(YearMonth.now().toString(), time.getText().toString().substring(0, 7));

        tap(a, R.id.bt_back);
        Activity again = open();
        assertEquals("fuel 支出 30;rent 收入 100;", rows(again));
        assertEquals("100.0", text(again, R.id.income));
        assertEquals("30.0", text(again, R.id.pay));
        // Position 0 is deleted twice because the list reloads after each delete, moving the
        // second row up.
        longPressAndDelete(again, 0);
        longPressAndDelete(again, 0);
        assertEquals("", rows(again));
        assertEquals("0.0 0.0", text(again, R.id.income) + " " + text(again, R.id.pay));
    }

    @Test
    public void emptyFieldsFiltersDeleteKeepsSettlementAndRefreshReloads() {
        _User user = loggedInUser("secret1");
        Activity a = open();
        // An empty name or an empty amount is refused with the same toast.
        add(a, 1, "", "5");
        assertEquals("信息填写不完整", toast());
        add(a, 1, "tip", "");
        assertEquals("信息填写不完整", toast());

        add(a, 0, "fuel", "30");
        add(a, 1, "rent", "100");
        tap(a, R.id.income);
        assertEquals("rent 收入 100;", rows(a));
        tap(a, R.id.pay);
        assertEquals("fuel 支出 30;", rows(a));

        Cashbook settled = new Cashbook();
        settled.setUserid(user.getObjectId());
        settled.setCashbookname("订单结算     ");
        settled.setPayorincome("收入");
        settled.setCashbookmoney("200");
        settled.save(a);
        SwipeRefreshLayout swipe = a.findViewById(R.id.refresh_listview);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle();
        // The settlement tops the list, and income becomes 100 + 200 = 300.0.
        assertEquals("订单结算      收入 200;rent 收入 100;fuel 支出 30;", rows(a));
        assertEquals("300.0", text(a, R.id.income));

        longPressAndDelete(a, 0);
        // The settlement entry cannot be deleted, while the rent row at position 1 can, which
        // brings income down to 200.0.
        assertEquals("订单结算不可删除", toast());
        longPressAndDelete(a, 1);
        assertEquals("删除成功", toast());
        assertEquals("订单结算      收入 200;fuel 支出 30;", rows(a));
        assertEquals("200.0", text(a, R.id.income));
    }
}
