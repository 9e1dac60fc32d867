/*
 * Holds the fields sent when registering a user. UserInfoUitl fills it from profile JSON:
 * getUserInfoFromQQ sets login_type "2" and getUserInfoFromWX sets login_type "1".
 */
package com.telvozo.jia.heartbeatgameline.bean;

/**
 * 封装的 注册的时候传输用户信息
 */
public class RegisterUserInfo {
	/**
	 * Every field starts as an empty string, so a getter returns null only if its setter was
	 * passed null.
	 */
	private String open_id = "";
	private String token = "";
	private String user_name = "";
	private String gender = "";
	private String country = "";
	private String province = "";
	private String city = "";
	private String login_type = "";
	private String phone_type = "";
	private String head_img = "";
	/**
	 * Only getUserInfoFromWX sets unionid. On the getUserInfoFromQQ path it stays empty.
	 */
	private String unionid = "";
	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}
	public String getOpen_id() {
		return open_id;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getGender() {
		return gender;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCountry() {
		return country;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvince() {
		return province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity() {
		return city;
	}
	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}
	public String getLogin_type() {
		return login_type;
	}
	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}
	public String getPhone_type() {
		return phone_type;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public String getHead_img() {
		return head_img;
	}
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

}
