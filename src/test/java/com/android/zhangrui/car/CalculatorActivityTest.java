/*
 * Drives the calculator screen through its buttons and checks the display and the value it hands
 * back. press maps each character of a key string to a button id in IDS, taps it and returns the
 * display text, so each test writes its input as a string. open starts the activity with a
 * starting total, which the display shows before any key is pressed.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.zhangrui.car.activity.CalculatorActivity;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    /**
     * Order matters: each id sits at the index of its character in the key string used by press,
     * so digits are 0 to 9, '.' is 10, '=' is 15, 'C' taps btnClear and '<' taps btn_del.
     */
    static final int[] IDS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnPoint, R.id.add, R.id.cut, R.id.rid,
            R.id.divide, R.id.btnResult, R.id.btnClear, R.id.btn_del};
    private CalculatorActivity calc;

    private String press(String keys) {
        for (char k : keys.toCharArray()) {
            // A character missing from the key string gives indexOf -1 and so an
            // ArrayIndexOutOfBoundsException.
            tap(calc, IDS["0123456789.+-*/=C<".indexOf(k)]);
        }
        return text(calc, R.id.editText1);
    }

    @Before
    public void open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class);
        calc = start(CalculatorActivity.class, i.putExtra("totalprice", "300.00"));
    }

    @Test
    public void addsAndBackReturnsTheEntry() {
        assertEquals("300.00", text(calc, R.id.editText1));
        assertEquals("15.0", press("C12+3="));
        tap(calc, R.id.bt_back);
        // The back button returns the display to the caller with result code 2 under the extra
        // totalpriceend.
        assertEquals(2, shadowOf(calc).getResultCode());
        assertEquals("15.0", shadowOf(calc).getResultIntent().getStringExtra("totalpriceend"));
    }

    @Test
    public void operatorsRoundingDeleteAndDivisionByZero() {
        assertEquals("3.33", press("C10/3="));
        assertEquals("7.5", press("C9-1.5="));
        assertEquals("10.0", press("C2.5*4="));
        // After C12, delete leaves 1, the first point gives "1." and the second point changes
        // nothing.
        assertEquals("1.", press("C12<.."));
        assertEquals("除数不能为0", press("C7/0="));
        // The hardware back key also returns the display, even when it holds the division-by-zero
        // message.
        calc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("除数不能为0", shadowOf(calc).getResultIntent().getStringExtra("totalpriceend"));
    }
}
