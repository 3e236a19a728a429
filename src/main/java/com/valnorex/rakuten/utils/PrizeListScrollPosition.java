/*
 * Remembers a list scroll position for each pair of tab and matome parent id in an in-memory map.
 * makeKey joins the tab's string form and the parent id with a dash. A null parent id becomes an
 * empty string, so null and "" share one entry. Saving again replaces the old value, and a pair
 * with nothing saved reads as 0.
 */
package com.valnorex.rakuten.utils;

import com.valnorex.rakuten.fragment.Fragment_Game;

import java.util.HashMap;

/**
 *  景品リストのスクロール位置をタブとまとめ親IDごとに保持するためのクラス
 *
 */

public class PrizeListScrollPosition {

    private HashMap<String, Integer> prizeListScrollPosHash = new HashMap<String, Integer>();

    private String makeKey(Fragment_Game.TabIndex currentTab, String matomeParentId){
        String key = matomeParentId;
        if(null == key){
            key = "";
        }
        return currentTab.toString()+"-"+key;
    }

    public int getScrollPos(Fragment_Game.TabIndex currentTab, String matomeParentId){
        String key = makeKey(currentTab, matomeParentId);
        int pos = 0;
        // Pairs with no saved position fall back to 0, the top of the list.
        if(prizeListScrollPosHash.containsKey(key)){
            pos = prizeListScrollPosHash.get(key);
        }

        return pos;
    }

    public void removeAllScrollPos(){
        prizeListScrollPosHash.clear();
    }

    public void removeScrollPos(Fragment_Game.TabIndex currentTab, String matomeParentId){
        String key = makeKey(currentTab, matomeParentId);
        prizeListScrollPosHash.remove(key);
    }

    public void saveScrollPos(int top, Fragment_Game.TabIndex currentTab, String matomeParentId){
        String key = makeKey(currentTab, matomeParentId);
        prizeListScrollPosHash.put(key, top);
    }
}
