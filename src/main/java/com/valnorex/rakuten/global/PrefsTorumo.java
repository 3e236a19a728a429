/*
 * Gives access to user data stored as JSON under "UserData" in the private "netcrane" preferences
 * store, through a singleton that init must create before getInstance returns non-null. The JSON
 * is parsed once in the constructor, so the typed getters reflect the store as it was at init,
 * while getTorumoRawUserData reads the current string on each call.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.TorumoUserData;
import com.google.gson.Gson;

public class PrefsTorumo {
    static final String STORE_NAME = "netcrane";
    private static SharedPreferences pref;
    private TorumoUserData torumoUserData;
    private static PrefsTorumo inst = null;
    private PrefsTorumo(Context context) {
        pref = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String json = pref.getString("UserData", "");
        // Missing or empty JSON gives a fresh TorumoUserData, so the getters return that object's
        // field defaults instead of failing.
        if(TextUtils.isEmpty(json)){
            torumoUserData = new TorumoUserData();
        } else {
            torumoUserData = new Gson().fromJson(json, TorumoUserData.class);
        }
    }

    public static PrefsTorumo getInstance() {
        return inst;
    }

    public static void init(Context context) {
        if (inst == null) {
            inst = new PrefsTorumo(context);
        }
    }


    public String getAccessToken() {
        return torumoUserData.access_token;
    }

    /**
     * A kantan value that is absent from the JSON stays null and is reported as false.
     */
    public boolean getKantan() {
        Boolean kantan = torumoUserData.kantan;
        if(kantan == null)
            return false;
        return kantan;
    }

    public String getTorumoRawUserData() {
        return pref.getString("UserData", "");
    }

    public String getTorumoUserId() {
        return torumoUserData.user_id;
    }
}
