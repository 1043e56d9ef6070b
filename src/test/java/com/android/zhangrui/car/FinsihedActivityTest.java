/*
 * Tests the screen for a finished order, which shows the order's fields and deletes the order
 * after a confirmation dialog. The test sets each text field of the order by reflection to its own
 * field name followed by "!", so a field shown in the wrong view fails with a readable mismatch.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.zhangrui.car.activity.FinsihedActivity;
import com.android.zhangrui.car.bean.OrderInformation;

@RunWith(RobolectricTestRunner.class)
public class FinsihedActivityTest {
    /**
     * Each id lines up with the field name at the same index in the test's split list, so f[i] +
     * "!" is the expected text of IDS[i]; the spinner entry is matched to classifier.
     */
    static final int[] IDS = {R.id.et_name, R.id.et_id, R.id.et_choicecarnumber, R.id.et_discount,
            R.id.et_number, R.id.et_phonenumber, R.id.et_price, R.id.et_taketime, R.id.spinner,
            R.id.et_returntime, R.id.totaltime, R.id.totalprice};

    private static FinsihedActivity open(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FinsihedActivity.class);
        return start(FinsihedActivity.class, i.putExtra("objectid", id));
    }

    @Test
    public void showsEveryFieldAndDeletesAfterConfirming() {
        String[] f = ("customername ID choicecarnumber discount number phonenumber price taketime classifier"
                + " returntime totaltime totalprice").split(" ");
        OrderInformation o = new OrderInformation();
        o.setSuccessid("已完成");
        for (String s : f) {
            ReflectionHelpers.setField(o, s, s + "!");
        }
        o.save(RuntimeEnvironment.getApplication());
        FinsihedActivity act = open(o.getObjectId());
        for (int i = 0; i < IDS.length; i++) {
            assertEquals(f[i] + "!", text(act, IDS[i]));
        }
        tap(act, R.id.btn_submit);
        // A negative answer leaves the order and the screen in place; a second tap with a positive
        // answer deletes the order.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(act.isFinishing());
        tap(act, R.id.btn_submit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除订单成功", toast());
        assertTrue(act.isFinishing());

        // Reopening the deleted id and confirming again gives the failure toast, which shows the
        // order is gone from the store.
        FinsihedActivity gone = open(o.getObjectId());
        tap(gone, R.id.btn_submit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除订单失败", toast());
    }
}
