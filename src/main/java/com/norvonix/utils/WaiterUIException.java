/*
 * Unchecked exception whose constructors also open the login action in a new task through the
 * shared application context. So merely creating one, even without throwing it, sends the user to
 * login. GlobalUtilFactory.appContext must already be set.
 */
package com.norvonix.utils;

import android.content.Intent;

import cn.lorrolor.utils.base.GlobalUtilFactory;

class WaiterUIException extends RuntimeException{
	private static final long serialVersionUID = 6525752645669305944L;

	public WaiterUIException(String msg, Throwable throwable) {
		super(msg, throwable);
		resetApp();
	}

	public WaiterUIException(String msg) {
		super(msg);
		resetApp();
	}

	private void resetApp(){
		Intent intent = new Intent();
		intent.setAction("com.lorrolor.login");
		// NEW_TASK is needed because the activity is started from an application context, not from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalUtilFactory.appContext.startActivity(intent);
	}
}
