/*
 * Persists the logged-in user in the private SharedPreferences file "userinfo". After each write
 * it reads the file back into the static BaiYueApp.userInfo, so in-memory state matches storage.
 * Writes use commit, which finishes before BaiYueApp.userInfo is refreshed.
 */
package com.telvozo.jia.heartbeatgameline.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvozo.jia.heartbeatgameline.BaiYueApp;
import com.telvozo.jia.heartbeatgameline.bean.UserInfo;

/**
 * 用来是实现应用持久储存用户信息的工具
 */
@SuppressLint("ParserError")
public class DBTools {
	private Context context;

	public DBTools(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @param userinfo 保存使用的  用户 信息对象
	 * 保存登录后返回的用户信息
	 */
	public void saveUserInfo(UserInfo userinfo){
		SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		  //实例化SharedPreferences.Editor对象
	      SharedPreferences.Editor editor = mySharedPreferences.edit(); 
	      //用putString的方法保存数据
	      editor.putString("user_id", userinfo.getUser_id()); 
	      // The key names differ from the field names: game_id is stored under "channel" and
	      // share_id under "platform". getUserInfo must read with the same mapping.
	      editor.putString("channel", userinfo.getGame_id());
	      editor.putString("platform", userinfo.getShare_id());
	      //提交当前数据
	      editor.commit(); 
	      // Reads the committed values back, so BaiYueApp.userInfo holds exactly what was stored.
	      BaiYueApp.userInfo = getUserInfo();
	}
	
	/**
	 * 从注销后擦除用户信息
	 */

	public void delectUserInfo(){
		SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		  //实例化SharedPreferences.Editor对象
	      SharedPreferences.Editor editor = mySharedPreferences.edit(); 
	      //清空保存的所有数据
	      editor.clear();
	      //提交当前数据
	      editor.commit(); 
	      // After clear, the read-back returns a UserInfo whose three fields are all empty
	      // strings, not null.
	      BaiYueApp.userInfo = getUserInfo();
	}

	/**
	 * 获取用户信息
	 */
	
	public UserInfo getUserInfo() {
		UserInfo userInfo=new UserInfo();
		SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		// A missing key reads as "", so a fresh install yields an object with empty fields rather
		// than null.
		userInfo.setUser_id(mySharedPreferences.getString("user_id", ""));
		userInfo.setGame_id(mySharedPreferences.getString("channel", ""));
		userInfo.setShare_id(mySharedPreferences.getString("platform", ""));
	    // 返回用户信息
		return userInfo;
	}
	
	

}
