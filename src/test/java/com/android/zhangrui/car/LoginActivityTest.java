/*
 * Drives the login screen under Robolectric through the shared helpers, checking toasts, the next
 * started activity and the Bmob current user. The first two tests create a user and then log out,
 * so no session exists when the launcher starts and the login screen opens. The third test follows
 * the register and forgot-password links.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobUser;

import com.android.zhangrui.car.activity.LoginActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.activity.RegisterActivity;
import com.android.zhangrui.car.activity.RetrievepasswordActivity;
import com.android.zhangrui.car.bean._User;

/** Log in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Resolves the entry activity from the package manager's launch intent, so the tests check
     * what the manifest declares instead of naming LoginActivity. If there is no launch intent,
     * intent is null and the getComponent call throws a NullPointerException.
     */
    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void userLogsInFromTheLauncherAndLandsOnMainActivity() throws Exception {
        _User user = loggedInUser("secret1");
        BmobUser.logOut(RuntimeEnvironment.getApplication());
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());

        type(login, R.id.et_name, user.getUsername());
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.btn_login);

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals(user.getObjectId(), BmobUser.getCurrentUser(login).getObjectId());
    }

    @Test
    public void wrongPasswordUnknownUserAndEmptyFieldsAreRefused() throws Exception {
        _User user = loggedInUser("secret1");
        BmobUser.logOut(RuntimeEnvironment.getApplication());
        Activity login = launch();

        tap(login, R.id.btn_login);
        assertEquals("用户名或密码为空", toast());

        type(login, R.id.et_name, user.getUsername());
        type(login, R.id.et_password, "wrong12");
        tap(login, R.id.btn_login);
        assertEquals("用户名或密码错误", toast());

        // A wrong password and an unknown user are both expected to give the same toast, so the
        // message does not say which of the two failed.
        type(login, R.id.et_name, unique("nobody"));
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.btn_login);
        assertEquals("用户名或密码错误", toast());
        // After the three refused attempts, no activity was started and no session exists.
        assertEquals(null, nextStarted(login));
        assertEquals(null, BmobUser.getCurrentUser(login));
    }

    @Test
    public void linksOpenRegisterAndRetrievePassword() throws Exception {
        Activity login = launch();
        tap(login, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), nextStarted(login));
        tap(login, R.id.tv_forget);
        assertEquals(RetrievepasswordActivity.class.getName(), nextStarted(login));
    }
}
