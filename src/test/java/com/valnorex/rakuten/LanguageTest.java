/*
 * Checks the app's language handling with Robolectric: MLString.chageLang stores the chosen
 * language as the user setting, and an Activity's setMultiLangText and setMultiLangImage then
 * resolve "#" text keys and "@" image keys, with unknown keys giving null and 0. A second test
 * swaps the device LocaleList to check how LangUtil.getSystemLang maps Chinese locales, and
 * restores the device list afterwards.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.LocaleList;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * MLString / MultiLangDictionary / LangUtil. This build has one dictionary for every language
 * (LangUtil.getLangDictionaryResourceId), so a switch keeps the texts and changes the language kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void switchLoadsDictionaryTextsAndImagesByKey() {
        Activity_Intro a = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        // Each switch returns true and is read back through getUserSettingLang, so both en and ja
        // count as supported.
        assertTrue(MLString.chageLang(a, LangUtil.SUPPORT_LANG.en));
        assertEquals(LangUtil.SUPPORT_LANG.en, LangUtil.getUserSettingLang());
        assertTrue(MLString.chageLang(a, LangUtil.SUPPORT_LANG.ja));
        assertEquals(LangUtil.SUPPORT_LANG.ja, LangUtil.getUserSettingLang());

        TextView text = new TextView(a);
        a.setMultiLangText(text, "#btn_cancel");
        // The text is still the English "Cancel" right after the switch to ja, because both
        // languages read the same dictionary.
        assertEquals("Cancel", text.getText().toString());

        ImageView image = new ImageView(a);
        a.setMultiLangImage(image, "@footer_btn_on_news");
        // getCreatedFromResId reports the resource the drawable was built from, so the "@" key
        // must resolve to the news footer image id.
        assertEquals(R.drawable.footer_btn_on_news, shadowOf(image.getDrawable()).getCreatedFromResId());

        // an unknown key: no text, no image id
        assertNull(MLString.localized("#no_such_key"));
        assertEquals(0, MLString.localizedResId("@no_such_key"));
    }

    @Test
    public void chineseDeviceLocaleGivesItsScript() {
        // The default LocaleList is process-wide, so the device list is saved here and put back in
        // the finally block.
        LocaleList device = LocaleList.getDefault();
        try {
            LocaleList.setDefault(new LocaleList(Locale.forLanguageTag("zh-Hant-TW")));
            assertEquals(LangUtil.SUPPORT_LANG.zhHant, LangUtil.getSystemLang());
            LocaleList.setDefault(new LocaleList(Locale.SIMPLIFIED_CHINESE));   // zh_CN, no script
            // A locale that lacks a script subtag still resolves to zhHans.
            assertEquals(LangUtil.SUPPORT_LANG.zhHans, LangUtil.getSystemLang());
        } finally {
            LocaleList.setDefault(device);
        }
    }
}
