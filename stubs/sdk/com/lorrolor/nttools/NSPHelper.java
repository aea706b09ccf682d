// Stand-in for the maker's SDK: SharedPreferences of the given name.
package com.lorrolor.nttools;

import android.content.Context;
import android.content.SharedPreferences;

public class NSPHelper {
    private final SharedPreferences sp;

    public NSPHelper(String name, Context context) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}
