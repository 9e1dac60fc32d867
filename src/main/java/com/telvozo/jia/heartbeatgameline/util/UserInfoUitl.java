package com.telvozo.jia.heartbeatgameline.util;

import android.util.Log;

import com.telvozo.jia.heartbeatgameline.bean.RegisterUserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a RegisterUserInfo from a third-party profile JSON object. getUserInfoFromQQ takes the
 * open id and token as arguments, turns gender text into a code, and passes province and city
 * through Utils.getPingYin. getUserInfoFromWX stores the JSON "openid" in the token field,
 * lowercases province and city, and copies sex and unionid as text. Both set country "cn" and
 * phone_type "1", and they differ in login_type. Each reads required keys with getString or get,
 * so a missing key throws JSONException instead of leaving a default.
 */
public class UserInfoUitl {
	// 集中处理 用户登录时，把第三方返回的用户信息转换为注册用的用户信息
	
		public RegisterUserInfo getUserInfoFromQQ(String OpenId, 
				String token, JSONObject json)
				throws JSONException {
			// The text 男 becomes "1" and 女 becomes "2". Any other value, including an empty
			// string, becomes "0".
			String gender = json.getString("gender");
			if (StringUtil.equalStr(gender, "男")) {
				gender = "1";
			} else if (StringUtil.equalStr(gender, "女")) {
				gender = "2";
			} else {
				gender = "0";
			}
			String province = json.getString("province");
			province = Utils.getPingYin(province);
			String city = json.getString("city");
			city = Utils.getPingYin(city);

			RegisterUserInfo registerUserInfo =new RegisterUserInfo();
			registerUserInfo.setOpen_id(OpenId);
			registerUserInfo.setToken(token);
			registerUserInfo.setUser_name(json.getString("nickname"));
			registerUserInfo.setGender(gender);
			registerUserInfo.setCountry("cn");
			registerUserInfo.setProvince(province);
			registerUserInfo.setCity(city);
			registerUserInfo.setLogin_type("2");
			registerUserInfo.setPhone_type("1");
			registerUserInfo.setHead_img(json.getString("figureurl_qq_2"));
			return registerUserInfo;
		}

		public RegisterUserInfo getUserInfoFromWX( JSONObject json)
				throws JSONException, UnsupportedEncodingException {
			RegisterUserInfo registerUserInfo;
			String province = json.getString("province");
			province = province.toLowerCase();
			String city = json.getString("city");
			city = city.toLowerCase();

			registerUserInfo = new RegisterUserInfo();
			registerUserInfo.setToken(json.getString("openid"));
			Log.e("nickname", "" + json.getString("nickname"));
			// Encodes the nickname to ISO-8859-1 bytes and decodes those bytes as UTF-8. This
			// recovers text whose UTF-8 bytes were read earlier as one char per byte. Characters
			// outside ISO-8859-1 turn into '?' first.
			registerUserInfo.setUser_name(new String(json.getString("nickname").getBytes("ISO-8859-1"),"UTF-8"));
			Log.e("nickname", "" + registerUserInfo.getUser_name());
			// get returns the raw value, so a numeric sex of 1 becomes "1", and a JSON null
			// becomes the text "null".
			registerUserInfo.setGender(String.valueOf(json.get("sex")));
			registerUserInfo.setUnionid(String.valueOf(json.get("unionid")));
			registerUserInfo.setCountry("cn");
			registerUserInfo.setProvince(province);
			registerUserInfo.setCity(city);
			registerUserInfo.setLogin_type("1");
			registerUserInfo.setPhone_type("1");
			registerUserInfo.setHead_img(json.getString("headimgurl"));
			return registerUserInfo;
		}

}
