// Plain stand-in for the Huawei push channel: registers nothing, no vendor channel here.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
