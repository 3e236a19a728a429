/*
 * Singleton holding in-memory state that screens share: the current parent id per game tab, a
 * consecutive-games counter, login and review flags, the search query, the playing matome ids, and
 * the wake-up Uri and push Bundle. getInstance creates the instance lazily on its first call.
 * Nothing is persisted, so all of it starts over when the process restarts.
 */
package com.valnorex.rakuten.global;

import android.net.Uri;
import android.os.Bundle;

import com.valnorex.rakuten.fragment.Fragment_Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GlobalData {
    private static GlobalData inst = null;
    /**
     * Keyed by tab and created lazily by the accessors, so it may be null until first use.
     */
    private HashMap<Fragment_Game.TabIndex, String> currentParentIdList;
    private int g_gameNun = 0;
    boolean enableRequestReiew = false;
    private boolean isCampaingBoothWithPoint = false;
    private String queryText = "";

    public Set<String> playingMatomeId = new HashSet<>();
    private boolean _isLogin = false;
    private Uri wakeupUli = null;
    private Bundle pushData = null;

    private GlobalData() {

    }

    public static GlobalData getInstance() {
        if( inst == null ){
            inst = new GlobalData();
        }
        return inst;
    }

    public void clearCurrentParentId() {
        currentParentIdList = new HashMap<>();
    }

    public void setCurrentParentId(Fragment_Game.TabIndex tabId, String parentId) {
        if (null == currentParentIdList) {
            currentParentIdList = new HashMap<>();
        }
        currentParentIdList.put(tabId, parentId);
    }

    /**
     * Returns null for a tab with no recorded parent id, including after clearCurrentParentId.
     */
    public String getCurrentParentId(Fragment_Game.TabIndex tabId) {
        if (null == currentParentIdList) {
            currentParentIdList = new HashMap<>();
        }
        if (currentParentIdList.containsKey(tabId)) {
            return currentParentIdList.get(tabId);
        }
        return null;
    }

    public void countUpConsecutiveGamesNum() { g_gameNun++; }
    /**
     * A fresh instance starts the counter at 0, but a reset sets it to 1.
     */
    public void resetConsecutiveGamesNum() { g_gameNun = 1; }
    public int getConsecutiveGamesNum() { return g_gameNun; }

    public boolean isEnableRequestReiew() {
        return enableRequestReiew;
    }

    public void setEnableRequestReiew(boolean enableRequestReiew) {
        this.enableRequestReiew = enableRequestReiew;
    }

    public void setIsCampaingBoothWithPoint(boolean isCampaingBoothWithPoint) {
        this.isCampaingBoothWithPoint = isCampaingBoothWithPoint;
    }

    public boolean getIsCampaingBoothWithPoint() {
        return isCampaingBoothWithPoint;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    /**
     * Runs of full-width spaces first collapse to one ASCII space, then the text is trimmed and
     * split on whitespace runs. For example, cat, two full-width spaces, dog, two spaces, owl
     * gives [cat, dog, owl]. The empty check after trimming is needed because splitting an empty
     * string yields one empty element.
     */
    public ArrayList<String> getSearchQueryTextList() {
        if (null != queryText && !queryText.isEmpty()) {
            String replaced = queryText.replaceAll("　+", " ");
            replaced = replaced.trim();
            String[] splited = replaced.isEmpty() ? new String[0] : replaced.split("[\\s]+");
            return new ArrayList<>(Arrays.asList(splited));
        }
        return new ArrayList<>();
    }

    public void setLogin(boolean isLogin) {
        _isLogin = isLogin;
    }

    public boolean isLogin() {
        return _isLogin;
    }

    public void setWakeupUli(Uri wakeup_uli) {
        this.wakeupUli = wakeup_uli;
    }
    public Uri getWakeupUli() {
        return wakeupUli;
    }

    public void setPushData(Bundle pushData) {
        this.pushData = pushData;
    }
    public Bundle getPushData() {
        return pushData;
    }
}
