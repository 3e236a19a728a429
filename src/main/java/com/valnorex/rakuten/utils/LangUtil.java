/*
 * Chooses the app's language from a fixed set of supported languages. The user's stored choice
 * comes first, then the first supported device locale, then English. Chinese device locales are
 * split into Simplified and Traditional by script. The chosen language also gives a path segment
 * when multi-language support is on. Each language has a numeric code and two string forms; toEnum
 * matches only the toString form.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.icu.util.ULocale;
import android.os.LocaleList;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LangUtil {

    //アプリがサポートしている言語
    public enum SUPPORT_LANG {

        ja(1),
        en(2),
        zhHans(4),
        zhHant(5),
        unknown(0);

        public static SUPPORT_LANG localeToEnum(Locale locale){
            String languageCode = locale.getLanguage();
            // Chinese is told apart by script; the language code alone would not separate
            // Simplified from Traditional.
            if(languageCode.equals("zh")){
                // The locale's script, or the one its region implies (zh_TW -> Hant, zh_CN -> Hans).
                String script = ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
                if(script.equals("Hant")){
                    return zhHant;
                }else if(script.equals("Hans")){
                    return zhHans;
                }else{
                    // A Chinese locale whose script is neither Hant nor Hans counts as
                    // unsupported.
                    return unknown;
                }
            }else{
                // Only "ja" and "en" can match here, because the Chinese toString forms never
                // equal a plain language code; for example "fr" gives unknown.
                return toEnum(languageCode);
            }
        }

        /**
         * Accepts only the toString forms such as "zh-cmn-hans", not "zh-Hans". A null or
         * unmatched name gives unknown.
         */
        public static SUPPORT_LANG toEnum(String name) {
            for (SUPPORT_LANG lang : SUPPORT_LANG.values()) {
                if (lang.toString().equals(name)) {
                    return lang;
                }
            }
            return unknown;
        }

        private int code;

        SUPPORT_LANG(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            switch (this) {
                case ja: {
                    return "ja";
                }
                case en: {
                    return "en";
                }
                case zhHans: {
                    return "zh-cmn-hans";
                }
                case zhHant: {
                    return "zh-cmn-hant";
                }
                case unknown: {
                    return "unknown";
                }
            }
            // Every declared constant returns above, so this is reached only if a constant is
            // added without a case.
            throw new IllegalStateException("Unexpected value: " + this);
        }

        public String toPnoteString() {
            switch (this) {
                case ja: {
                    return "ja";
                }
                case en: {
                    return "en";
                }
                case zhHans: {
                    return "zh-Hans";
                }
                case zhHant: {
                    return "zh-Hant";
                }
                case unknown: {
                    return "unknown";
                }
            }
            throw new IllegalStateException("Unexpected value: " + this);
        }

        public int getLangCode() {
            return code;
        }

        public int getLangDictionaryResourceId(Context context, SUPPORT_LANG lang) {

            context.getResources();

            // 言語に関係なく同じ辞書リソースを返す
            return R.raw.dictionary;
        }
    }

    //端末の設定言語を取得
    private static List<Locale> getSystemLocale() {
        final List<Locale> locales = new ArrayList<>();
        // The device's locale list, in the user's order of preference.
        LocaleList localeList = LocaleList.getDefault();
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }
        return locales;
    }

    //ユーザーが設定している言語を取得
    public static SUPPORT_LANG getUserSettingLang() {

        final SUPPORT_LANG userLanguage = Prefs.getInstance().getUserLang();
        final SUPPORT_LANG systemLanguage = getSystemLang();


        SUPPORT_LANG lang = SUPPORT_LANG.unknown;
        // The stored user choice wins whenever it is a supported language, and English is the
        // final fallback, so unknown is never returned.
        if (userLanguage != SUPPORT_LANG.unknown) {
            lang = userLanguage;
        } else if (systemLanguage != SUPPORT_LANG.unknown) {
            lang = systemLanguage;
        } else {
            lang = SUPPORT_LANG.en;
        }

        return lang;
    }

    public static SUPPORT_LANG getSystemLang() {

        final List<Locale> locales = getSystemLocale();
        SUPPORT_LANG systemLanguage = SUPPORT_LANG.unknown;
        for (Locale locale : locales) {
            // The first supported locale in device order wins. For example, the list [fr, zh_TW,
            // en] gives zhHant.
            systemLanguage = SUPPORT_LANG.localeToEnum(locale);
            if (systemLanguage != SUPPORT_LANG.unknown) {
                return systemLanguage;
            }
        }

        // Reached only when no locale matches, or the list is empty, and then the result is
        // unknown.
        return systemLanguage;
    }

    public static String getLangPath() {
        String languagePath = "";
        String lang = LangUtil.getUserSettingLang().toString();
        if (Constants.USE_MULTILANG) {
            // For example "/ja" or "/zh-cmn-hans"; with multi-language support off the path stays
            // empty.
            languagePath = "/" + lang;
        }
        return languagePath;
    }
}
