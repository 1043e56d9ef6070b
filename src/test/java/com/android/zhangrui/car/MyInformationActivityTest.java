/*
 * Tests the password change on the profile screen. change fills the current, new and repeated
 * password fields and taps the modify button. confirm answers the dialog that a valid request
 * opens. A confirmed change with the right current password is expected to log out, open the login
 * screen and accept only the new password afterwards. Invalid input gives toasts and no dialog,
 * and a declined or rejected change leaves the session and the old password in place.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bmob.v3.BmobUser;

import com.android.zhangrui.car.activity.LoginActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.activity.MyInformationActivity;
import com.android.zhangrui.car.bean._User;

/** My information and password change. */
@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

    private static void change(Activity screen, String current, String password, String again) {
        type(screen, R.id.et_myinfpassword, current);
        type(screen, R.id.et_myinfnewpassword, password);
        type(screen, R.id.et_myinfandnewpassword, again);
        tap(screen, R.id.btn_modifypassword);
    }

    /**
     * Fails unless the latest dialog is still showing, which also proves that the preceding change
     * passed its field checks.
     */
    private static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void showsUserAndChangedPasswordLogsOutToLogin() {
        _User user = loggedInUser("oldpass1");
        Activity screen = start(MyInformationActivity.class);
        assertEquals(user.getUsername(), text(screen, R.id.et_myinfname));
        // The phone number is expected in the field with id et_myinfemail.
        assertEquals(user.getMobilePhoneNumber(), text(screen, R.id.et_myinfemail));

        change(screen, "oldpass1", "newpass1", "newpass1");
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("密码修改成功,请重新登录", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted(screen));
        assertNull(BmobUser.getCurrentUser(screen));
        assertNull(login(user.getUsername(), "oldpass1"));
        assertEquals(MainActivity.class.getName(), login(user.getUsername(), "newpass1"));
    }

    @Test
    public void emptyOrWrongCurrentShortMismatchedAndDeclinedAreRefused() {
        _User user = loggedInUser("oldpass1");
        Activity screen = start(MyInformationActivity.class);
        change(screen, "", "newpass1", "newpass1");
        assertEquals("当前密码不正确", toast());
        change(screen, "oldpass1", "new12", "new12");
        assertEquals("新密码长度不能低于6位", toast());
        change(screen, "oldpass1", "newpass1", "newpass2");
        assertEquals("两次密码不一致,请重新输入", toast());
        // None of the three refusals may have opened the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        change(screen, "oldpass1", "newpass1", "newpass1");
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // A wrong current password gets past the form checks and the dialog, and is refused only
        // after the user confirms.
        change(screen, "wrong12", "newpass1", "newpass1");
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("密码修改失败", toast());
        assertNull(nextStarted(screen));
        assertEquals(user.getObjectId(), BmobUser.getCurrentUser(screen).getObjectId());
        BmobUser.logOut(screen);
        assertEquals(MainActivity.class.getName(), login(user.getUsername(), "oldpass1"));
    }
}
