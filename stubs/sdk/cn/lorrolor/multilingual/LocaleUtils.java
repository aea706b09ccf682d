// Stand-in for the maker's SDK: gives a context configured for a locale.
package cn.lorrolor.multilingual;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {
    public static Locale language;

    public static Context UpdateLanguage(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
