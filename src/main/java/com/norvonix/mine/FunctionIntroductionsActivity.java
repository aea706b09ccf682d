/*
 * A static information screen: it shows the activity_function layout, and tapping its back bar
 * closes the activity.
 */
package com.norvonix.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvonix.R;

public class FunctionIntroductionsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        initView();
    }

    private void initView() {

        RelativeLayout rl_back_function = (RelativeLayout) findViewById(R.id.rl_back_function);

        // The back bar only finishes this activity and returns nothing to the caller.
        rl_back_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FunctionIntroductionsActivity.this.finish();
            }
        });

    }
}
