/*
 * A waiting dialog that shows one line of text, built through Builder.
 */
package com.telvozo.jia.heartbeatgameline.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 登录时显示的等待对话框
 */
public class LoginDialog extends Dialog {

	public LoginDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;

		public Builder(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		public LoginDialog create() {
			LoginDialog dialog = new LoginDialog(context);
			TextView tv_message = new TextView(context);
			// Padding is in pixels, not dp.
			tv_message.setPadding(48, 48, 48, 48);
			tv_message.setText(message);
			dialog.setContentView(tv_message);
			// Back presses and outside taps don't dismiss it, so the code that shows it must
			// dismiss it.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
