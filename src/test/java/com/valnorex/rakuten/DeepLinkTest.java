/*
 * These tests check how outside entry points reach the app. Activity_Splash takes app-scheme deep
 * links, finishes, and hands them to the running Activity_Main through newIntent, which then
 * switches pages or starts Activity_Purchase. Activity_Applink keeps https links only when their
 * host is the app scheme string, storing them in GlobalData, and saves push extras. reset runs
 * before and after every test and clears GlobalData's login flag, wake-up link and push data and
 * stops StandIns, so one test's leftover static state cannot route another.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.global.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    @After
    public void reset() throws Exception {
        GlobalData.getInstance().setLogin(false);
        GlobalData.getInstance().setWakeupUli(null);
        GlobalData.getInstance().setPushData(null);
        StandIns.stop();
    }

    /**
     * The same resource string serves as the deep-link scheme in deepLinkReachesItsMainPage and as
     * the app-link host in appLinkIsKeptOnlyForTheAppHost.
     */
    private static String app() {
        return RuntimeEnvironment.getApplication().getString(R.string.app_scheme);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void deepLinkReachesItsMainPage() throws Exception {
        ActivityController<Activity_Main> c = MainLogin.start();
        Activity_Main main = c.get();
        ViewPager pager = main.findViewById(R.id.main_pager);
        // The two arrays pair by index: mypage goes to pager item 4, prize to 2, delivery to 3,
        // support to 0 and purchase to 1.
        String[] hosts = {"mypage", "prize", "delivery", "support", "purchase"};
        int[] pages = {4, 2, 3, 0, 1};
        for (int i = 0; i < hosts.length; i++) {
            String page = "http://127.0.0.1/" + hosts[i];
            Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class,
                    view(app() + "://" + hosts[i] + "?url=" + Uri.encode(page))).setup().get();
            assertTrue(splash.isFinishing());
            // Delivering the splash's started intent to the existing controller makes the already
            // running Activity_Main handle it, instead of a new instance.
            c.newIntent(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            // The host is the assertion message, so a failure names the link that went to the
            // wrong page.
            assertEquals(hosts[i], pages[i], pager.getCurrentItem());
            // The prize page (item 2) is not checked for a loaded URL.
            if (pages[i] != 2) {
                // a web page opens the url the link carries
                WebView web = ((Activity_Main.Adapter_Pager) pager.getAdapter()).getItem(pages[i])
                        .getView().findViewById(R.id.content_web);
                assertEquals(page, shadowOf(web).getLastLoadedUrl());
            }
        }
        // purchase_item opens the purchase screen for the id it carries
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class,
                view(app() + "://purchase_item?id=item_100")).setup().get();
        c.newIntent(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Handling purchase_item makes Activity_Main start Activity_Purchase, with the id from the
        // link's query in PURCHASE_ITEM_ID_KEY.
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), purchase.getComponent().getClassName());
        assertEquals("item_100", purchase.getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
    }

    @Test
    public void appLinkIsKeptOnlyForTheAppHost() {
        // The link's host is the app scheme string, the only host Activity_Applink keeps.
        Uri link = Uri.parse("https://" + app() + "/prizes?group=7");
        Activity_Applink a = Robolectric.buildActivity(Activity_Applink.class, view(link.toString())).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(link, GlobalData.getInstance().getWakeupUli());
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Splash.class.getName(), splash.getComponent().getClassName());
        // the splash it opens keeps the link for after the login
        Robolectric.buildActivity(Activity_Splash.class, splash).create();
        assertEquals(link, GlobalData.getInstance().getWakeupUli());

        // A link to any other host finishes the activity without storing the link or starting
        // anything.
        Activity_Applink other = Robolectric.buildActivity(Activity_Applink.class,
                view("https://other.example/prizes")).setup().get();
        assertTrue(other.isFinishing());
        assertNull(GlobalData.getInstance().getWakeupUli());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * When logged in, a push intent carrying service_code is saved whole in GlobalData and nothing
     * is started. An intent without service_code also finishes without starting anything.
     */
    @Test
    public void pushWithServiceCodeIsSaved() {
        GlobalData.getInstance().setLogin(true);
        Intent push = new Intent().putExtra("service_code", "S100");
        Activity_Applink a = Robolectric.buildActivity(Activity_Applink.class, push).setup().get();
        assertTrue(a.isFinishing());
        Bundle saved = GlobalData.getInstance().getPushData();
        assertEquals("S100", saved.getString("service_code"));
        // logged in: nothing is opened, the running app reads the data
        assertNull(shadowOf(a).getNextStartedActivity());

        Activity_Applink bare = Robolectric.buildActivity(Activity_Applink.class, new Intent().putExtra("x", "1")).setup().get();
        assertTrue(bare.isFinishing());
        assertNull(shadowOf(bare).getNextStartedActivity());
    }
}
