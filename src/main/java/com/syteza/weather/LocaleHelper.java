package com.syteza.weather;

import java.util.Locale;

/**
 * Reads the system locale. The locale type is 0 for simplified Chinese, 1 for traditional Chinese
 * and 2 for any other language.
 */
public class LocaleHelper {

    public static int getLocaleType() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return 2;
        }
        // Traditional Chinese is written in Taiwan, Hong Kong and Macau, or named by its script.
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return 1;
        }
        return 0;
    }

    public static int getLocale() {
        return getLocaleType();
    }

    public static boolean isChineseLocale() {
        return getLocaleType() != 2;
    }

    /**
     * The language parameter of the weather server's queries.
     */
    public static String getLanguage() {
        switch (getLocaleType()) {
            case 0:
                return "zh-cn";
            case 1:
                return "zh-tw";
            default:
                return "en";
        }
    }
}
