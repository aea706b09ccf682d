// Stand-in for the maker's SDK: shows a Toast.
package com.lorrolor.nttools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
