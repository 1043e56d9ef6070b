/*
 * Tests the discount list, its add screen and deletion by long press. The list's background
 * resource shows whether the list is empty, nodiscount with no rows and blank with rows, and
 * background reads it through the shadow. pull calls the refresh listener directly and delete
 * picks the first popup item, and neither runs the looper, so each test chooses when the queued
 * work runs; the last test uses this to interleave deletes with a reload.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import com.android.zhangrui.car.activity.AddDiscountActivity;
import com.android.zhangrui.car.activity.DiscountActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.bean.Discount;
import com.android.zhangrui.car.bean._User;

/** Discounts. */
@RunWith(RobolectricTestRunner.class)
public class DiscountActivityTest {

    private Activity open() {
        return startFrom(start(MainActivity.class), R.id.btn_discount, DiscountActivity.class);
    }

    private ListView list(Activity a) {
        return a.findViewById(R.id.lv_discount);
    }

    private String rows(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            // getView is called with no convert view, so each row is built fresh from the
            // adapter's current data.
            sb.append(((TextView) list(a).getAdapter().getView(i, null, list(a))
                    .findViewById(R.id.item_discount)).getText()).append(';');
        }
        return sb.toString();
    }

    private int background(Activity a) {
        return shadowOf(list(a).getBackground()).getCreatedFromResId();
    }

    /** Pulls the list down; the reload it posts runs on the next idle. */
    private void pull(Activity a) {
        SwipeRefreshLayout swipe = a.findViewById(R.id.refresh_listview);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Long-presses a row and picks delete, leaving the answers on their way. */
    private void delete(Activity a, int position) {
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), list(a).getChildAt(position), position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
    }

    @Test
    public void fabAddsDiscountThatShowsAfterRefresh() {
        loggedInUser("secret1");
        Activity a = open();
        assertEquals("", rows(a));
        assertEquals(R.drawable.nodiscount, background(a));

        // The floating button starts the add screen; the test starts that recorded intent itself
        // and works the new screen.
        tap(a, R.id.fab);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AddDiscountActivity.class.getName(), next.getComponent().getClassName());
        Activity add = start(AddDiscountActivity.class, next);
        type(add, R.id.et_discount, "满三天九折");
        tap(add, R.id.btn_submit);
        assertEquals("添加成功", toast());
        // A successful add finishes the add screen, but the list shows the new discount only after
        // a pull and an idle.
        assertTrue(add.isFinishing());

        pull(a);
        idle();
        assertEquals("满三天九折;", rows(a));
        assertEquals(R.drawable.blank, background(a));
    }

    @Test
    public void emptyTextRefusedAndLongPressDeletes() {
        _User user = loggedInUser("secret1");
        Activity add = start(AddDiscountActivity.class);
        // Submitting with no text is refused and the add screen stays open.
        tap(add, R.id.btn_submit);
        assertEquals("信息填写不全", toast());
        assertEquals(false, add.isFinishing());

        Discount d = new Discount();
        d.setUserid(user.getObjectId());
        d.setDiscount("会员八折");
        // The discount is saved straight to the store before the list opens, so it appears on the
        // first load.
        d.save(add);
        Activity a = open();
        assertEquals("会员八折;", rows(a));

        delete(a, 0);
        idle();
        assertEquals("删除成功", toast());
        assertEquals("", rows(a));
        assertEquals(R.drawable.nodiscount, background(a));
    }

    @Test
    public void longPressWhileTheListReloadsDeletesTheRowShown() {
        _User user = loggedInUser("secret1");
        for (String text : new String[] {"会员八折", "满三天九折", "新客立减"}) {
            Discount d = new Discount();
            d.setUserid(user.getObjectId());
            d.setDiscount(text);
            d.save(RuntimeEnvironment.getApplication());
        }
        Activity a = open();
        pull(a);
        // Only one queued task runs here, so both deletes are issued before the reload has fully
        // run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        delete(a, 0);
        delete(a, 1);
        idle();
        assertEquals("删除成功", toast());
        // The list shows the newest first, and the only row left is the first one saved, so each
        // delete removed the row shown at its position when pressed, not a row shifted by the
        // reload or by the earlier delete.
        assertEquals("会员八折;", rows(a));
    }
}
