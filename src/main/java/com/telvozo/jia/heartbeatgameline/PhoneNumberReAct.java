/*
 * Runs the verification-code step of phone registration: the user enters the code, may ask for it
 * again at most once every 60 seconds, and submits it to register. The SMS request and
 * registration each run on a new background thread and report back through one shared Handler.
 * Message ids from -1 to 60 count down the resend timer, and ids 71 to 81 carry status. A
 * successful registration saves the user with DBTools, opens MainActivity and finishes the login
 * screens.
 */
package com.telvozo.jia.heartbeatgameline;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.telvozo.jia.heartbeatgameline.util.NetUtil;
import com.telvozo.jia.heartbeatgameline.util.StringUtil;

import java.io.IOException;

/**
 * 输入 验证码的页面 ，设计在注册的流程内
 */
public class PhoneNumberReAct extends Activity implements View.OnClickListener {

	private TextView tv_phonenumber, tv_time;
	private EditText et_phonenumber;
	private ImageView iv_renext;
	private LinearLayout ll_resend;
	private Button bt_back;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other screens
	 * can finish this page.
	 */
	public static Activity PhoneNumberAct;
	// handle
	private static final int REERRO = 73;
	/**
	 * Status ids for the shared handler. They must stay at 70 or above, because the handler reads
	 * any id below 70 as seconds left on the countdown.
	 */
	private static final int SENDCODETOOF = 72;
	private static final int SENDCODEERRO = 71;
	private static final int REOK = 81;
	/**
	 * Set from the phoneNumber intent extra and null when that extra is absent. Both the code
	 * request and registration send it as it is.
	 */
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phonenre);

		PhoneNumberAct = this;

		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_renext = (ImageView) findViewById(R.id.iv_renext);
		ll_resend = (LinearLayout) findViewById(R.id.ll_resend);
		bt_back = (Button) findViewById(R.id.bt_back);

		iv_renext.setOnClickListener(this);
		ll_resend.setOnClickListener(this);
		bt_back.setOnClickListener(this);

		/**
		 * 判断 验证码框话的内容变化，当输入四位之后 ，下一步的按钮变为高亮
		 */
		et_phonenumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Dims the next button on every change and lights it only at exactly four
				// characters. isEmpty only rules out null for a CharSequence that is not a String,
				// so the length test decides. The button is still clickable while dimmed.
				iv_renext.setAlpha(0.3f);
				if (!StringUtil.isEmpty(s) && s.length() == 4) {
					iv_renext.setAlpha(1.0f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (getIntent().hasExtra("phoneNumber")) {
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			tv_phonenumber.setText(phoneNumber);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 从上次存的时间开始 ，看看过去了多少秒？ 六十秒之内不能再从新发
	 */
	private boolean getCodeTime() {

		SharedPreferences mySharedPreferences = getSharedPreferences(
				"codetime", Activity.MODE_PRIVATE);
		// No saved time means no earlier request, so it records the current time and allows the
		// send.
		if (mySharedPreferences == null
				|| StringUtil.isEmpty(mySharedPreferences
						.getString("codetime", ""))) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("codetime", String.valueOf(System
					.currentTimeMillis()));
			editor.commit();
			return true;
		}
		// A stored time more than 60 000 ms old restarts the window from now and allows the send.
		if (Long.valueOf(mySharedPreferences.getString("codetime", "")) < System
				.currentTimeMillis() - (1000 * 60)) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("codetime", String.valueOf(System
					.currentTimeMillis()));
			editor.commit();
			return true;
		} else {
			// This is the number of whole seconds left, rounded up. Example: a code sent 20 500 ms
			// ago gives (60000 - 20500) / 1000.0 = 39.5, which becomes 40, and the countdown
			// starts at 40.
			int time = (int) Math.ceil((1000 * 60 - (System.currentTimeMillis() - Long
					.valueOf(mySharedPreferences.getString("codetime", "")))) / 1000.0);
			// Caps the countdown at 60 when the stored time lies in the future, for instance after
			// the device clock was set back.
			if (time > 60) {
				time = 60;
			}
			handler.sendEmptyMessage(time);
			return false;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The request runs off the UI thread; a failure is posted back to the handler.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetUtil.sendSmsCode(phoneNumber)) {
					handler.sendEmptyMessage(SENDCODEERRO);
				}
			}
		});
		t.start();
	}

	/**
	 * 用手机号和验证码注册，成功后保存用户信息
	 */
	private void register() {
		// The code is read here on the UI thread, before the worker starts, because views are
		// touched only from the UI thread.
		final String code = et_phonenumber.getText().toString();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfo userinfo = NetUtil.phoneRegister(phoneNumber, code);
					if (userinfo != null) {
						DBTools tool = new DBTools(PhoneNumberReAct.this);
						tool.saveUserInfo(userinfo);
						handler.sendEmptyMessage(REOK);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached when registration returns null or throws IOException. Both cases show
				// the same failure toast.
				handler.sendEmptyMessage(REERRO);
			}
		});
		t.start();
	}

	/**
	 * 处理倒计时、验证码发送的提示，以及注册成功后的跳转
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Ids below 70 are countdown ticks, and -1 marks the end, which restores the resend
			// area.
			if (msg.what < 70) {
				if (msg.what == -1) {
					tv_time.setVisibility(View.GONE);
					ll_resend.setVisibility(View.VISIBLE);
				} else {
					// The first tick swaps the resend area for the timer.
					if (tv_time.getVisibility() != View.VISIBLE) {
						ll_resend.setVisibility(View.GONE);
						tv_time.setVisibility(View.VISIBLE);
					}
					tv_time.setText(msg.what + "s");
					// Each tick schedules the next one a second later. Starting at 3, it shows 3s,
					// 2s, 1s and 0s, then sends -1.
					handler.sendEmptyMessageDelayed(msg.what - 1, 1000);
				}
			} else {
				if (msg.what == SENDCODEERRO) {
					ll_resend.setVisibility(View.VISIBLE);
					Toast.makeText(PhoneNumberReAct.this, "获取验证码失败,请重试",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == SENDCODETOOF) {
					Toast.makeText(PhoneNumberReAct.this, "一分钟之后才能再次发送验证码",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == REERRO) {
					Toast.makeText(PhoneNumberReAct.this, "注册用户失败请退出重试",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == REOK) {
					// CLEAR_TOP removes any activities stacked above an existing MainActivity. The
					// two login screens are then closed through their static handles, and any
					// exception from that is ignored.
					Intent intent = new Intent(PhoneNumberReAct.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					try {
						if (LoginAct.LogAct != null) {
							LoginAct.LogAct.finish();
						}
						if (LoginsActivity.LoginsAct != null) {
							LoginsActivity.LoginsAct.finish();
						}
					} catch (Exception e) {
					}
					finish();
				}
			}
		}
	};

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.iv_renext:
			register();
			break;
		case R.id.ll_resend:
			if (getCodeTime()) {
				getCode();
			} else {
				handler.sendEmptyMessage(SENDCODETOOF);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// Clears the static handle only if it still points here, so a newer instance that replaced
		// it stays reachable. The line before drops pending ticks so they stop updating views
		// after destruction.
		if (PhoneNumberAct == this) {
			PhoneNumberAct = null;
		}
		super.onDestroy();
	}

}
