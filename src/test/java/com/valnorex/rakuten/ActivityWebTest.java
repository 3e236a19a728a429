/*
 * Builds Activity_Web through Robolectric from each static intent factory and checks the URL its
 * WebView loads last, relative to Constants.WEBVIEW_HOST. User details are put into Prefs first
 * because the new-login page builds its query from them. The agreement list is set because the
 * agreement page takes its first item. The message intent is checked on its own since it loads
 * HTML data rather than a URL.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Each Activity_Web factory opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebTest {

    /**
     * setup runs create, start and resume, so the page load made while the activity starts has
     * already happened when the view is returned.
     */
    static WebView open(Intent intent) {
        Activity_Web web = Robolectric.buildActivity(Activity_Web.class, intent).setup().get();
        return web.findViewById(R.id.web_view);
    }

    @Test
    public void factoriesOpenTheirPages() {
        Context c = RuntimeEnvironment.getApplication();
        String host = Constants.WEBVIEW_HOST;
        // Values set here reach the activities through Globals.getInstance on the same application
        // context.
        Prefs p = Globals.getInstance(c).prefs;
        p.setOAuthLogin(SNSLoginType.LINE);
        p.setUserNick("たろう");
        p.setMailAddress("taro@example.com");
        p.setOAuthProviderID("line-1");
        p.setUserId(1001);
        Globals.getInstance(c).contents.agreement_list = new ArrayList<>(Arrays.asList("terms", "privacy"));

        // Each row pairs an intent with its expected URL; on the new-login page the nickname and
        // e-mail are UTF-8 percent-encoded, e.g. @ becomes %40, and the ADID comes from the same
        // Prefs.
        Object[][] pages = {
                {Activity_Web.createCallIntentSelectLogin(c), host + "/login"},
                {Activity_Web.createCallIntentJoinInput(c), host + "/join/input"},
                {Activity_Web.createCallIntentCOGLogin(c), host + "/login/cog"},
                {Activity_Web.createCallIntentTutorial(c), host + "/join/walkthrough"},
                {Activity_Web.createBanAcount(c), host + "/account/suspended"},
                {Activity_Web.createIntentIrregularTerminal(c), host + "/blocked"},
                {Activity_Web.createCallIntentAgreement(c), host + "/account/agreement/terms"},
                {Activity_Web.createCallIntentNewLogin(c), host + "/join/line/input-detail?user_name=%E3%81%9F%E3%82%8D%E3%81%86"
                        + "&user_email=taro%40example.com&provider_id=line-1&adif=" + p.getADID()},
                {Activity_Web.createCallIntent(c, Activity_Web.createWebViewURL(c, "/news/12"), "t", "News"), host + "/news/12"},
                {Activity_Web.createCallIntent(c, Activity_Web.createAskWebViewURL(c, URLs.URL_ASK, "&dai=dai_041"), "t", "Ask"),
                        host + "/mypage/inquiry?user_id=1001&dai=dai_041"},
        };
        // Each intent gets its own new activity, so the last loaded URL belongs to that intent
        // alone.
        for (Object[] page : pages) {
            assertEquals(page[1], shadowOf(open((Intent) page[0])).getLastLoadedUrl());
        }
        // the agreement page takes the first pending one off the list; agreed opens the rest
        assertEquals(Arrays.asList("privacy"), Globals.getInstance(c).contents.agreement_list);
        // A full URL is returned unchanged instead of being prefixed with the host.
        assertEquals("https://example.com/x", Activity_Web.createWebViewURL(c, "https://example.com/x"));

        Intent message = Activity_Web.createCallIntentMessageView(c, "<p>メンテナンス中</p>", "t", "Maintenance");
        Activity_Web web = Robolectric.buildActivity(Activity_Web.class, message).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // The message HTML is passed to loadDataWithBaseURL as it is.
        assertEquals("<p>メンテナンス中</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // The last factory argument is shown as the page title.
        assertEquals("Maintenance", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
    }
}
