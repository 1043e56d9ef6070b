/*
 * Tests the unfinished-order screen. open logs a user in and creates two free cars priced 100 and
 * 50. It books both through the registration screen with a take time in the past, then opens
 * UnfinishedActivity for the saved order by its objectid. The tests then settle the bill through
 * the calculator, cancel the order, or open an unknown id. They check the order, car, payment and
 * cashbook rows through the helpers.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.activity.CalculatorActivity;
import com.android.zhangrui.car.activity.CarRegistrationActivity;
import com.android.zhangrui.car.activity.UnfinishedActivity;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.bean.Cashbook;
import com.android.zhangrui.car.bean.OrderInformation;
import com.android.zhangrui.car.bean.PaymentSettlement;

@RunWith(RobolectricTestRunner.class)
public class UnfinishedActivityTest {
    private String uid;
    private CarInformation a, b;

    private Activity open() {
        uid = loggedInUser("secret1").getObjectId();
        a = car(uid, 100, "未出租");
        b = car(uid, 50, "未出租");
        Activity reg = start(CarRegistrationActivity.class);
        add(reg, a.getCarnumber());
        add(reg, b.getCarnumber());
        // The take time uses the screen's date pattern, including its trailing space. It is set
        // 27*60+20 = 1640 minutes back, which is 1 day 3 hours 20 minutes.
        type(reg, R.id.et_taketime, new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ")
                .format(new Date(System.currentTimeMillis() - (27 * 60 + 20) * 60000)));
        submit(reg, "张三");
        Intent i = new Intent(reg, UnfinishedActivity.class).putExtra("objectid", order(uid).getObjectId());
        return start(UnfinishedActivity.class, i);
    }

    @Test
    public void billsStartedDaysAndSettles() {
        Activity act = open();
        // 300.00 is (100 + 50) per day times 2, with the started second day billed in full.
        assertEquals("1天3小时20分 300.00", text(act, R.id.totaltime) + " " + text(act, R.id.totalprice));
        tap(act, R.id.calculatormoney);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        Activity calc = start(CalculatorActivity.class, req.intent);
        // Keys in minus 20, evaluates and goes back, which moves the total from 300 to 280.
        for (int id : new int[] {R.id.cut, R.id.btn2, R.id.btn0, R.id.btnResult, R.id.bt_back}) {
            tap(calc, id);
        }
        // The calculator's result is handed back to the unfinished screen by hand, because the two
        // run as separate Robolectric activities.
        shadowOf(act).receiveResult(req.intent, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
        assertEquals("280.0", text(act, R.id.totalprice));
        tap(act, R.id.btn_call);
        assertEquals("tel:13800000000", shadowOf(act).getNextStartedActivity().getDataString());

        tap(act, R.id.btn_submit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("结算成功", toast());
        OrderInformation o = order(uid);
        assertEquals("已完成 1天3小时20分 280.0 " + text(act, R.id.et_returntime),
                o.getSuccessid() + " " + o.getTotaltime() + " " + o.getTotalprice() + " " + o.getReturntime());
        // Settling frees both cars again.
        assertEquals("未出租未出租", status(a) + status(b));
        // The anonymous subclass is needed because the query finds its table from the listener's
        // type argument. onSuccess copies the matches into OUT.
        assertEquals("280.0", first("userid", uid, new FindListener<PaymentSettlement>() {
            public void onSuccess(List<PaymentSettlement> l) {
                OUT.addAll(l);
            }

            public void onError(int i, String s) {
            }
        }).getTotalprice());
        Cashbook c = first("userid", uid, new FindListener<Cashbook>() {
            public void onSuccess(List<Cashbook> l) {
                OUT.addAll(l);
            }

            public void onError(int i, String s) {
            }
        });
        assertEquals("订单结算     收入280.0", c.getCashbookname() + c.getPayorincome() + c.getCashbookmoney());
    }

    @Test
    public void cancelFreesTheCarsAndDeletesTheOrder() {
        Activity act = open();
        tap(act, R.id.btn_cancel);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消订单成功", toast());
        assertNull(order(uid));
        assertEquals("未出租未出租", status(a) + status(b));
    }

    @Test
    public void anOrderThatCannotBeLoadedIsReportedAndClosed() {
        loggedInUser("secret1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UnfinishedActivity.class);
        Activity act = start(UnfinishedActivity.class, i.putExtra("objectid", "nosuchorder"));
        assertEquals("订单信息加载失败", toast());
        assertTrue(act.isFinishing());
    }
}
