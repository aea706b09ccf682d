/*
 * Login screen activity that only inflates its layout; the main screen's onResume opens it when a
 * tab fragment is missing.
 */
package cn.lorrolor.customerservice.activity;

import android.os.Bundle;

import cn.lorrolor.customerservice.R;

import com.norvonix.LorrolorBaseActivity;

public class LoginActivityLorrolor extends LorrolorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
