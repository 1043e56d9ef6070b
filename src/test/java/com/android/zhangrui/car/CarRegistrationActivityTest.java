/*
 * Exercises the rental form that books one or more cars into a single order. Cars are added by
 * plate through the add-car button, and the count, summed price and chosen-plates fields update
 * with each car; submitting saves an order and marks each car rented. form joins those three
 * fields so one assertion checks them together.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.zhangrui.car.activity.CarRegistrationActivity;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.bean.OrderInformation;

@RunWith(RobolectricTestRunner.class)
public class CarRegistrationActivityTest {

    private static String form(Activity act) {
        return text(act, R.id.et_number) + " " + text(act, R.id.et_price) + " " + text(act, R.id.et_choicecarnumber);
    }

    @Test
    public void twoCarsAreRentedInOneOrder() {
        String uid = loggedInUser("secret1").getObjectId();
        CarInformation a = car(uid, 200, "未出租"), b = car(uid, 150, "未出租");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CarRegistrationActivity.class);
        // Starting with carid prefills the first car, so only the second is added by hand.
        Activity act = start(CarRegistrationActivity.class, i.putExtra("carid", a.getCarnumber()));
        tap(act, R.id.btn_addcarnumber);
        add(act, b.getCarnumber());
        // Each chosen plate is followed by three spaces, so cars of 200 and 150 give count 2,
        // price 350 and this string.
        String cars = a.getCarnumber() + "   " + b.getCarnumber() + "   ";
        assertEquals("2 350 " + cars, form(act));
        type(act, R.id.et_discount, "九折");
        submit(act, "张三");
        assertEquals("登记成功", toast());
        OrderInformation o = order(uid);
        // The order is checked as one joined string; the take time is whatever the form prefilled,
        // read back from its field.
        assertEquals("未完成|0|张三|1101|13800000000|2|350|/天|九折|" + cars + text(act, R.id.et_taketime),
                String.join("|", o.getSuccessid(), o.getTotalprice(), o.getCustomername(), o.getID(),
                        o.getPhonenumber(), o.getNumber(), o.getPrice(), o.getClassifier(), o.getDiscount(),
                        o.getChoicecarnumber() + o.getTaketime()));
        assertTrue(o.getImg().startsWith("http"));
        assertEquals("已出租已出租", status(a) + status(b));
    }

    @Test
    public void refusedCarsMissingFieldsAndCancel() {
        String uid = loggedInUser("secret1").getObjectId();
        Activity act = start(CarRegistrationActivity.class);
        String taketime = text(act, R.id.et_taketime);
        // With the plate field empty, the add button only shows a toast.
        tap(act, R.id.btn_addcarnumber);
        assertEquals("请输入车号", toast());
        add(act, car(uid, 100, "已出租").getCarnumber());
        assertEquals("该车不存在或已出租", toast());
        // Resetting the toasts means the next check cannot pass on the earlier toast with the same
        // text.
        ShadowToast.reset();
        // A free car that belongs to another user id is refused in the same way as a rented car.
        add(act, car("other", 100, "未出租").getCarnumber());
        assertEquals("该车不存在或已出租", toast());
        add(act, car(uid, 120, "未出租").getCarnumber());
        // An empty customer name blocks the save, so no order exists for the user afterwards.
        submit(act, "");
        assertEquals("信息填写不全", toast());
        assertNull(order(uid));
        type(act, R.id.et_taketime, "x");
        // Cancel resets the form: the take time goes back to its prefilled value and the chosen
        // cars are cleared, so adding one car of 90 gives count 1 and price 90.
        tap(act, R.id.btn_cancel);
        assertEquals(taketime, text(act, R.id.et_taketime));
        String p = car(uid, 90, "未出租").getCarnumber();
        add(act, p);
        assertEquals("1 90 " + p + "   ", form(act));
    }
}
