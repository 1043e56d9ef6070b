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

/**
 * Opens with the "totalprice" extra in the entry field and hands the entry back as "totalpriceend"
 * with result code 2 when leaving, so the caller must check for 2 rather than RESULT_OK.
 */
public class CalculatorActivity extends Activity {
	private EditText editText;
	private TextView textView,title,back;
	/**
	 * opt starts as "+", so pressing = with no operator adds the entry to n1, which starts at 0.
	 */
	private String opt = "+", totalprice;
	private float n1 = 0, n2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("计算器");
		back = (TextView) findViewById(R.id.bt_back);

		btn1 = (Button) findViewById(R.id.btn1);
		// Field names do not follow the ids (btn3 is the "2" key, btn2 is add, btn4 is =). The
		// shared listener switches on the view id, so only the id matters.
		btn3 = (Button) findViewById(R.id.btn2);
		btn5 = (Button) findViewById(R.id.btn3);
		btn6 = (Button) findViewById(R.id.btn4);
		btn7 = (Button) findViewById(R.id.btn5);
		btn8 = (Button) findViewById(R.id.btn6);
		btn9 = (Button) findViewById(R.id.btn7);
		btn10 = (Button) findViewById(R.id.btn8);
		btn11 = (Button) findViewById(R.id.btn9);
		btn12 = (Button) findViewById(R.id.btn0);
		btn13 = (Button) findViewById(R.id.btnPoint);
		btn14 = (Button) findViewById(R.id.divide);// 除
		btn15 = (Button) findViewById(R.id.rid);// 乘
		btn16 = (Button) findViewById(R.id.cut);// 减
		btn2 = (Button) findViewById(R.id.add);// 加
		btn19 = (Button) findViewById(R.id.btnClear);// C
		btn20 = (Button) findViewById(R.id.btn_del);// 删除
		btn4 = (Button) findViewById(R.id.btnResult);// =

