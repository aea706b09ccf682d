// Stand-in for the maker's SDK: requests the permissions not yet granted.
package cn.lorrolor.api.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class XNSDKUICore {
    private static final XNSDKUICore INSTANCE = new XNSDKUICore();

    public static XNSDKUICore getInstance() {
        return INSTANCE;
    }

    public void setPermissions(Activity activity, int requestCode, String[] permissions) {
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
