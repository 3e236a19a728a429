/*
 * Runs in-app point purchases through Activity_Purchase against the billing client and the local
 * game server. BillingClient.paidForTest decides whether the store takes the payment. The tests
 * then read account 1001's points on the server, the billing-pending flag in Prefs and the store's
 * unconsumed purchases. A purchase whose server step fails stays unconsumed and flagged, and
 * Activity_Main later starts Activity_Purchase again with an empty item id to finish it.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;
import static com.valnorex.rakuten.MainLogin.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.PurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import standin.GameServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Intent from the login that opens Activity_Main, kept for the retry test.
     */
    private Intent toMain;

    @Before
    public void setUp() throws Exception {
        toMain = MainLogin.login();
    }

    @After
    public void tearDown() throws Exception {
        // The static flag and the server outlive a test, so both are reset for the next one.
        BillingClient.paidForTest = false;
        StandIns.stop();
    }

    @Test
    public void unpaidAddsNoPoints() throws Exception {
        int before = points();
        Activity_Purchase purchase = open("point_500");
        AlertDialog failed = nextDialog();
        // An unpaid purchase ends in the failure dialog, with code 1 after the localized text; its
        // button closes the purchase screen.
        assertTrue(message(failed).startsWith(MLString.localized("#faild_purchase") + "\ncode =1"));
        click(failed);
        assertTrue(purchase.isFinishing());
        assertFalse(Prefs.getInstance().isBiling());
        assertEquals(before, points());
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndPointsRefreshed() throws Exception {
        BillingClient.paidForTest = true;
        int before = points();
        Activity_Purchase purchase = open("point_500");
        completed();
        assertTrue(purchase.isFinishing());
        // point_500 adds 500 points to the account on the server.
        assertEquals(before + 500, points());
        assertFalse(Prefs.getInstance().isBiling());
        // Zero left means the purchase was consumed after the server check.
        assertEquals(0, remainingPurchases(purchase));

        // The point API copies the server total into Prefs, shown by getUserCP reaching the same
        // value.
        ApiRequester.requestAPIUserPoint(purchase.globals, purchase, null);
        waitFor(() -> Prefs.getInstance().getUserCP() == before + 500);
    }

    @Test
    public void incompletePurchaseIsRetriedFromMain() throws Exception {
        BillingClient.paidForTest = true;
        int before = points();
        // The store takes the payment but the server cannot be reached: the purchase stays incomplete.
        String host = Constants.WEBVIEW_HOST;
        // Port 0 takes a free port; closing the socket at the end of the try leaves nothing
        // listening there, so calls to WEBVIEW_HOST are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.WEBVIEW_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        Activity_Purchase purchase = open("point_1000");
        AlertDialog error = nextDialog();
        assertEquals(MLString.localized("#error_purchase"), message(error));
        click(error);
        // Put back only after the error dialog, so the retry below reaches the server.
        Constants.WEBVIEW_HOST = host;
        // The pending flag and the one unconsumed purchase are what the main screen's retry picks
        // up.
        assertTrue(Prefs.getInstance().isBiling());
        assertEquals(before, points());
        assertEquals(1, remainingPurchases(purchase));

        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, toMain).setup().get();
        main.globals.contents.bonusLoginTime.clear();   // the login bonus popups have been shown
        main.onChangeCategory(0);
        // Changing category makes Activity_Main start the retry; the empty item id asks for no new
        // item, only the leftover purchase.
        Intent retry = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), retry.getComponent().getClassName());
        assertEquals("", retry.getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
        Robolectric.buildActivity(Activity_Purchase.class, retry).setup();
        completed();
        // point_1000 credits 1000 once the retry completes.
        assertEquals(before + 1000, points());
        assertFalse(Prefs.getInstance().isBiling());
        assertEquals(0, remainingPurchases(main));
    }

    private static Activity_Purchase open(String itemId) {
        return Robolectric.buildActivity(Activity_Purchase.class,
                new Intent().putExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY, itemId)).setup().get();
    }

    private static int points() {
        // Throws instead of returning a default, so a missing account fails the test plainly.
        for (GameServer.Account a : StandIns.http.state.accounts) if (a.user_id == 1001) return a.points;
        throw new AssertionError("no account 1001");
    }

    /** The store's unconsumed purchases, asked through the app's PurchaseManager. */
    private static int remainingPurchases(Activity activity) throws Exception {
        // A one-slot array lets the callback write the count; -1 marks no answer yet, and the
        // error callback leaves it there, so waitFor keeps waiting.
        int[] n = {-1};
        PurchaseManager m = PurchaseManager.CreatePurchaseManager(activity);
        m.connect(new PurchaseManager.ConnectCallback() {
            @Override public void connected() { m.getRemainingPurchase((r, list) -> n[0] = list.size()); }
            @Override public void error(int code, String msg) { }
        });
        waitFor(() -> n[0] >= 0);
        // Closes the connection made just for this count.
        m.closeConnection();
        return n[0];
    }

    private static void completed() throws Exception {
        AlertDialog done = nextDialog();
        assertEquals(MLString.localized("#dialog_complete_purchase"), message(done));
        click(done);
    }

    private static AlertDialog nextDialog() throws Exception {
        // Waits until the newest dialog is a showing AlertDialog, since dialogs appear after
        // answers from other threads.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the test reads state.
        shadowOf(getMainLooper()).idle();
    }
}
