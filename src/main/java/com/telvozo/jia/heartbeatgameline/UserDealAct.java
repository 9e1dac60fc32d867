/*
 * Shows the user agreement layout and closes on click. onClick does not check which view fired
 * because only the back button is registered.
 */
package com.telvozo.jia.heartbeatgameline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 用户协议页面
 */
public class UserDealAct extends Activity implements View.OnClickListener {

	private Button bt_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userdeal);

		bt_back = (Button) findViewById(R.id.bt_userdealback);
		bt_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
}
