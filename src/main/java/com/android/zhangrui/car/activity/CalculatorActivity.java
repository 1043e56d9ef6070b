/*
 * A two-operand calculator whose entry field starts from the "totalprice" extra. Its current entry
 * is returned as the "totalpriceend" extra with result code 2 when the user leaves by the title
 * back button or the hardware back key. One shared listener handles every button: digits are
 * appended to both the entry (editText) and the expression line (textView), and an operator parses
 * the entry into n1, records opt and clears the entry. The equals button parses n2, applies opt
 * and rounds the result to two decimals. Any exception thrown inside the listener is swallowed.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.zhangrui.car.R;

public class CalculatorActivity extends Activity {
	private EditText editText;
	private TextView textView,title,back;
	/**
	 * opt starts as "+", so pressing equals before any operator adds n1 (initially 0) to the
	 * entry.
	 */
	private String opt = "+", totalprice;
	/**
	 * n1 holds the first operand until the next operator press; n2 is reparsed from the entry on
	 * each equals.
	 */
	private float n1 = 0, n2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("计算器");
		back = (TextView) findViewById(R.id.bt_back);

		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		btn5 = (Button) findViewById(R.id.btn5);
		btn6 = (Button) findViewById(R.id.btn6);
		btn7 = (Button) findViewById(R.id.btn7);
		btn8 = (Button) findViewById(R.id.btn8);
		btn9 = (Button) findViewById(R.id.btn9);
		btn0 = (Button) findViewById(R.id.btn0);
		btnPoint = (Button) findViewById(R.id.btnPoint);
		btnDivide = (Button) findViewById(R.id.divide);// 除
		btnMultiply = (Button) findViewById(R.id.rid);// 乘
		btnSubtract = (Button) findViewById(R.id.cut);// 减
		btnAdd = (Button) findViewById(R.id.add);// 加
		btnClear = (Button) findViewById(R.id.btnClear);// C
		btnDel = (Button) findViewById(R.id.btn_del);// 删除
		btnResult = (Button) findViewById(R.id.btnResult);// =

		editText = (EditText) findViewById(R.id.editText1);
		textView = (TextView) findViewById(R.id.textView1);
		// Prefills the entry with the price passed by the caller, so it can be used at once as an
		// operand.
		totalprice = this.getIntent().getStringExtra("totalprice");
		editText.setText(totalprice);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the same reply as onKeyDown, so both ways out return the current entry
				// text with result code 2.
				Intent retIt = new Intent();  
                retIt.putExtra("totalpriceend", editText.getText().toString());   
                CalculatorActivity.this.setResult(2, retIt);  
                CalculatorActivity.this.finish();  
			}
		});
		btn1.setOnClickListener(listener);
		btnAdd.setOnClickListener(listener);
		btn2.setOnClickListener(listener);
		btnResult.setOnClickListener(listener);
		btn3.setOnClickListener(listener);
		btn4.setOnClickListener(listener);
		btn5.setOnClickListener(listener);
		btn6.setOnClickListener(listener);
		btn7.setOnClickListener(listener);
		btn8.setOnClickListener(listener);
		btn9.setOnClickListener(listener);
		btn0.setOnClickListener(listener);
		btnPoint.setOnClickListener(listener);
		btnDivide.setOnClickListener(listener);
		btnMultiply.setOnClickListener(listener);
		btnSubtract.setOnClickListener(listener);
		btnClear.setOnClickListener(listener);
		btnDel.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A parse failure, such as an operator or equals pressed on an empty entry, ends the
			// click here; changes made before the exception stay on screen.
			try {
				switch (v.getId()) {
				case R.id.cut:// 减
					// The entry is parsed as a float, so "12" is shown back as "12.0-" on the
					// expression line.
					n1 = Float.parseFloat(editText.getText().toString());
					opt = "-";
					editText.setText("");
					textView.setText(n1 + opt);
					break;
				case R.id.add: // 加
					n1 = Float.parseFloat(editText.getText().toString());
					opt = "+";
					textView.setText(n1 + opt);
					editText.setText("");
					break;
				case R.id.rid: // 乘
					n1 = Float.parseFloat(editText.getText().toString());
					opt = "*";
					editText.setText("");
					textView.setText(n1 + " × ");
					break;
				case R.id.btn_del: // 删除
					String entry = editText.getText().toString();
					String expression = textView.getText().toString();
					// The expression line is shortened only when there is an entry character to
					// remove. On an empty entry the substring below throws, and the catch swallows
					// it.
					if (entry.length() > 0) {
						textView.setText(expression.substring(0, expression.length() - 1));
					}
					editText.setText(entry.substring(0, entry.length() - 1));
					break;

				case R.id.divide: // 除
					n1 = Float.parseFloat(editText.getText().toString());
					opt = "/";
					editText.setText("");
					textView.setText(n1 + " ÷ ");
					break;

				case R.id.btnClear: // 清空
					textView.setText("");
					editText.setText("");
					break;
				case R.id.btn1: // 1
					editText.setText(editText.getText() + "1");
					textView.setText(textView.getText() + "1");
					break;
				case R.id.btn2:// 2
					editText.setText(editText.getText() + "2");
					textView.setText(textView.getText() + "2");
					break;
				case R.id.btn3:// 3
					editText.setText(editText.getText() + "3");
					textView.setText(textView.getText() + "3");
					break;
				case R.id.btn4:// 4
					editText.setText(editText.getText() + "4");
					textView.setText(textView.getText() + "4");
					break;
				case R.id.btn5:// 5
					editText.setText(editText.getText() + "5");
					textView.setText(textView.getText() + "5");
					break;
				case R.id.btn6:// 6
					editText.setText(editText.getText() + "6");
					textView.setText(textView.getText() + "6");
					break;
				case R.id.btn7:// 7
					editText.setText(editText.getText() + "7");
					textView.setText(textView.getText() + "7");
					break;
				case R.id.btn8: // 8
					editText.setText(editText.getText() + "8");
					textView.setText(textView.getText() + "8");

					break;
				case R.id.btn9:// 9
					editText.setText(editText.getText() + "9");
					textView.setText(textView.getText() + "9");
					break;
				case R.id.btn0:// 0
					editText.setText(editText.getText() + "0");
					textView.setText(textView.getText() + "0");
					break;
				case R.id.btnPoint:// .
					String current = editText.getText().toString();
					if (current.indexOf(".") == -1) {

						if (current.equals("0")) {
							editText.setText("0.");
							textView.setText(textView.getText() + ".");
						} else if (current.equals("")) {

						} else {
							textView.setText(textView.getText() + ".");
						}
						editText.setText(current + ".");
					}
					break;
				case R.id.btnResult:// = 结果
					if (opt == "+") { // 表示加法运算
						n2 = Float.parseFloat(editText.getText().toString());
						// For example, n1 = 2 and an entry of 3 show "2.0+3.0=" and set the entry
						// to "5.0" before rounding.
						textView.setText(n1 + opt + n2 + "=");
						editText.setText((n1 + n2) + "");

					} else if (opt == "-") { // 表示减法运算

						n2 = Float.parseFloat(editText.getText().toString());
						textView.setText(n1 + opt + n2 + "=");

						editText.setText((n1 - n2) + "");

					} else if (opt == "*") { // 表示乘法运算
						n2 = Float.parseFloat(editText.getText().toString());
						textView.setText(n1 + " × " + n2 + "=");
						editText.setText((n1 * n2) + "");

					} else if (opt == "/") { // 表示除法运算
						n2 = Float.parseFloat(editText.getText().toString());
						// A zero divisor writes a message into the entry, and the break leaves the
						// switch before the rounding step, which could not parse that message.
						if (n2 == 0) {
							editText.setText("除数不能为0");
							textView.setText("");
							break;
						} else {
							textView.setText(n1 + " ÷ " + n2 + "=");
							editText.setText((n1 / n2) + "");
						}
					}
					// 结果保留两位小数
					float resultnumber = (float) Math.round((double) (Float.parseFloat(editText.getText().toString()) * 100)) / 100;
					// resultnumber is rounded to two decimals: 10 ÷ 3 gives 3.3333333, times 100
					// is 333.33334, which rounds to 333, and dividing by 100 gives 3.33 for the
					// entry.
					editText.setText(resultnumber + "");
					break;
				}

			} catch (Exception e) {
			}
		}

	};

	/**
	 * Assigned in onCreate and all wired to the shared listener, which tells them apart by view
	 * id.
	 */
	private Button btn1, btnAdd, btn2, btnResult, btn3, btn4, btn5, btn6, btn7, btn8,
			btn9, btn0, btnPoint, btnDivide, btnMultiply, btnSubtract, btnClear, btnDel;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same reply as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 拦截系统自带的返回按键，返回计算结果
	       	Intent retIt = new Intent();  
            retIt.putExtra("totalpriceend", editText.getText().toString());   
            CalculatorActivity.this.setResult(2, retIt);  
            CalculatorActivity.this.finish();  
		}
		// 返回键在此消费，其余按键交给系统处理
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
