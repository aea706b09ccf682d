/*
 * Mutable record of one saved login: site id, user id, password, a type code telling which id the
 * entry stands for, and whether it is to be remembered.
 */
package com.norvonix.login;

/**
 * 登录历史中的一条: dataType 1 为 siteId, 2 为 userId
 */
public class LoginUserBean {
	private String siteid;
	private String userid;
	private String pwd;
	/**
	 * Stays 0, which is neither documented type, until setDataType is called.
	 */
	private int dataType;
	private boolean remember;

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}
}
