// Stand-in for Braze's in-app message manager: tracks the host activity; no message arrives without Braze's server.
package com.braze.ui.inappmessage;

import android.app.Activity;

public final class BrazeInAppMessageManager {
    private static final BrazeInAppMessageManager instance = new BrazeInAppMessageManager();

    private Activity activity;

    private BrazeInAppMessageManager() {
    }

    public static BrazeInAppMessageManager getInstance() {
        return instance;
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /** Shows the next queued message on the registered activity; the queue stays empty, so nothing shows. */
    public synchronized boolean requestDisplayInAppMessage() {
        return false;
    }
}
