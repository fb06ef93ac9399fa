/*
 * Holds a Context and parses locale strings; underscores become hyphens because
 * Locale.forLanguageTag only accepts hyphen-separated tags.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

public final class LocaleSupport {
    public final Context context;

    public LocaleSupport(Context context) {
        this.context = context;
    }

    /**
     * "zh_CN" and "zh-CN" both give Chinese (China).
     */
    public static Locale localeFromString(String s) {
        return Locale.forLanguageTag(s.replace('_', '-'));
    }
}
