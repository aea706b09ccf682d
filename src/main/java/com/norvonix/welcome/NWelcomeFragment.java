/*
 * Welcome screen that fades in the logo and then routes the user. An empty "first" preference
 * means first launch: the guide opens, and the flag plus a timestamp are saved. Otherwise the
 * stored user info decides: empty text or a hasLogin of false goes to login. A hasLogin of true
 * opens the conversation list and runs autoLogin on a pool thread. Each of these routes finishes
 * the host activity.
 */
package com.norvonix.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NSPHelper;
import com.norvonix.R;
import com.norvonix.login.XNLoginManager;

import org.json.JSONObject;

/**
 * 欢迎界面，判断是否为第一次登录此应用
 * 是：显示此应用的相关功能
 * 否：直接进行登录此应用
 */
public class NWelcomeFragment extends Fragment{

	private ImageView logo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcome, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run first because initData animates the logo it finds.
		initView();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Sets the shared application context before openNextScreen's NSPHelper, and
		// WaiterUIException, read it.
		GlobalUtilFactory.appContext = getActivity().getApplicationContext();
		// Fades from half to full opacity over 100 ms; the end of the animation triggers
		// openNextScreen.
		final AlphaAnimation sa = new AlphaAnimation(0.5f, 1f);
		sa.setDuration(100);
		logo.startAnimation(sa);
		sa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				openNextScreen();
			}
		});
	}

	private void openNextScreen() {
		NSPHelper welcome = new NSPHelper("welcome", GlobalUtilFactory.appContext);
		// An empty or missing "first" value maps to -1 (first launch); any stored value maps to 0.
		switch(TextUtils.isEmpty(welcome.getString("first")) ? -1 : 0){
			case -1://第一次登录App,需要显示引导页面
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), GuideActivity.class);
				startActivity(intent1);
				// Saving the flag makes the next launch take case 0.
				welcome.putString("first", "0");
				welcome.putString("first_time", System.currentTimeMillis()+"");
				onFinish();
				break;
			case 0://不是第一次登录App
				//判断是否登录过
				String userInfo = XNLoginManager.getInstance().getUserInfo();
				if(TextUtils.isEmpty(userInfo)){//没有登录  则跳转到登录界面
					Intent intent = new Intent();
					intent.setAction("com.lorrolor.login");
					// CLEAR_TOP removes activities above an existing login activity in its task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					onFinish();
					return;
				}
				try {
					JSONObject result = new JSONObject(userInfo);
					// A missing hasLogin key counts as not logged in.
					if (result.optBoolean("hasLogin", false)) {//已经登录     跳转到会话列表界面
						Intent intent = new Intent();
						intent.setAction("com.lorrolor.conversationlist");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(intent);
						//启动聊天服务
						NtThreadPools.getInstance().getThread().execute(new Runnable() {
							
							@Override
							public void run() {
								XNLoginManager.getInstance().autoLogin();
							}
						});
						
					} else {//没有登录  跳转到登录界面
						Intent intent = new Intent();
						intent.setAction("com.lorrolor.login");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					onFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private void onFinish() {
		getActivity().finish();
	}

	private void initView() {
		// Searches the activity's view tree, which includes this fragment's inflated layout by the
		// time onActivityCreated runs.
		logo = (ImageView) getActivity().findViewById(R.id.welcome);
	}
}
