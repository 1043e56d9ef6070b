package com.android.zhangrui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.android.zhangrui.car.activity.LoginActivity;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.bean.OrderInformation;
import com.android.zhangrui.car.bean._User;

/**
 * Shared steps of the job tests. The Bmob stand-in keeps its rows for the whole test run, so every
 * test works with names and phones of its own.
 */
public final class AppTestSupport {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** Rows the listeners given to first() collect. */
    public static final List<Object> OUT = new ArrayList<>();

    private AppTestSupport() {
    }

    /** A name no other test uses. */
    public static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000 + "_" + SEQUENCE.incrementAndGet();
    }

    /** An 11-digit phone number no other test uses. */
    public static String uniquePhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + SEQUENCE.incrementAndGet()) % 100000000);
    }

    /** Lets the main Looper deliver every pending callback. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main Looper until the condition holds (for work on other threads), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs a user up and logs it in through the stand-in, as a finished registration and login leave it. */
    public static _User loggedInUser(String password) {
        _User user = new _User();
        user.setUsername(unique("user"));
        user.setPassword(password);
        user.setMobilePhoneNumber(uniquePhone());
        SaveListener ignored = new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        };
        user.signUp(RuntimeEnvironment.getApplication(), ignored);
        idle();
        user.login(RuntimeEnvironment.getApplication(), ignored);
        idle();
        return user;
    }

    /** Logs in on LoginActivity and returns the class name of the screen it opens, or null. */
    public static String login(String name, String password) {
        Activity login = start(LoginActivity.class);
        type(login, R.id.et_name, name);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return nextStarted(login);
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view and lets the callbacks it starts arrive. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + view, view.performClick());
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class name of the next activity this one started, or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps a button on one screen, checks that it starts the given screen, and starts that screen. */
    public static <T extends Activity> T startFrom(Activity from, int button, Class<T> screen) {
        tap(from, button);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** The last SMS code the stand-in wrote to the log for this phone. */
    public static String smsCode(String phone) {
        String code = null;
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("BmobSMS");
        for (ShadowLog.LogItem item : items) {
            if (item.type == Log.INFO && item.msg.contains(phone)) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    /** Saves a car of this user with a new plate, price and status. */
    public static CarInformation car(String uid, int price, String status) {
        CarInformation c = new CarInformation();
        c.setUserid(uid);
        c.setCarnumber(unique("P"));
        c.setPrice(price);
        c.setChoiceid(status);
        c.save(RuntimeEnvironment.getApplication());
        return c;
    }

    /** The first row whose key equals the value (the listener fills OUT), or null. */
    public static <T> T first(String key, Object value, FindListener<T> l) {
        OUT.clear();
        new BmobQuery<T>().addWhereEqualTo(key, value).findObjects(RuntimeEnvironment.getApplication(), l);
        idle();
        return OUT.isEmpty() ? null : (T) OUT.get(0);
    }

    /** The first order of this user, or null. */
    public static OrderInformation order(String uid) {
        return first("userid", uid, new FindListener<OrderInformation>() {
            public void onSuccess(List<OrderInformation> l) {
                OUT.addAll(l);
            }

            public void onError(int i, String s) {
            }
        });
    }

    /** The status the stand-in holds for this car. */
    public static String status(CarInformation c) {
        return first("carnumber", c.getCarnumber(), new FindListener<CarInformation>() {
            public void onSuccess(List<CarInformation> l) {
                OUT.addAll(l);
            }

            public void onError(int i, String s) {
            }
        }).getChoiceid();
    }

    /** Clicks a button of the latest alert dialog and lets its callbacks arrive. */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Adds a car by its plate on the car registration form. */
    public static void add(Activity act, String plate) {
        type(act, R.id.et_carnumber, plate);
        tap(act, R.id.btn_addcarnumber);
    }

    /** Fills in the customer on the car registration form, submits and confirms. */
    public static void submit(Activity act, String name) {
        type(act, R.id.et_name, name);
        type(act, R.id.et_id, "1101");
        type(act, R.id.et_phonenumber, "13800000000");
        tap(act, R.id.btn_submit);
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
