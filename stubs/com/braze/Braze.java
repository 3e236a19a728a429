// Stand-in for the Braze SDK: holds the current user and the content cards given for each user (as Braze's server would send them).
package com.braze;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Braze {
    private static Braze instance;
    private static boolean disabled;

    private String userId;
    private final Map<String, List<String>> contentCards = new HashMap<>();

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

    /** What Braze's server sends a user: the test code or the start gives the cards. */
    public synchronized void setContentCards(String userId, List<String> cards) {
        contentCards.put(userId, new ArrayList<>(cards));
    }

    /** The current user's cards (none unless given). */
    public synchronized List<String> getContentCards() {
        List<String> cards = userId == null ? null : contentCards.get(userId);
        return cards == null ? new ArrayList<>() : new ArrayList<>(cards);
    }

    public int getContentCardCount() {
        return getContentCards().size();
    }
}
