// Stand-in for the maker's SDK logger: logs through android.util.Log.
package com.lorrolor.nttools.NLogger;

import android.util.Log;

public class NLogger {
    private final String tag;

    private NLogger(String tag) {
        this.tag = tag;
    }

    public static NLogger t(String tag) {
        return new NLogger(tag);
    }

    public static void i(String msg) {
        Log.i("NLogger", msg);
    }

    public void i(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
