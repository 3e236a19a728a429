package com.valnorex.rakuten;

import static com.valnorex.rakuten.StartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.PrefsTorumo;
import com.valnorex.rakuten.global.SNSLoginType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import standin.GameServer;
import standin.StandIns;

/** Auto-login (Activity_Base.tryTransferTorumoAuthData / tryAutoLogin) against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private Activity_Intro intro;
    private Prefs prefs;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        intro = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        prefs = Prefs.getInstance();
        linkedApp("");
    }

    @After
    public void tearDown() throws Exception {
        linkedApp("");
        StandIns.stop();
    }

    /** What the linked app left in its store; PrefsTorumo reads it once, at init. */
    private void linkedApp(String userData) throws Exception {
        intro.getSharedPreferences("netcrane", Context.MODE_PRIVATE).edit().putString("UserData", userData).commit();
        Field inst = PrefsTorumo.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, null);
        PrefsTorumo.init(intro);
    }

    private void loggedOut() {
        prefs.setAutoLoginFlag(false);
        prefs.setUserId(0);
        prefs.setSimpleLoginKey("");
        prefs.clearOAuthLogin();
        prefs.clearBNIDExpireIn();
        prefs.setMailAddress("");
    }

    private Intent start() throws Exception {
        Activity_Base.tryTransferTorumoAuthData(intro, Globals.getInstance(intro));
        return nextStarted(intro);
    }

    /** Main is started and the JWT the server issued to taro is the one kept. */
    private void assertOnMainAsTaro(Intent next) {
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        GameServer.Account taro = StandIns.http.state.accounts.get(0);
        assertEquals(1001, prefs.getUserId());
        assertEquals(taro.jwt_access_token, prefs.getJwtAccessToken());
    }

    @Test
    public void everyLoginKindLandsOnMain() throws Exception {
        loggedOut();
        prefs.setSimpleLoginKey("key-1001-7f3a");
        assertOnMainAsTaro(start());

        loggedOut();
        prefs.setMailAddress("taro@example.com");
        prefs.setPassword("taro-pass-1");     // sent through ApiCrypter
        assertOnMainAsTaro(start());

        loggedOut();
        prefs.setOAuthLogin(SNSLoginType.LINE);
        prefs.setAccessToken("line-token-taro");
        assertOnMainAsTaro(start());

        // the linked app's id and token give BNID tokens; with no expiry known they are refreshed first
        loggedOut();
        linkedApp("{\"user_id\":\"1001\",\"access_token\":\"torumo-token-taro\"}");
        assertOnMainAsTaro(start());
        assertEquals(SNSLoginType.BNID, prefs.getOAuthLoginType());
        assertNotNull(prefs.getBNIDExpireIn());

        // BNID with a live token logs in with it as it is
        String token = prefs.getAccessToken();
        assertOnMainAsTaro(start());
        assertEquals(token, prefs.getAccessToken());

        // none of the logins writes the e-mail, login key or a token to the log
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            for (String secret : new String[]{"taro%40example.com", "key-1001-7f3a", "torumo-token-taro", token}) {
                assertFalse(log.msg, log.msg.contains(secret));
            }
        }
    }

    @Test
    public void refusedLoginOpensWebLogin() throws Exception {
        loggedOut();
        prefs.setSimpleLoginKey("key-unknown");
        Intent next = start();
        assertEquals(Activity_Web.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/join/input"));
    }
}
