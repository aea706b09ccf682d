/*
 * Holds app-wide static settings and helpers: a routing table from site prefix to init server,
 * dp/px conversion, starting an update download, and one shared loading dialog. initConfig must
 * fill the table before getApp_server_header can match any site; until then every lookup falls
 * back to the default domain. showProgressBar replaces the tracked dialog and closeLoadingDialog
 * dismisses it, so at most one loading dialog is tracked at a time.
 */
package com.norvonix.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvonix.R;
import com.norvonix.mine.UpdateAPP;

import java.util.HashMap;
import java.util.Map;

/**
 * 存放整个APP的参数及变量
 */

public class GlobalParams {

	/**
	 * Volatile, so a write on one thread is seen by reads on other threads.
	 */
	public static volatile boolean IM_OK = false;
	/**坐席头像*/
	public static String waiterIcon;
	/**客服UI版本号*/
	public static volatile String app_version = "3.4.0.1";
	/**网络初始化的域名*/
	public static String app_server_header = "https://init.chat-service.example";
	public static String ntUid = "";
	public static int kfClientType = 0;
	/**服务器初始化的路由表*/
	private static Map<String, String> serverMap = new HashMap<String, String>();

	/**
	 * The only loading dialog tracked here; each showProgressBar call overwrites this reference.
	 */
	private static Dialog loginDialog;

	/**
	 * Repeated calls overwrite the same keys, so calling this more than once leaves the same
	 * table.
	 */
	public static void initConfig(){
		serverMap.put("kf", "https://init.chat-service.example");
		serverMap.put("wo", "https://init.chat-service.example");
		serverMap.put("ux", "https://node1.chat-service.example/client-init");
		serverMap.put("ucc", "https://node1.chat-service.example/client-init");
		serverMap.put("uoo", "https://node2.chat-service.example/client-init");
	}

	/**
	 * 获取站点对应的初始化域名
	 * @param nTalkId
	 */
	public static String getApp_server_header(String nTalkId) {
		// The site id is the text before the first underscore, e.g. "kf_123" gives "kf". Without
		// an underscore indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		String sitid = nTalkId.substring(0, nTalkId.indexOf("_"));
		// Unknown site ids fall back to the default init domain.
		return serverMap.containsKey(sitid)?
				serverMap.get(sitid):
				"https://init.chat-service.example";
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context c, float dpValue) {
		final float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context c, float pxValue){
		final float scale = c.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, so 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 更新APP
	 * @param c
	 * @param appName
	 * @param downloadUrlStr
	 * @param newVersionCode
	 * @param progress
	 */
	public static void updateAPP(Context c,String appName,String downloadUrlStr,String newVersionCode,ProgressBar progress){
		UpdateAPP update_apk = new UpdateAPP(c,progress);
		update_apk.execute(appName,downloadUrlStr,newVersionCode);//启动线程下载apk

	}

	/**
	 * @param ms 对话框提示的信息
	 * */
	public static void showProgressBar(Context c,String ms) {
		// Only the latest dialog is kept, so one still showing is closed first.
		closeLoadingDialog();
		loginDialog = createLoadingDialog(c,ms);
		loginDialog.show();

	}
	/**
	 * 关闭登录提示框
	 * */
	public static void closeLoadingDialog() {
		try{
			// Dismisses only a dialog that is still showing; any exception from dismiss is
			// swallowed.
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
		}catch(Exception e){}
	}

	/**
	 * 显示提示信息的对话框框
	 * @param context
	 * @param msg
	 * @return  Dialog对象
	 */
	private static Dialog createLoadingDialog(Context context,String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.activity_login_pgbar, null);
		// The dialog's content is the pb_login layout taken from the inflated tree, not the tree's
		// root view.
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.pb_login);
		ImageView spaceshipImage = (ImageView)v.findViewById(R.id.img);
		TextView tipTextView = (TextView)v.findViewById(R.id.tipTextView);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context,R.style.activity_login_pgbar);
		// Back presses do not close it, so it stays up until closeLoadingDialog or the next
		// showProgressBar dismisses it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;

	}
}
