/*
 * Drives the debug screen's buttons under Robolectric: refreshing and clearing the log, switching
 * the app language, launching purchases, resetting tokens, forcing a crash and going back.
 * DebugInfo and Prefs are static state that outlives each activity, so tearDown resets the submit
 * flag, the log, the language and the refresh token after every test.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_Debug_InfoTest {

    @After
    public void tearDown() {
        // Resetting here means later tests start with submit mode off even if an assertion failed
        // partway through.
        DebugInfo.isSubmit = false;
        DebugInfo.clearLog();
        // Prefs outlives the test (first application's file): leave no language or token behind
        Prefs.getInstance().setUserLang(LangUtil.SUPPORT_LANG.unknown);
        Prefs.getInstance().setBNIDRefleshToken("");
    }

    private static String text(Activity_Debug_Info a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logRefreshAndLanguageButtons() {
        Activity_Debug_Info a = Robolectric.buildActivity(Activity_Debug_Info.class).setup().get();

        // refresh writes the system info only while the debug view is enabled
        a.findViewById(R.id.button_refresh).performClick();
        // With submit mode off the refresh writes nothing, so the log stays empty.
        assertEquals("", text(a, R.id.text_log));
        DebugInfo.isSubmit = true;
        // The refresh dump includes the refresh token, so setting it first lets the text be
        // matched.
        Prefs.getInstance().setBNIDRefleshToken("rt-1");
        a.findViewById(R.id.button_refresh).performClick();
        assertTrue(text(a, R.id.text_log).contains("##submit mode true"));
        assertTrue(text(a, R.id.text_log).contains("##refresh token rt-1"));

        a.findViewById(R.id.button_clear_txt).performClick();
        assertEquals("", text(a, R.id.text_log));

        // Buttons and expected languages are parallel arrays, so index i of one pairs with index i
        // of the other.
        int[] buttons = {R.id.button_lang_ja, R.id.button_lang_en, R.id.button_lang_zhHans, R.id.button_lang_zhHant};
        LangUtil.SUPPORT_LANG[] langs = {LangUtil.SUPPORT_LANG.ja, LangUtil.SUPPORT_LANG.en,
                LangUtil.SUPPORT_LANG.zhHans, LangUtil.SUPPORT_LANG.zhHant};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // The label shows the enum's toString, and Prefs stores the same value.
            assertEquals(langs[i].toString(), text(a, R.id.text_current_language));
            assertEquals(langs[i], Prefs.getInstance().getUserLang());
            // Lookup of a known key must still return text after every switch.
            assertNotNull(MLString.localized("#btn_cancel"));
        }
    }

    @Test
    public void purchaseTokenCrashAndBackButtons() {
        Activity_Debug_Info a = Robolectric.buildActivity(Activity_Debug_Info.class).setup().get();

        // an empty item id starts nothing
        a.findViewById(R.id.button_launch_purchase).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.edit_purchase_item)).setText("item_100");
        a.findViewById(R.id.button_launch_purchase).performClick();
        Intent one = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), one.getComponent().getClassName());
        // The typed item id travels to the purchase screen as the PURCHASE_ITEM_ID_KEY extra.
        assertEquals("item_100", one.getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
        a.findViewById(R.id.button_launch_purchase_all).performClick();
        // The launch-all button sends an empty id rather than leaving the extra out.
        assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));

        Prefs.getInstance().setBNIDRefleshToken("rt-1");
        Prefs.getInstance().setBNIDExpireIn(3600);
        a.findViewById(R.id.button_clear_token).performClick();
        // Clearing leaves a fixed placeholder as the refresh token instead of removing it, while
        // the expiry is removed and reads back as null.
        assertEquals("aaaaa", Prefs.getInstance().getBNIDRefleshToken());
        assertNull(Prefs.getInstance().getBNIDExpireIn());

        // performClick runs the handler on this thread, so its exception reaches assertThrows
        // directly.
        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> a.findViewById(R.id.button_test_crash).performClick());
        assertEquals("Test Crash", crash.getMessage());

        a.findViewById(R.id.button_back).performClick();
        // Back finishes the activity rather than starting another one.
        assertTrue(a.isFinishing());
    }
}
