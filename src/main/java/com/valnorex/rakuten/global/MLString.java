/*
 * Static front for MultiLangDictionary: chageLang loads a language's dictionary and saves the
 * choice in Prefs only when loading succeeds, and localized and localizedResId look keys up in the
 * loaded dictionary.
 */
package com.valnorex.rakuten.global;

import android.content.Context;

import com.valnorex.rakuten.utils.LangUtil;

public class MLString {

    public static boolean chageLang(Context context, LangUtil.SUPPORT_LANG lang) {
        if (MultiLangDictionary.changeLangDictionary(context, lang)) {
            Prefs.getInstance().setUserLang(lang);
            return true;
        }
        return false;
    }

    public static String localized(String key) {
        return MultiLangDictionary.getInstance().getString(key);
    }

    /**
     * 読み込み済みの言語辞書からキーに対応するリソースIDを取得する
     *
     * @param key 辞書のキー
     * @return viewで利用できるResourceID
     */
    public static int localizedResId(String key) {
        return MultiLangDictionary.getInstance().getResourceId(key);
    }
}
