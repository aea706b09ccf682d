// Stand-in for the maker's SDK: file folders in the app's files dir, network state and time texts.
package cn.lorrolor.utils.base;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GlobalUtil {
    public String filedir;
    public String picthumbdir;
    public Bitmap waiterIcon;
    /** 0 none, 1 Wi-Fi, 2 mobile. */
    public int netStatus = 1;

    public GlobalUtil(Context context) {
        String root = context.getFilesDir().getAbsolutePath() + "/lorrolor/";
        filedir = root + "file/";
        picthumbdir = root + "picthumb/";
        new File(filedir).mkdirs();
        new File(picthumbdir).mkdirs();
    }

    public static GlobalUtil init(Context context) {
        GlobalUtil util = new GlobalUtil(context);
        GlobalUtilFactory.setGlobalUtil(util);
        return util;
    }

    /** HH:mm for a time of today, MM-dd otherwise. */
    public String getCustomTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public String getTimeWithYear(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
