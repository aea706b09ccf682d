/*
 * Welcome screen activity that only inflates its layout; the push-click activity opens it when the
 * client type is 1.
 */
package cn.lorrolor.customerservice.activity;

import android.os.Bundle;

import cn.lorrolor.customerservice.R;

import com.norvonix.LorrolorBaseActivity;

/**
 * 欢迎界面
 */
public class WelcomeActivityLorrolor extends LorrolorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}
