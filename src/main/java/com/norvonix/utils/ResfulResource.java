/*
 * Relative request paths for the login check and the company key request.
 */
package com.norvonix.utils;

public class ResfulResource {

	/** 验证用户是否登录请求路径 */
	public static String login_user = "/login/isLogin";
	/** 获取加密公司参数 */
	public static String login_key = "/login/code";
}
