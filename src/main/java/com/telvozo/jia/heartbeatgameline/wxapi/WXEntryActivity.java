/*
 * Finishes a WeChat login or share that the WeChat SDK hands back to the app. onCreate passes the
 * launching intent to the SDK, which then calls onResp on this activity. After a successful login,
 * a worker thread swaps the returned code for an access token and openid, then fetches the WeChat
 * profile and turns it into registration data. A second thread registers that data with the app
 * server and stores the returned user in the local database. Each worker reports back by sending a
 * message code to the handler, which runs on the main thread and either shows an error or opens
 * the main screen.
 */
package com.telvozo.jia.heartbeatgameline.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telvozo.jia.heartbeatgameline.BaiYueApp;
import com.telvozo.jia.heartbeatgameline.LoginAct;
import com.telvozo.jia.heartbeatgameline.LoginsActivity;
import com.telvozo.jia.heartbeatgameline.MainActivity;
import com.telvozo.jia.heartbeatgameline.bean.RegisterUserInfo;
import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.telvozo.jia.heartbeatgameline.util.HttpFileUpTool;
import com.telvozo.jia.heartbeatgameline.util.NetUtil;
import com.telvozo.jia.heartbeatgameline.util.UserInfoUitl;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调类，需放在 包名.wxapi 下
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{


	private Bundle bundle;
	/**
	 * Message codes the worker threads send to the handler; the handler tests only for REERRO, so
	 * any other code counts as success.
	 */
	private final static int GETINFOFROMWX=1;
	private static final int USERREGISTER=2;
	private static final int REERRO=3;

	public JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//交给微信 SDK 处理回调
		BaiYueApp.api.handleIntent(getIntent(), this);


	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(final BaseResp baseResp) {
		// The login response is rebuilt from this activity's intent extras; its errStr and errCode
		// are only logged.
		bundle = this.getIntent().getExtras();
		SendAuth.Resp resp = new SendAuth.Resp(bundle);
		Log.e("onResp",resp.errStr+"onResp");
		Log.e("onResp",resp.errCode+"onResp");
		if(baseResp.errCode==BaseResp.ErrCode.ERR_OK){
			if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
				final String code= resp.code;
				// Android forbids network calls on the main thread, so the token request and the
				// profile request run one after the other on this worker thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						getToken(code);
					}
				});
				t.start();
			}else if(baseResp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
				//分享回调
				finish();
			}
		}else{
			// A cancelled or failed response resets WXTYPE to 0 before closing.
			BaiYueApp.WXTYPE=0;
			finish();
		}
	}
//获得微信服务器的 access_token
	private void getToken(String code){
		// response stays null if the POST throws, and a null response ends the flow with REERRO.
		String response=null;
		try {
			//post 方法实现
			Map<String,String> map=new HashMap<String, String>();
			map.put("appid", "YOUR_WX_APP_ID");
			map.put("secret", "YOUR_WX_APP_SECRET");
			map.put("code", code);
			map.put("grant_type", "authorization_code");
			response=HttpFileUpTool.post("https://api.weixin.qq.com/sns/oauth2/access_token?", map, null, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(response==null){
			handler.sendEmptyMessage(REERRO);
			return;
		}
		//解析返回的 JSON
		try {
			JSONObject json=new JSONObject(response);
			Log.e("response",""+response.length());
			// json.get throws JSONException when a key is absent, for example a reply that carries
			// no access_token, and that exception also sends REERRO.
			getUserInfo(String.valueOf(json.get("access_token")),String.valueOf(json.get("openid")));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(REERRO);
		}
	}

	//获得用户端微信用户信息
	private void getUserInfo(String token,String openID){
		String response=null;
		try {
			//post 方法实现
			Map<String,String> map=new HashMap<String, String>();
			map.put("access_token", token);
			map.put("openid",openID);
			response=HttpFileUpTool.post("https://api.weixin.qq.com/sns/userinfo?"+openID, map, null, false);
			Log.e("response",""+response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(response==null){
			handler.sendEmptyMessage(REERRO);
			return;
		}
		//解析返回的 JSON
		try {
			// The profile reply is parsed here, and UserInfoUitl builds the registration data from
			// it.
			JSONObject json=new JSONObject(response);

			//从微信返回的数据生成注册信息
			UserInfoUitl userInfoUitl=new UserInfoUitl();
			RegisterUserInfo registerUserInfo= null;
			try {
				registerUserInfo = userInfoUitl.getUserInfoFromWX(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				reAPPNoIemi(registerUserInfo);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BaiYueApp.getContext(),"操作失败",Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(REERRO);
		}
	}


	//注册用户并保存到本地数据库
	private void reAPPNoIemi(final RegisterUserInfo userInfo) {
		// Registration runs on its own thread, so getUserInfo returns as soon as this thread
		// starts. An IOException sends REERRO, and success sends USERREGISTER only after the user
		// is saved.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUtil net=new NetUtil();
					UserInfo userinfo=net.Register(userInfo);
					//保存用户信息
					DBTools tool=new DBTools(WXEntryActivity.this);
					tool.saveUserInfo(userinfo);
					handler.sendEmptyMessage(USERREGISTER);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REERRO);
				}
			}
		});
		t.start();
	}


	/**
	 * This handler is built while the activity is constructed on the main thread, so it runs
	 * worker messages there, where Toasts and activity starts are allowed.
	 */
	Handler handler=new Handler(){
		@Override public void handleMessage(Message msg) {
			//登录失败时提示并关闭本页
			if(msg.what==REERRO){
				Toast.makeText(WXEntryActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			//注册完成后进入主界面并关闭登录页
			Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP removes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			try {
				// The login screens are reached through static references, and each one is closed
				// only if it is set.
				if(LoginAct.LogAct!=null){
					LoginAct.LogAct.finish();
				}
				if(LoginsActivity.LoginsAct!=null){
					LoginsActivity.LoginsAct.finish();
				}
			} catch (Exception ignored) {}
			finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so none of them run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
