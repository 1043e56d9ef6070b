/*
 * Tests password reset by SMS code. requestCode opens the screen, enters a phone number and asks
 * for a code. reset enters the code, the new password and its repeat, then taps send. A registered
 * phone receives a code, and a correct reset finishes the screen with only the new password
 * accepted. An unregistered phone gets no code, and short, mismatched or wrong-code resets leave
 * the old password working.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobUser;

import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.activity.RetrievepasswordActivity;
import com.android.zhangrui.car.bean._User;

/** Reset the password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RetrievepasswordActivityTest {

    private static void reset(Activity screen, String code, String password, String again) {
        type(screen, R.id.et_number, code);
        type(screen, R.id.et_myinfnewpassword, password);
        type(screen, R.id.et_myinfandnewpassword, again);
        tap(screen, R.id.btn_send);
    }

    private static Activity requestCode(String phone) {
        Activity screen = start(RetrievepasswordActivity.class);
        type(screen, R.id.et_email, phone);
        tap(screen, R.id.get_checkID);
        return screen;
    }

    @Test
    public void registeredPhoneGetsCodeOnFirstTapAndResetsPassword() {
        _User user = loggedInUser("oldpass1");
        // Logging out after the user is created means the reset runs without a session.
        BmobUser.logOut(RuntimeEnvironment.getApplication());
        Activity screen = requestCode(user.getMobilePhoneNumber());
        assertEquals("发送成功", toast());
        String code = smsCode(user.getMobilePhoneNumber());
        assertNotNull(code);

        reset(screen, code, "newpass1", "newpass1");
        assertEquals("密码重置成功", toast());
        assertTrue(screen.isFinishing());
        assertNull(login(user.getUsername(), "oldpass1"));
        assertEquals(MainActivity.class.getName(), login(user.getUsername(), "newpass1"));
    }

    @Test
    public void unregisteredPhoneShortMismatchedAndWrongCodeAreRefused() {
        String stranger = uniquePhone();
        requestCode(stranger);
        assertEquals("该号码未被注册", toast());
        assertNull(smsCode(stranger));

        _User user = loggedInUser("oldpass1");
        BmobUser.logOut(RuntimeEnvironment.getApplication());
        Activity screen = requestCode(user.getMobilePhoneNumber());
        String code = smsCode(user.getMobilePhoneNumber());
        // The short and mismatched attempts use the real code, so these toasts come from the
        // password checks alone.
        reset(screen, code, "new12", "new12");
        assertEquals("新密码长度不能低于6位", toast());
        reset(screen, code, "newpass1", "newpass2");
        assertEquals("两次密码不一致,请重新输入", toast());
        // A code one more than the real one, wrapped to six digits, so that 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        reset(screen, wrong, "newpass1", "newpass1");
        assertEquals("密码重置失败", toast());
        assertFalse(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), login(user.getUsername(), "oldpass1"));
    }
}
