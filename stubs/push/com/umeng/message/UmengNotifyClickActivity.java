// Plain stand-in for the Umeng push SDK: the screen a tapped push opens; the push service would
// call onMessage with the message's intent.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {
    public void onMessage(Intent intent) {
    }
}
