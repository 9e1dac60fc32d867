/*
 * Wraps each server call the same way: it builds the form map, posts it to the base address plus a
 * path, parses the reply as JSON and turns ret into a result. A ret of 0 means success. Replies
 * that aren't JSON, or that lack expected keys, become IOExceptions, which each public method
 * either rethrows or turns into false or null.
 */
package com.telvozo.jia.heartbeatgameline.util;

import com.telvozo.jia.heartbeatgameline.bean.RegisterUserInfo;
import com.telvozo.jia.heartbeatgameline.bean.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与应用服务器的交互，都在工作线程里调用
 */
public class NetUtil {

	/**
	 * 应用服务器的地址，系统属性 app.server 可改，默认指向本机
	 */
	private static String server() {
		// The property is read on every call, so setting it takes effect from the next request.
		return System.getProperty("app.server", "http://localhost:8080");
	}

	private static JSONObject post(String path, Map<String, String> map) throws IOException {
		try {
			return new JSONObject(HttpFileUpTool.post(server() + path, map, null, false));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static UserInfo toUserInfo(JSONObject json) throws IOException {
		try {
			// A non-zero ret gives null, while a missing ret or id key throws and is rethrown as
			// an IOException.
			if (json.getInt("ret") != 0) {
				return null;
			}
			UserInfo userInfo = new UserInfo();
			userInfo.setUser_id(json.getString("user_id"));
			userInfo.setGame_id(json.getString("game_id"));
			userInfo.setShare_id(json.getString("share_id"));
			return userInfo;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 请服务器给这个号码发送短信验证码
	 */
	public static boolean sendSmsCode(String phoneNumber) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNumber);
		try {
			// optInt defaults to -1, so a reply without ret counts as a failure rather than
			// throwing.
			return post("/sendSmsCode", map).optInt("ret", -1) == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 用手机号和验证码注册或登录，验证码不对时返回 null
	 */
	public static UserInfo phoneRegister(String phoneNumber, String code) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNumber);
		map.put("code", code);
		return toUserInfo(post("/phoneRegister", map));
	}

	/**
	 * 用第三方（QQ、微信）的用户信息注册，同一个账号得到同一个用户
	 */
	public UserInfo Register(RegisterUserInfo info) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("open_id", info.getOpen_id());
		map.put("token", info.getToken());
		map.put("user_name", info.getUser_name());
		map.put("gender", info.getGender());
		map.put("country", info.getCountry());
		map.put("province", info.getProvince());
		map.put("city", info.getCity());
		map.put("login_type", info.getLogin_type());
		map.put("phone_type", info.getPhone_type());
		map.put("head_img", info.getHead_img());
		map.put("unionid", info.getUnionid());
		UserInfo userInfo = toUserInfo(post("/register", map));
		// Unlike phoneRegister, a refusal here is thrown instead of returned as null.
		if (userInfo == null) {
			throw new IOException("register refused");
		}
		return userInfo;
	}

	/**
	 * 游戏页面的地址，失败时返回 null
	 */
	public static String getUrl() {
		try {
			// A missing url key is caught too, so every failure yields null.
			return post("/getUrl", new HashMap<String, String>()).getString("url");
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
