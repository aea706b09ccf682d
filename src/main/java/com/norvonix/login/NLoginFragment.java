/*
 * Login screen fragment: it finds its views through the host activity, fills the fields from the
 * saved login, and on tap validates the input and logs in on a pooled thread. On success it opens
 * the conversation list; on failure it shows the error code. Past logins are kept as one JSON
 * string under key userinfo, shaped siteId -> userId -> {pwd, isRem}. saveUserInfo merges into
 * that string, getSiteidList and getUserBeanList read it for the two drop-downs, and deleteInfo
 * prunes it. UserAdapter rows call back into the public fields and into deleteInfo.
 */
package com.norvonix.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorrolor.api.impl.XNSDKUICore;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.inf.outer.LorrolorLoginCallback;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NSPHelper;
import com.lorrolor.nttools.ToastUtils;
import com.norvonix.R;
import com.norvonix.utils.GlobalParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NLoginFragment extends Fragment implements View.OnClickListener {

	public EditText siteIdEdit = null;//商家app的id
	public EditText userIdEdit = null;//商家客服账号
	public EditText passwordEdit = null;//商家客服密码
	/**
	 * lv_appkey lists the saved site ids and lv_useracount lists the saved accounts of the typed
	 * site; each arrow hides the other list before showing its own.
	 */
	public ListView lv_appkey;
	public ListView lv_useracount;
	public CheckBox isRemember_password;
	private UserAdapter appkeyAdapter;
	private ImageView siteid_down;
	private ImageView password_visible_img;
	private ImageView userid_down;
	private UserAdapter userAcountAdapter;
	private int pwdVisibleCount = 0; // 奇数表示显示密码，偶数表示隐藏密码
	private InputMethodManager imm = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only inflates here; the views are looked up later in initView, through the activity
		// rather than through this view.
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData writes into the edit fields that initView
		// assigns.
		initView();
		initData();
		setPermission();

	}

	/**
	 * 设置权限
	 */
	private void setPermission() {
		String[] permissions = new String[]{ Manifest.permission.RECORD_AUDIO
				, Manifest.permission.WRITE_EXTERNAL_STORAGE
				, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

		XNSDKUICore.getInstance().setPermissions(getActivity(), 200, permissions);
	}


	/**
	 * 读取保存的登录信息并填入输入框
	 */
	private void initData() {
		FragmentActivity activity = getActivity();
		if(activity==null){
			return;
		}
		//在这里初始化
		GlobalUtilFactory.appContext = activity.getApplicationContext();
		// The saved login from the login manager, read below as a JSON object with keys remember,
		// siteId, userId and pwd; an empty value means nothing is saved.
		String userIfo = XNLoginManager.getInstance().getUserInfo();
		if (TextUtils.isEmpty(userIfo)) {
			//测试时使用，可以免去手动输入
			if (GlobalUtilFactory.isDebug) {
				siteIdEdit.setText("kf_1005");
				userIdEdit.setText("admin");
				passwordEdit.setText("PASSWORD_PLACEHOLDER");
				isRemember_password.setChecked(true);
			}
			return;
		}
		try {
			JSONObject userObj = new JSONObject(userIfo);
			// A missing remember key counts as false, which leaves the password box empty.
			XNLoginManager.getInstance().isRememberPassword = userObj.optBoolean("remember", false);
			String siteId = userObj.optString("siteId", "");
			String userId = userObj.optString("userId", "");
			String passWord = userObj.optString("pwd", "");

			// The site and user are always restored; the password is restored only when remember
			// was saved as true.
			if (XNLoginManager.getInstance().isRememberPassword) {
				siteIdEdit.setText(siteId);
				userIdEdit.setText(userId);
				passwordEdit.setText(passWord);
				isRemember_password.setChecked(true);
			} else {
				siteIdEdit.setText(siteId);
				userIdEdit.setText(userId);
				passwordEdit.setText("");
				isRemember_password.setChecked(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes one saved entry picked in a drop-down. dataType 1 drops a whole site with all its
	 * accounts; any other value drops one account under its site. The matching row also leaves its
	 * adapter, that list is hidden, and the dependent fields are cleared. Finally the pruned JSON
	 * is written back.
	 */
	public void deleteInfo(LoginUserBean bean) {
		if (bean == null) {
			return;
		}
		int dataType = bean.getDataType();
		NSPHelper nspHelper = new NSPHelper("useracount", GlobalUtilFactory.appContext);
		String userinfo = nspHelper.getString("userinfo");
		// With no stored data nothing is removed, not even the row from the adapter.
		if (!TextUtils.isEmpty(userinfo)) {
			try {
				JSONObject jsonObject = new JSONObject(userinfo);
				if (1 == dataType) {
					jsonObject.remove(bean.getSiteid());
					appkeyAdapter.removeData(bean);
					lv_appkey.setVisibility(View.GONE);
					siteIdEdit.setText("");
					userIdEdit.setText("");
					passwordEdit.setText("");
					isRemember_password.setChecked(false);
				} else {
					// getJSONObject throws if the site key is missing, which skips the rest of the
					// block, including the write-back.
					JSONObject useridObj = jsonObject.getJSONObject(bean.getSiteid());
					useridObj.remove(bean.getUserid());
					userAcountAdapter.removeData(bean);
					lv_useracount.setVisibility(View.GONE);
					userIdEdit.setText("");
					passwordEdit.setText("");
					isRemember_password.setChecked(false);
				}
				// Reached only when every step above succeeded.
				nspHelper.putString("userinfo", jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop(){
		// Puts the saved login back into the fields each time the fragment stops; with nothing
		// saved, the fields keep their text unless the debug prefill applies.
		initData();
		super.onStop();
	}

	/**
	 * 初始化控件及监听
	 */
	private void initView() {
		FragmentActivity activity = getActivity();
		if(activity==null){
			return;
		}
		// Used by both arrow buttons to hide the soft keyboard before a list opens.
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		siteIdEdit = (EditText) activity.findViewById(R.id.siteid_text);
		userIdEdit = (EditText) activity.findViewById(R.id.login_userid_text);
		passwordEdit = (EditText) activity.findViewById(R.id.login_password_text);
		isRemember_password = (CheckBox) activity.findViewById(R.id.remember_password_button);
		// Matches the shared remember flag to the checkbox's starting state; the change listener
		// below keeps them matched after that.
		XNLoginManager.getInstance().isRememberPassword = isRemember_password.isChecked();
		// Touching any field closes both drop-downs; returning false lets the field still take
		// focus and place the cursor.
		siteIdEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					lv_appkey.setVisibility(View.GONE);
					lv_useracount.setVisibility(View.GONE);
				}
				return false;
			}
		});
		userIdEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					lv_appkey.setVisibility(View.GONE);
					lv_useracount.setVisibility(View.GONE);
				}
				return false;
			}
		});

		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					lv_appkey.setVisibility(View.GONE);
					lv_useracount.setVisibility(View.GONE);
				}
				return false;
			}
		});

		userIdEdit.addTextChangedListener(userIdTextWatcher);
		siteIdEdit.addTextChangedListener(siteIdTextWatcher);
		passwordEdit.addTextChangedListener(pwTextWatcher);
		isRemember_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				XNLoginManager.getInstance().isRememberPassword = b;
			}
		});
		Button loginButton = (Button) activity.findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		lv_appkey = (ListView) activity.findViewById(R.id.lv_appkey);
		// Both lists use the same adapter class; the dataType of the beans passed in decides
		// whether rows show site ids or user ids.
		appkeyAdapter = new UserAdapter(this);
		lv_appkey.setAdapter(appkeyAdapter);
		lv_useracount = (ListView) activity.findViewById(R.id.lv_user_acount);
		userAcountAdapter = new UserAdapter(this);
		lv_useracount.setAdapter(userAcountAdapter);
		siteid_down = (ImageView) activity.findViewById(R.id.siteid_down);
		siteid_down.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				//隐藏软键盘
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				// The list is filled 100 ms later, after the keyboard hide request, and the saved
				// site ids are read again on every open.
				lv_useracount.postDelayed(new Runnable() {
					@Override public void run() {
						lv_useracount.setVisibility(View.GONE);
						try {
							List<String> siteidList = getSiteidList();
							// With no saved sites the list stays hidden; otherwise each site id
							// becomes a type-1 row.
							if (siteidList.size() == 0) {
								lv_appkey.setVisibility(View.GONE);
							} else {
								lv_appkey.setVisibility(View.VISIBLE);
								List<LoginUserBean> loginDatas = new ArrayList<LoginUserBean>();
								for (String str : siteidList) {
									LoginUserBean bean = new LoginUserBean();
									bean.setSiteid(str);
									bean.setDataType(1);
									loginDatas.add(bean);
								}
								appkeyAdapter.setData(loginDatas);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100L);
			}
		});

		password_visible_img = (ImageView) activity.findViewById(R.id.password_visible_img);
		password_visible_img.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Example: the first tap makes the count 1, which shows plain text with the dark
				// eye icon; the second makes it 2, which masks it again.
				pwdVisibleCount++;
				if (pwdVisibleCount % 2 == 1) {
					password_visible_img.setImageResource(R.drawable.nt_background_eye_black);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					password_visible_img.setImageResource(R.drawable.nt_background_eye_light);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		userid_down = (ImageView) activity.findViewById(R.id.userid_down);
		userid_down.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				//显示userId历史记录 先隐藏siteId记录
				lv_appkey.postDelayed(new Runnable() {
					@Override public void run() {
						lv_appkey.setVisibility(View.GONE);
						// Lower-cased with the default locale, like the site id in onLogin, so it
						// matches the keys that saveUserInfo stored.
						String siteId = siteIdEdit.getText().toString().toLowerCase(Locale.getDefault());
						// An empty site field opens no list, but the site list is still hidden.
						if (!TextUtils.isEmpty(siteId)) {
							try {
								List<LoginUserBean> loginDatas = getUserBeanList(siteId);
								if (loginDatas.size() == 0) {
									lv_useracount.setVisibility(View.GONE);
								} else {
									lv_useracount.setVisibility(View.VISIBLE);
									userAcountAdapter.setData(loginDatas);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 100L);

			}
		});
	}

	private TextWatcher userIdTextWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * userId清空时同时清空密码框
		 */
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit that leaves this field empty clears the password, including the clearing
			// done by siteIdTextWatcher.
			if (userIdEdit.getText().toString().length() == 0) {
				passwordEdit.setText("");
			}
		}

		@Override public void afterTextChanged(Editable s) {

		}
	};

	private TextWatcher siteIdTextWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * siteId清空时同时清空userId和密码框
		 */
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing userId here also fires userIdTextWatcher.
			if (siteIdEdit.getText().toString().length() == 0) {
				passwordEdit.setText("");
				userIdEdit.setText("");
			}
		}

		@Override public void afterTextChanged(Editable s) {

		}
	};

	private TextWatcher pwTextWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override public void afterTextChanged(Editable s) {

		}
	};

	@Override public void onClick(View view) {
		int id = view.getId();
		// Only the login button is handled here.
		if (R.id.login_button == id) {
			// When there is no active connection, checkNetWork shows its own message, and this
			// toast then follows it.
			if (checkNetWork(view.getContext())) {
				onLogin();
			} else {
				Toast.makeText(getActivity(), "当前网络不可用!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 检查网络是否可用
	 */
	private boolean checkNetWork(Context context) {
		// A missing connectivity service counts as offline and shows no message.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		//判断网络是否连接
		if (null != netWorkInfo && netWorkInfo.isConnected()) {
			return true;
		}
		new ToastUtils().showToast(context, context.getResources().getString(R.string.no_network));
		return false;
	}

	/**
	 * 校验输入并在后台线程登录
	 */
	private void onLogin() {
		// The site id is lower-cased so that saved keys and the login use one form; the user id
		// and password are taken as typed.
		final String siteId = siteIdEdit.getText().toString().toLowerCase(Locale.getDefault());
		final String userId = userIdEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		final boolean isRem = isRemember_password.isChecked();
		// Every check must return 0 to go on; any other result stops here with no dialog and no
		// login started.
		if (XNLoginManager.getInstance().checkSiteId(siteId) == 0
				&& XNLoginManager.getInstance().checkUserId(userId) == 0
				&& XNLoginManager.getInstance().checkPassWord(password) == 0) {
			final FragmentActivity activity = getActivity();
			if(activity!=null) {
				// The progress dialog opens before the work is queued and is closed in both
				// callbacks.
				GlobalParams.showProgressBar(activity, activity.getResources()
						.getString(R.string.logining));
				// The login call runs off the UI thread, on a thread from the shared pool.
				NtThreadPools.getInstance().getThread().execute(new Runnable() {
					@Override public void run() {
						XNLoginManager.getInstance().login(activity, siteId, userId, password, new LorrolorLoginCallback() {
							@Override public void successed() {
								// Saved before the next screen opens, so this account appears in
								// the drop-downs next time.
								saveUserInfo(siteId, userId, password, isRem);
								Intent intent = new Intent();
								// The next screen is found by this intent action alone.
								intent.setAction("com.lorrolor.conversationlist");
								activity.startActivity(intent);
								activity.finish();
								GlobalParams.closeLoadingDialog();
							}

							@Override public void failed(int error) {
								// onLoginFailed posts its toast to the UI thread, so it works from
								// whichever thread this callback runs on.
								onLoginFailed(error);
								GlobalParams.closeLoadingDialog();
							}
						});
					}
				});
			}
		}


	}

	/**
	 * 在主线程提示登录失败及错误码
	 */
	private void onLoginFailed(final int errorCode) {
		final FragmentActivity activity = getActivity();
		// If the fragment is no longer attached, the failure is not shown.
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.loginfailed)+errorCode,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}


	/**
	 * 按 siteId -> userId 保存登录信息
	 */
	private void saveUserInfo(String siteId,String userId,String pwd,boolean isRemeber) {
		try {
			NSPHelper nspHelper = new NSPHelper("useracount", GlobalUtilFactory.appContext);
			String userinfo = nspHelper.getString("userinfo");
			JSONObject jsonObject = null;
			JSONObject siteidObj = null;
			JSONObject useridObj = null;
			if (TextUtils.isEmpty(userinfo)) {
				jsonObject = new JSONObject();
				siteidObj = new JSONObject();
				useridObj = new JSONObject();
			} else {
				jsonObject = new JSONObject(userinfo);
				// getJSONObject throws if a stored value is not an object; the JSONException is
				// caught and nothing is saved.
				if (jsonObject.has(siteId)) {
					siteidObj = jsonObject.getJSONObject(siteId);
					if (siteidObj.has(userId)) {
						useridObj = siteidObj.getJSONObject(userId);
					} else {
						useridObj = new JSONObject();
					}
				 } else {
					siteidObj = new JSONObject();
					useridObj = new JSONObject();
				}
			}
			useridObj.put("pwd", isRemeber ? pwd : "");
			useridObj.put("isRem",isRemeber);
			siteidObj.put(userId, useridObj);
			jsonObject.put(siteId, siteidObj);
			nspHelper.putString("userinfo", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The top-level keys of the stored map are the saved site ids; missing or unparsable data
	 * gives an empty list, never null.
	 */
	private List<String> getSiteidList() {
		List<String> result = new ArrayList<String>();
		NSPHelper mNSPHelper = new NSPHelper("useracount", GlobalUtilFactory.appContext);
		String userinfo = mNSPHelper.getString("userinfo");
		if (!TextUtils.isEmpty(userinfo)) {
			try {
				JSONObject object = new JSONObject(userinfo);
				Iterator<String> objectIterator = object.keys();
				while (objectIterator.hasNext()) {
					String siteId = objectIterator.next();
					result.add(siteId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Builds type-2 rows for every account saved under siteId, each carrying its stored password
	 * and remember flag. An entry without pwd or isRem throws, which ends the loop but keeps the
	 * rows already added.
	 */
	private List<LoginUserBean> getUserBeanList(String siteId) {
		List<LoginUserBean> result = new ArrayList<LoginUserBean>();
		NSPHelper mNSPHelper = new NSPHelper("useracount", GlobalUtilFactory.appContext);
		String userinfo = mNSPHelper.getString("userinfo");
		if (!TextUtils.isEmpty(userinfo)) {
			try {
				JSONObject object = new JSONObject(userinfo);
				if (object.has(siteId)) {
					JSONObject siteIdObj = object.getJSONObject(siteId);

					Iterator<String> objectIterator = siteIdObj.keys();
					while (objectIterator.hasNext()) {
						String userId = objectIterator.next();
						JSONObject userIdObj = siteIdObj.getJSONObject(userId);
						LoginUserBean dataBean = new LoginUserBean();
						dataBean.setSiteid(siteId);
						dataBean.setUserid(userId);
						dataBean.setPwd(userIdObj.getString("pwd"));
						dataBean.setDataType(2);
						dataBean.setRemember(userIdObj.getBoolean("isRem"));
						result.add(dataBean);
					}
				}
			}
			 catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}
}
