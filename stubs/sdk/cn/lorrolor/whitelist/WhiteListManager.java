// Stand-in for the maker's SDK: opens the system's battery-optimisation and app-details screens.
package cn.lorrolor.whitelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class WhiteListManager {
    private static final WhiteListManager INSTANCE = new WhiteListManager();

    public static WhiteListManager getInstance() {
        return INSTANCE;
    }

    public void checkAPPWhiteListDefault(Context context) {
        start(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public void checkAPPWhiteListByTml(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    private void start(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
