package com.android.zhangrui.car;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.bmob.v3.listener.SaveListener;

import com.android.zhangrui.car.bean._User;

/**
 * Shared steps of the job tests. The Bmob stand-in keeps its rows for the whole test run, so every
 * test works with names and phones of its own.
 */
public final class AppTestSupport {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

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
        user.signUp(RuntimeEnvironment.getApplication(), new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        idle();
        user.login(RuntimeEnvironment.getApplication(), new SaveListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        idle();
        return user;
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
}
