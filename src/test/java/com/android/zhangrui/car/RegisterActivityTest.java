/*
 * Tests registration with an SMS code. form opens the register screen, fills name, password and
 * phone, and taps the get-code button. The tests then type the code that smsCode reports for that
 * phone. A correct code is expected to register, start the login screen and finish, and the new
 * account then logs in. A wrong code, empty or short fields and a short phone number are refused
 * with toasts.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.zhangrui.car.activity.LoginActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.activity.RegisterActivity;

/** Register with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static Activity form(String name, String password, String phone) {
        Activity reg = start(RegisterActivity.class);
        type(reg, R.id.et_name, name);
        type(reg, R.id.et_password, password);
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.get_checkID);
        return reg;
    }

    @Test
    public void codeFromSmsRegistersAndTheNewAccountLogsIn() {
        String name = unique("reg"), phone = uniquePhone();
        Activity reg = form(name, "secret1", phone);
        assertEquals("发送成功", toast());
        type(reg, R.id.et_number, smsCode(phone));
        tap(reg, R.id.btn_reg);

        assertEquals("注册成功,返回登录界面", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted(reg));
        assertTrue(reg.isFinishing());
        assertEquals(MainActivity.class.getName(), login(name, "secret1"));
    }

    @Test
    public void wrongCodeBadFieldsAndBadPhoneAreRefused() {
        String name = unique("reg"), phone = uniquePhone();
        Activity reg = form(name, "secret1", phone);
        // Builds a six-digit code that always differs from the real one by adding one and
        // wrapping. For example, 123456 gives 123457 and 999999 gives 000000. The %06d format
        // keeps the leading zeros.
        String wrong = String.format("%06d", (Integer.parseInt(smsCode(phone)) + 1) % 1000000);
        type(reg, R.id.et_number, wrong);
        tap(reg, R.id.btn_reg);
        assertEquals("验证码错误", toast());
        assertNull(nextStarted(reg));
        assertNull(login(name, "secret1"));

        type(reg, R.id.et_name, "");
        type(reg, R.id.et_password, "");
        // The field checks are tested in this order: both fields empty, then the name, then the
        // password, then its length. Each step changes one field so that exactly one check fails.
        tap(reg, R.id.btn_reg);
        assertEquals("用户名或密码为空", toast());
        type(reg, R.id.et_password, "secret1");
        tap(reg, R.id.btn_reg);
        assertEquals("用户名不能为空", toast());
        type(reg, R.id.et_name, name);
        type(reg, R.id.et_password, "");
        tap(reg, R.id.btn_reg);
        assertEquals("密码不能为空", toast());
        type(reg, R.id.et_password, "12345");
        tap(reg, R.id.btn_reg);
        assertEquals("密码长度不能低于6位", toast());

        type(reg, R.id.et_phone, "1390000");
        tap(reg, R.id.get_checkID);
        assertEquals("请检查手机号是否正确", toast());
    }

    @Test
    public void backButtonClearsTheForm() {
        Activity reg = form(unique("reg"), "secret1", uniquePhone());
        type(reg, R.id.et_number, "123456");
        tap(reg, R.id.btn_back);
        for (int id : new int[] {R.id.et_name, R.id.et_password, R.id.et_phone, R.id.et_number}) {
            assertEquals("", text(reg, id));
        }
    }
}
