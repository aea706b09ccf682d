/*
 * A bottom popup where the agent picks online, busy or away. Tapping an option only changes which
 * label is highlighted. Confirm, or a tap on the blank area, maps the choice to an SDK status
 * code, tells the StatusChangeInstance listener, and closes with a slide-out animation.
 */
package com.norvonix.mine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.XNStatusBarUtil;

import com.lorrolor.nttools.XNScreenTool;
import com.norvonix.R;
import com.norvonix.mine.changeStatus.StatusChangeInstance;

public class KFStatusActivity extends Activity implements View.OnClickListener {

    private TextView tv_cancel, tv_confim, tv_online, tv_baze, tv_leave;

    /**
     * status stays 0 until an option is tapped. lastStatus remembers the last highlighted choice
     * so onClick redraws only on change.
     */
    private int status;
    private int lastStatus;
    private String unselectedColor = "#999999";
    private String selectedColor = "#000000";
    private LinearLayout ll_space;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStasusBar();
        XNScreenTool.setCustomDensity(this, this.getApplication());
        setContentView(R.layout.lorrolor_pop_status_layout);

        initView();

        initData();
    }

    private void setStasusBar() {
        if (GlobalUtilFactory.statusBarDarkMode) {
            XNStatusBarUtil.StatusBarDarkMode(this);
        } else {
            XNStatusBarUtil.transparencyBar(this);
        }
    }

    private void initData() {
        tv_cancel.setOnClickListener(this);
        tv_confim.setOnClickListener(this);
        tv_online.setOnClickListener(this);
        tv_baze.setOnClickListener(this);
        tv_leave.setOnClickListener(this);
        ll_space.setOnClickListener(this);

        try {
            // Defaults to 1 when the extra is absent. It only sets the highlight; status stays 0,
            // so confirming without a tap sends nothing.
            int userstatus = getIntent().getIntExtra("userstatus", 1);
            setSelected(userstatus);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    // 1 在线, 2 忙碌, 3 离开
    private void setSelected(int userstatus) {
        // Values other than 1 to 3 leave the layout's colors unchanged.
        if (1 == userstatus) {
            tv_online.setTextColor(Color.parseColor(selectedColor));
            tv_baze.setTextColor(Color.parseColor(unselectedColor));
            tv_leave.setTextColor(Color.parseColor(unselectedColor));
        } else if (2 == userstatus) {
            tv_online.setTextColor(Color.parseColor(unselectedColor));
            tv_baze.setTextColor(Color.parseColor(selectedColor));
            tv_leave.setTextColor(Color.parseColor(unselectedColor));
        } else if (3 == userstatus) {
            tv_online.setTextColor(Color.parseColor(unselectedColor));
            tv_baze.setTextColor(Color.parseColor(unselectedColor));
            tv_leave.setTextColor(Color.parseColor(selectedColor));
        }

    }


    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_online = (TextView) findViewById(R.id.tv_online);
        tv_baze = (TextView) findViewById(R.id.tv_baze);
        tv_leave = (TextView) findViewById(R.id.tv_leave);
        ll_space = (LinearLayout) findViewById(R.id.ll_space);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel closes without changing status or notifying the listener.
        if (R.id.tv_cancel == id) {
            closePop();

        } else if (R.id.tv_confim == id) {
            confirmSelect();
        } else if (R.id.tv_online == id) {
            status = 1;
        } else if (R.id.tv_baze == id) {
            status = 2;
        } else if (R.id.tv_leave == id) {
            status = 3;

        } else if (R.id.ll_space == id) {
            confirmSelect();

        }

        // Cancel and confirm leave status as it was, so only option taps reach setSelected here.
        if (lastStatus != status) {
            lastStatus = status;
            setSelected(status);
        }
    }

    /**
     * 确认选中的状态
     */
    private void confirmSelect() {
        // 界面状态映射为 SDK 状态值: 在线 1, 忙碌 3, 离开 4
        if (1 == status) {
            // For example, tapping busy sets status 2, which sends SDK code 3, while the listener
            // still receives the UI value 2.
            SDKCoreManager.getInstance().changeUserStatus(1);
        } else if (2 == status) {
            SDKCoreManager.getInstance().changeUserStatus(3);
        } else if (3 == status) {
            SDKCoreManager.getInstance().changeUserStatus(4);
        }
        // 0: nothing was chosen, so there is no new status to pass on.
        if (0 != status && null != StatusChangeInstance.getInstance().listenner) {
            StatusChangeInstance.getInstance().listenner.onChanged(status);
        }
        closePop();
    }

    private void closePop() {

        finish();
        // No enter animation; the popup exits with push_bottom_out.
        overridePendingTransition(0, com.lorrolor.xnchatui.R.anim.push_bottom_out);

    }


}
