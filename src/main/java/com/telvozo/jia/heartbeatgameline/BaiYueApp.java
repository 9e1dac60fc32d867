/*
 * Sets up app-wide state when the process starts: it keeps the application context, creates the
 * WeChat API object and loads the saved user into static fields that other classes read.
 */
package com.telvozo.jia.heartbeatgameline;

import android.app.Application;
import android.content.Context;

import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 应用入口：创建微信 API 对象，读取本地保存的用户信息
 */
public class BaiYueApp extends Application {

	// QQ 互联的 APP ID
	public static String mAppid = "YOUR_QQ_APP_ID";
	public static IWXAPI api;
	// 0 无分享，1 应用分享，2 游戏分享
	public static int WXTYPE;
	public static UserInfo userInfo;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The third argument asks the SDK to check the app signature.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		userInfo = new DBTools(this).getUserInfo();
	}

	public static Context getContext() {
		return context;
	}
}
