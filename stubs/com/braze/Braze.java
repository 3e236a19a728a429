// Stand-in for the Braze SDK: holds the current user; no content cards arrive without Braze's server.
package com.braze;

import android.content.Context;

public final class Braze {
    private static Braze instance;
    private static boolean disabled;

    private String userId;

    private Braze() {
    }

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public static synchronized void disableSdk(Context context) {
        disabled = true;
    }

    public synchronized void changeUser(String userId) {
        if (!disabled) {
            this.userId = userId;
        }
    }

    // Cards come only from Braze's server, which no stand-in plays: the count stays 0.
    public int getContentCardCount() {
        return 0;
    }
}