		editText = (EditText) findViewById(R.id.editText1);
		textView = (TextView) findViewById(R.id.textView1);
		// With no extra, the entry starts empty.
		totalprice = this.getIntent().getStringExtra("totalprice");
		editText.setText(totalprice);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent retIt = new Intent();  
                retIt.putExtra("totalpriceend", editText.getText().toString());   
                CalculatorActivity.this.setResult(2, retIt);  
                CalculatorActivity.this.finish();  
			}
		});
		btn1.setOnClickListener(lisenter);
		btn2.setOnClickListener(lisenter);
		btn3.setOnClickListener(lisenter);
		btn4.setOnClickListener(lisenter);
		btn5.setOnClickListener(lisenter);
		btn6.setOnClickListener(lisenter);
		btn7.setOnClickListener(lisenter);
		btn8.setOnClickListener(lisenter);
		btn9.setOnClickListener(lisenter);
		btn10.setOnClickListener(lisenter);
		btn11.setOnClickListener(lisenter);
		btn12.setOnClickListener(lisenter);
		btn13.setOnClickListener(lisenter);
		btn14.setOnClickListener(lisenter);
		btn15.setOnClickListener(lisenter);
		btn16.setOnClickListener(lisenter);
		btn19.setOnClickListener(lisenter);
		btn20.setOnClickListener(lisenter);

	}

	/**
	 * One listener serves every key and dispatches by view id. Any exception, such as parsing an
	 * empty entry or the division message, is swallowed, so that key press does nothing.
	 */
	private View.OnClickListener lisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			try {
				switch (btn.getId()) {
				// An operator key parses the entry into n1 and clears it. No pending operation is
				// evaluated, so a second operator starts over with the current entry as n1.
				case R.id.cut:// 减
					String tempStr = editText.getText().toString();
					n1 = Float.parseFloat(tempStr);
					opt = "-";
					editText.setText("");
					// n1 is a float, so the line shows "5.0-" for an entry of 5.
					textView.setText(n1 + opt);
					break;
				case R.id.add: // 加
					String tempStr2 = editText.getText().toString();
					n1 = Float.parseFloat(tempStr2);
					opt = "+";
					textView.setText(n1 + opt);
					editText.setText("");
					break;
				case R.id.rid: // 乘
					String tempStr6 = editText.getText().toString();
					n1 = Float.parseFloat(tempStr6);
					opt = "*";
					editText.setText("");
					textView.setText(n1 + " × ");
					break;
				case R.id.btn_del: // 删除
					String Tempeddelete = editText.getText().toString();
					String Tempttdelete = textView.getText().toString();
					// The expression line is trimmed only when the entry has text, so the two
					// displays drop the same last character.
					if (Tempeddelete.length() > 0) {
						textView.setText(Tempttdelete.substring(0, Tempttdelete.length() - 1));
					}
					editText.setText(Tempeddelete.substring(0, Tempeddelete.length() - 1));
					break;

				case R.id.divide: // 除
					String tempStr5 = editText.getText().toString();
					n1 = Float.parseFloat(tempStr5);
					opt = "/";
					editText.setText("");
					textView.setText(n1 + " ÷ ");
					break;

				case R.id.btnClear: // 清空
					textView.setText("");
					editText.setText("");
					break;
				// Each digit is appended to both the entry and the expression line.
				case R.id.btn1: // 1
					String tempStr3 = editText.getText().toString();
					editText.setText(tempStr3 + "1");
					String tempStr5_2 = textView.getText().toString();
					textView.setText(tempStr5_2 + "1");
					break;
				case R.id.btn2:// 2
					String tempStr1 = editText.getText().toString();
					editText.setText(tempStr1 + "2");
					String tempStr6_2 = textView.getText().toString();
					textView.setText(tempStr6_2 + "2");
					break;
				case R.id.btn3:// 3
					String tempStr2_3 = editText.getText().toString();
					editText.setText(tempStr2_3 + "3");
					String tempStr5_3 = textView.getText().toString();
					textView.setText(tempStr5_3 + "3");
					break;
				case R.id.btn4:// 4
					String tempStr2_4 = editText.getText().toString();
					editText.setText(tempStr2_4 + "4");
					String tempStr5_4 = textView.getText().toString();
					textView.setText(tempStr5_4 + "4");
					break;
				case R.id.btn5:// 5
					String tempStr2_5 = editText.getText().toString();
					editText.setText(tempStr2_5 + "5");
					String tempStr5_5 = textView.getText().toString();
					textView.setText(tempStr5_5 + "5");
					break;
				case R.id.btn6:// 6
					String tempStr2_6 = editText.getText().toString();
					editText.setText(tempStr2_6 + "6");
					String tempStr5_6 = textView.getText().toString();
					textView.setText(tempStr5_6 + "6");
					break;
				case R.id.btn7:// 7
					String tempStr2_7 = editText.getText().toString();
					editText.setText(tempStr2_7 + "7");
					String tempStr5_7 = textView.getText().toString();
					textView.setText(tempStr5_7 + "7");
					break;
				case R.id.btn8: // 8
					String tempStr2_8 = editText.getText().toString();
					editText.setText(tempStr2_8 + "8");
					String tempStr5_8 = textView.getText().toString();
					textView.setText(tempStr5_8 + "8");

					break;
				case R.id.btn9:// 9
					String tempStr2_9 = editText.getText().toString();
					editText.setText(tempStr2_9 + "9");
					String tempStr5_9 = textView.getText().toString();
					textView.setText(tempStr5_9 + "9");
					break;
				case R.id.btn0:// 0
					String tempStr2_2 = editText.getText().toString();
					editText.setText(tempStr2_2 + "0");
					String temptt1 = textView.getText().toString();
					textView.setText(temptt1 + "0");
					break;
				case R.id.btnPoint:// .
					String tempStr2_1 = editText.getText().toString();
					// An entry may hold only one decimal point. On an empty entry the point goes
					// into the entry but not onto the expression line.
					if (tempStr2_1.indexOf(".") == -1) {

						if (tempStr2_1.equals("0")) {
							editText.setText(("0.").toString());
							textView.setText(textView.getText() + ".");
						} else if (tempStr2_1.equals("")) {

						} else {
							textView.setText(textView.getText() + ".");
						}
						editText.setText(tempStr2_1 + ".");
					}
					break;
				case R.id.btnResult:// = 结果
					// opt is only ever assigned one of these four literals, and the branches below
					// rely on that.
					if (opt == "+") { // 表示加法运算
						String tempStr1_2 = editText.getText().toString();
						n2 = Float.parseFloat(tempStr1_2);
						textView.setText(n1 + opt + n2 + "=");
						editText.setText((n1 + n2) + "");

					} else if (opt == "-") { // 表示减法运算

						String tem = editText.getText().toString();
						n2 = Float.parseFloat(tem);
						textView.setText(n1 + opt + n2 + "=");

						editText.setText((n1 - n2) + "");

					} else if (opt == "*") { // 表示乘法运算
						String tem2 = editText.getText().toString();
						n2 = Float.parseFloat(tem2);
						textView.setText(n1 + " × " + n2 + "=");
						editText.setText((n1 * n2) + "");

					} else if (opt == "/") { // 表示除法运算
						String tem3 = editText.getText().toString();
						n2 = Float.parseFloat(tem3);
						// break skips the rounding below, so the message text is never parsed as a
						// number.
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
					editText.setText(resultnumber + "");
					break;
				}

			} catch (Exception e) {
			}
		}

	};

	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10,
			btn11, btn12, btn13, btn14, btn15, btn16, btn19, btn20;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns whatever the entry shows, which may be the division-by-zero message.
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
