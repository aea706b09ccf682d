/*
 * Shows the signed-in agent's profile: nickname, first role id, tags, maximum concurrent
 * conversations and portrait. onCreate binds the views first, then initData fetches the profile on
 * a pool thread from a URL built from the account server, siteId and GlobalParams.ntUid, and hands
 * the body to mHandler with what 100. mHandler parses it on the main thread and fills the views;
 * when a portrait URL is present, it downloads the image on another pool thread. The decoded
 * bitmap reaches headHandler with what 1, which stores it in the shared globalUtil.waiterIcon and
 * displays it.
 */
package com.norvonix.mine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.servercenter.NServersManager;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.nttools.NLogger.NLogger;
import com.norvonix.R;
import com.norvonix.utils.GlobalParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonDataActivity extends FragmentActivity {
    private ImageView iv_headpic;
    private TextView kf_name;
    private TextView kf_identity;
    private TextView kf_tag;
    private TextView kf_max;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                try {
                    // A parse error or a missing required key is caught and printed, leaving the
                    // views not yet filled as they were.
                    String data = (String) msg.obj;
                    NLogger.i("个人信息:" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    //角色
                    JSONArray array = jsonObject_data.optJSONArray("role");

                    // Only the roleid of the first role entry is shown, or empty text when the
                    // array is missing or empty.
                    String role = array == null || array.length() == 0 ? "" : array.getJSONObject(0).optString("roleid", "");
                    kf_identity.setText(role);

                    String kf_groups = jsonObject_data.optString("groupid", "");//部门id
                    String kf_nick = jsonObject_data.optString("nickname", "");//昵称
                    kf_name.setText(kf_nick);

                    final String portrait = jsonObject_data.optString("portrait", "");
                    JSONArray tag = jsonObject_data.optJSONArray("tag");
                    StringBuffer tags = new StringBuffer();

                    // Each tag becomes "[name] ", so tags a and b give "[a] [b] "; a missing array
                    // gives empty text.
                    for (int i = 0, s = tag == null ? 0 : tag.length(); i < s; i++) {
                        JSONObject jo = tag.getJSONObject(i);
                        String tagname = jo.optString("tagname");
                        tags.append("[");
                        tags.append(tagname);
                        tags.append("] ");
                    }
                    kf_tag.setText(tags);
                    // Unlike the opt calls above, these getters throw when expans, its first item
                    // or its attribute is missing, which ends parsing here and skips the portrait
                    // load.
                    JSONArray arr = jsonObject_data.getJSONArray("expans");
                    JSONObject item = arr.getJSONObject(0);
                    JSONObject attr = item.getJSONObject("attribute");
                    // A null or absent maxConcurrentConversationNum leaves kf_max unchanged.
                    if (!attr.isNull("maxConcurrentConversationNum")) {
                        int maxFrontendAccess = attr.optInt("maxConcurrentConversationNum");
                        kf_max.setText(maxFrontendAccess + "");
                    }

                    //加载头像
                    if (!TextUtils.isEmpty(portrait)) {
                        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                        if (globalUtil == null) return;
                        NtThreadPools.getInstance().getThread().execute(new Runnable() {
                            // These fields are set when the Runnable is built on the main thread;
                            // the cache name is picthumbdir plus MD5Util.encode of the URL plus
                            // .jpg.
                            String path = globalUtil.picthumbdir + MD5Util.encode(portrait) + ".jpg";
                            File file = new File(path);

                            public void run() {
                                // Downloads to the cache file, then decodes it from disk; when
                                // decoding fails, decodeFile gives null and that null is still
                                // sent.
                                NHttpUitls.getInstance().doGetFile(portrait, file);
                                Bitmap portraitBitmap = BitmapFactory.decodeFile(path);
                                Message message = headHandler.obtainMessage();
                                message.what = 1;
                                message.obj = portraitBitmap;
                                headHandler.sendMessage(message);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler headHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                if (globalUtil == null) return;
                // Stores the bitmap in the shared GlobalUtil field before showing it.
                globalUtil.waiterIcon = (Bitmap) msg.obj;
                iv_headpic.setImageBitmap(globalUtil.waiterIcon);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persondata);
        initView();    //加载界面
        initData();   //加载数据
    }

    private void initData() {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            public void run() {
                // The server entry is looked up by name, and its httpServer_acount value prefixes
                // /enterprise/{siteId}/user/{ntUid}.
                String url = (String) SDKCoreManager.getInstance().getServer("个人信息").get("httpServer_acount")
                        + "/enterprise/" + GlobalUtilFactory.siteId + "/user/" + GlobalParams.ntUid;
                // The body is taken from key "10" of the map that doGet returns; a null or empty
                // body posts nothing, so the default views stay.
                String responseString = (String) NHttpUitls.getInstance().doGet(url).get("10");
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = responseString;
                        msg.what = 100;
                        mHandler.sendMessage(msg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        });

    }

    private void initView() {
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);

        iv_headpic = (ImageView) findViewById(R.id.iv_headpic);
        // The default portrait stays until headHandler replaces it.
        iv_headpic.setImageDrawable(getResources().getDrawable(R.drawable.nt_icon_usericon_default));

        kf_name = (TextView) findViewById(R.id.kf_name);
        kf_identity = (TextView) findViewById(R.id.kf_identity);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kf_tag = (TextView) findViewById(R.id.kf_tag);
        kf_max = (TextView) findViewById(R.id.kf_max);

    }


    //修改密码
    private void changeUserPassword() {
        String url = (String) NServersManager.getInstance().getServer("修改密码").get("httpServer_acount")
                + "/enterprise/" + GlobalUtilFactory.siteId + "/modifyPassword/" + GlobalParams.ntUid;
        try {
            JSONObject object = new JSONObject();
            object.put("siteid", GlobalUtilFactory.siteId);
            object.put("userid", GlobalParams.ntUid);
            object.put("password", "");//旧密码
            object.put("newpassword", "");
            object.put("confirmpassword", "");

            Map<String, Object> map = new HashMap<>();
            map.put("param", object);
            map.put("action", "json");

            String responseString = (String) NHttpUitls.getInstance().doPost(url, map).get("10");
            if (!TextUtils.isEmpty(responseString)) {
                JSONObject jsonObject = new JSONObject(responseString);
                String msg = jsonObject.optString("message", "");
            }
        } catch (Exception ex) {
        }
    }

}
