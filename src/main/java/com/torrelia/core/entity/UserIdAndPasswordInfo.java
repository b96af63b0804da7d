/*
 * Bean for locally saved login details: get/set pairs over the auto-login flag, user id, password
 * and business id. There are no checks, so a null or empty value is stored and returned exactly as
 * given.
 */
package com.torrelia.core.entity;

/**
 * 保存在本地的登录用户信息
 */
public class UserIdAndPasswordInfo {
	private boolean autoLogin;
	private String userid;
	private String userPassword;
	private String businessid;

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getBusinessid() {
		return businessid;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}
}
