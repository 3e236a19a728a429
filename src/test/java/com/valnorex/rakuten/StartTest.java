package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.VideoView;

import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.DebugInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.StandIns;

/** The start (Splash -> Intro -> market status and its branches) and the intro settings -> Activity_Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Prefs p = Prefs.getInstance();
        p.setAutoLoginFlag(false);
        p.setOAuthLogin(SNSLoginType.NONE);
        p.setMailAddress("");
        p.setUserId(0);
        p.setSimpleLoginKey("key-1001-7f3a");
        GlobalData.getInstance().setLogin(false);   // a process-wide flag an earlier test may have set
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent nextStarted(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void openMarketLogsInAndOpensMain() throws Exception {
        Activity splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_Intro.class.getName(), intro.getComponent().getClassName());

        Activity_Intro a = Robolectric.buildActivity(Activity_Intro.class, intro).setup().get();
        assertEquals("Ver.2.2.4", ((TextView) a.findViewById(R.id.text_version_name)).getText().toString());
        VideoView logo = a.findViewById(R.id.video_splash);
        shadowOf(logo).getOnPreparedListener().onPrepared(null);
        shadowOf(logo).getOnCompletionListener().onCompletion(null);
        Intent main = nextStarted(a);
        assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());

        // The login answer's user, JWT and contents are kept
        GameServer.Account taro = StandIns.http.state.accounts.get(0);
        Globals g = Globals.getInstance(a);
        assertEquals(1001, g.prefs.getUserId());
        assertEquals(taro.jwt_access_token, g.prefs.getJwtAccessToken());
        assertEquals(taro.jwt_rand_str, g.prefs.getJwtRandStr());
        assertEquals(750, g.contents.banner_width);
        assertEquals("新しい景品が入荷しました", g.contents.newsList.get(0).contents);
        assertTrue(g.prefs.getAutoLoginFlag());
        // the ticker (asked with the kept user) replaces the news with the server's list
        Activity_Base.requestApiTicker(a, g);
        waitFor(() -> g.contents.newsList.size() == 2);
        assertEquals("メンテナンスのお知らせ", g.contents.newsList.get(1).contents);
    }

    @Test
    public void marketStatusBranches() throws Exception {
        Activity_Intro a = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        GameServer.Market m = StandIns.http.state.market;
        List<Integer> opened = new ArrayList<>();
        Activity_Base.MarketStatusInterface inf = new Activity_Base.MarketStatusInterface() {
            @Override public void open(int marketStatus) { opened.add(marketStatus); }
            @Override public void closed() { opened.add(-1); }
        };

        // maintenance: the message page, and the start goes no further
        m.market_status = 3;
        m.maintenance_message = "メンテナンス中です";
        a.getMarketStatus(inf);
        Intent web = nextStarted(a);
        assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
        assertEquals("メンテナンス中です", web.getStringExtra("message"));
        assertTrue(opened.isEmpty());

        // forced update: a blocking dialog and no login
        a = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        m.market_status = 1;
        m.required_version = "3.0.0";
        a.getMarketStatus(inf);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Dialog_Alert && d.isShowing()));
        assertTrue(opened.isEmpty());

        // optional update: a toast, then the start goes on
        m.required_version = "2.0.0";
        m.latest_version = "2.3.0";
        a.getMarketStatus(inf);
        waitFor(() -> !opened.isEmpty());
        assertEquals(Integer.valueOf(1), opened.get(0));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(MLString.localized("#intro_update_msg"), toast.getText().toString());

        // irregular device: the blocked page
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-bad");
        m.blocked_uuids.add("dev-bad");
        a.getMarketStatus(inf);
        web = nextStarted(a);
        assertTrue(web.getStringExtra("url").endsWith("/blocked"));
        m.blocked_uuids.clear();

        // submit mode: the staging branch is taken (hosts are put back; nothing is sent there)
        String host = Constants.HOST, webHost = Constants.WEBVIEW_HOST, info = Constants.INFO_HOST;
        String oauth = Constants.BNID_URL_OAUTH, cb = Constants.BNID_URL_OAUTH_CALLBACK;
        String token = Constants.BNID_API_OAUTH_TOKEN, member = Constants.BNID_URL_MEMBER_DESCRIBE;
        m.submit_version = "2.2.4";
        opened.clear();
        try {
            a.getMarketStatus(inf);
            waitFor(() -> !opened.isEmpty());
            assertTrue(DebugInfo.isSubmit);
            assertFalse(Constants.HOST.equals(host));
        } finally {
            DebugInfo.isSubmit = false;
            Constants.HOST = host;
            Constants.WEBVIEW_HOST = webHost;
            Constants.INFO_HOST = info;
            Constants.BNID_URL_OAUTH = oauth;
            Constants.BNID_URL_OAUTH_CALLBACK = cb;
            Constants.BNID_API_OAUTH_TOKEN = token;
            Constants.BNID_URL_MEMBER_DESCRIBE = member;
        }
    }
}
