/*
 * A feedback screen with a back bar that closes it and a text field held to at most 140 characters
 * by a TextWatcher.
 */
package com.norvonix.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.R;

public class NFeedbackActivity extends FragmentActivity {

    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void initView() {

        RelativeLayout rl_back_feedback = (RelativeLayout) findViewById(R.id.rl_back_feedback);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        Button bt_submitfeedback = (Button) findViewById(R.id.bt_submitfeedback);

        // The watcher trims any edit, typed or pasted, that pushes the text past 140 characters.
        et_feedback.addTextChangedListener(mTextWatcher);

        rl_back_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NFeedbackActivity.this.finish();
            }
        });

        bt_submitfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        // Set in onTextChanged, which the framework calls before afterTextChanged for the same
        // edit.
        private CharSequence temp;//当前输入的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // For example, pasting to 150 characters shows a toast, deletes positions 140 to 150
            // and moves the cursor to the end.
            if (temp.length() > 140) {
                Toast.makeText(NFeedbackActivity.this, "不能超过140字", Toast.LENGTH_SHORT).show();
                s.delete(140, temp.length());
                // setText fires this watcher again, but the text is now 140 characters, so the
                // check fails and the trimming does not repeat.
                et_feedback.setText(s);
                et_feedback.setSelection(s.length());
            }

        }
    };

}
