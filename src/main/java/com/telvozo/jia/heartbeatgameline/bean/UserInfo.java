/*
 * Holds a user's id, game id and share id as plain strings.
 */
package com.telvozo.jia.heartbeatgameline.bean;

/**
 * 服务器返回、本地保存的用户信息
 */
public class UserInfo {
	/**
	 * Fields start as empty strings, not null, so a user that was never saved reads back with
	 * empty ids.
	 */
	private String user_id = "";
	private String game_id = "";
	private String share_id = "";
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getGame_id() {
		return game_id;
	}
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	public String getShare_id() {
		return share_id;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
}
