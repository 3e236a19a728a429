/*
 * Stores the app's user, login, billing, cookie and token settings in one private
 * SharedPreferences store, through a process-wide singleton; a few values are kept only in memory.
 * init must run once with a Context before getInstance is used, and until then getInstance returns
 * null. Every setter writes through the single shared static Editor and then calls commit, so each
 * setter call is its own synchronous write. Getters read the static SharedPreferences with fixed
 * defaults, mostly "", 0 or false. Compound operations such as clearOAuthLogin and setBiling chain
 * several setters, and each of those setters commits separately.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Prefs {
    /**
     * Non-final and read only inside the constructor, so a value assigned after init has no
     * effect; if never assigned, it is 0.
     */
    public static int PRIVATE_MODE;
    public static final String PREF_KEY = "RCATCH";
    private final String PREF_USER_ID = "PREF_USER_ID";
    private final String PREF_USER_KEY = "PREF_USER_KEY";
    private final String PREF_USER_NICK = "PREF_USER_NICK";
    private final String PREF_USER_CP = "PREF_USER_CP";
    private final String PREF_KEY_VIBE_PETTERN = "PREF_KEY_VIBE_PETTERN";
    private final String PREF_KEY_SOUND_MUTE = "PREF_KEY_SOUND_MUTE";
    private final String PREF_KEY_MAIL_ADDRESS = "PREF_KEY_MAIL_ADDRESS";
    private final String PREF_KEY_DIGITS_PHONE_NUMBER = "PREF_KEY_DIGITS_PHONE_NUMBER";
    private final String PREF_KEY_AUTO_LOGIN = "PREF_KEY_AUTO_LOGIN";
    private final String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
    private final String PREF_KEY_OAUTH_LOGIN_TYPE = "PREF_KEY_OAUTH_LOGIN_TYPE";
    private final String PREF_KEY_OAUTH_TOKEN = "PREF_KEY_OAUTH_TOKEN";
    private final String PREF_KEY_OAUTH_PROVIDER_ID = "PREF_KEY_OAUTH_PROVIDER_ID";
    private final String PREF_KEY_OAUTH_PROVIDER_SECRET = "PREF_KEY_OAUTH_PROVIDER_SECRET";
    private final String PREF_KEY_WEBVIEW_URL = "PREF_KEY_WEBVIEW_URL";
    private final String PREF_KEY_PRIZELIST_INDEX = "PREF_KEY_PRIZELIST_INDEX";
    private final String PREF_KEY_USER_LANG = "PREF_KEY_USER_LANG";
    private final String PREF_KEY_USER_COUNTRY = "PREF_KEY_USER_COUNTRY";
    private final String PREF_KEY_BILLING_ITEM_ID = "PREF_KEY_BILLING_ITEM_ID";
    private final String PREF_KEY_BILLING_USER_ID = "PREF_KEY_BILLING_USER_ID";
    private final String PREF_KEY_BILLING_FLAG = "PREF_KEY_BILLING_FLAG";
    private final String PREF_KEY_PENDING_BILLING_FLAG = "PREF_KEY_PENDING_BILLING_FLAG";
    private final String PREF_KEY_ADID = "PREF_KEY_ADID";
    private final String PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY = "PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY";
    private final String PREF_KEY_FCM_TOKEN = "PREF_KEY_FCM_TOKEN";
    private final String PREF_KEY_RESERVE_SERVICE_CODE = "PREF_KEY_RESERVE_SERVICE_CODE";
    private final String PREF_KEY_RESERVE_PRODUCT_IDX = "PREF_KEY_RESERVE_PRODUCT_IDX";
    private final String PREF_KEY_HIDE_RESERVE_ALERT = "PREF_KEY_HIDE_RESERVE_ALERT";
    private final String PREF_KEY_ENTER_GAME_FINISH = "PREF_KEY_ENTER_GAME_FINISH";
    private final String PREF_KEY_BNID_REFLESH_TOKEN = "PREF_KEY_BNID_REFLESH_TOKEN";
    private final String PREF_KEY_BNID_EXPIRE = "PREF_KEY_BNID_EXPIRE";
    private final String PREF_KEY_BNID_MBID = "PREF_KEY_BNID_MBID";
    private final String PREF_KEY_BNID_NICK_NAME = "PREF_KEY_BNID_NICK_NAME";
    private final String PREF_KEY_JWT_RAND_STR = "PREF_KEY_JWT_RAND_STR";
    private final String PREF_KEY_JWT_ACCESS_TOKEN = "PREF_KEY_JWT_ACCESS_TOKEN";

    private static final String PREF_KEY_PHPSESSID = "PREF_KEY_PHPSESSID";
    public static final String PREF_KEY_LINK = "PREF_KEY_LINK";
    private final String PREF_KEY_COOKIES = "PREF_KEY_COOKIES";
    /**
     * Static and assigned only in the constructor, so every read goes to the store opened by the
     * first init.
     */
    private static SharedPreferences pref;

    private static Prefs inst = null;
    /**
     * Obtained once and reused by every setter; each setter commits right after its put.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Held only in memory and never written to the store, so it returns to false when the process
     * restarts and is not touched by clear().
     */
    private boolean isSnslink = false;

    /**
     * In-memory ticket list, replaced as a whole by setUserTicketList; it is not persisted and
     * clear() leaves it as it is.
     */
    ArrayList<PlayTicketInfo> playTicketInfoList = new ArrayList<PlayTicketInfo>();

    private Prefs(Context context) {
        pref = context.getSharedPreferences(PREF_KEY, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Returns null until init has been called.
     */
    public static Prefs getInstance() {
        return inst;
    }

    /**
     * Only the first call creates the instance; later calls, even with another Context, keep the
     * first store.
     */
    public static void init(Context context) {
        if (inst == null) {
            inst = new Prefs(context);
        }
    }

    /**
     * Removes every key in this store, including cookies, tokens and billing flags; the in-memory
     * link flag and ticket list are unchanged.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public void setUserId(int id) {
        editor.putInt(PREF_USER_ID, id);
        editor.commit();
    }

    public int getUserId() {
        return pref.getInt(PREF_USER_ID, 0);
    }

    public void setUserKey(String key) {
        editor.putString(PREF_USER_KEY, key);
        editor.commit();
    }

    public String getUserKey() {
        return pref.getString(PREF_USER_KEY, "");
    }

    public void setUserNick(String nick) {
        editor.putString(PREF_USER_NICK, nick);
        editor.commit();
    }

    public String getUserNick() {
        return pref.getString(PREF_USER_NICK, "");
    }

    public void setUserCP(int cp) {
        editor.putInt(PREF_USER_CP, cp);
        editor.commit();
    }

    public int getUserCP() {
        return pref.getInt(PREF_USER_CP, 0);
    }


    /**
     * The stored value is pettern % 3, so 4 is saved as 1 and 3 as 0; Java's remainder keeps the
     * sign, so -1 stays -1. Reading with nothing stored gives 1.
     */
    public void setVibePettern(int pettern) {
        editor.putInt(PREF_KEY_VIBE_PETTERN, pettern % 3);
        editor.commit();
    }

    public int getVibePettern() {
        return pref.getInt(PREF_KEY_VIBE_PETTERN, 1);
    }

    public void setSoundMute(boolean mute) {
        editor.putBoolean(PREF_KEY_SOUND_MUTE, mute);
        editor.commit();
    }

    public boolean getSoundMute() {
        return pref.getBoolean(PREF_KEY_SOUND_MUTE, false);
    }

    public void setMailAddress(String mail) {
        editor.putString(PREF_KEY_MAIL_ADDRESS, mail);
        editor.commit();
    }

    public String getMailAddress() {
        return pref.getString(PREF_KEY_MAIL_ADDRESS, "");
    }

    /**
     * A null or empty number is ignored, and any number stored earlier stays in place.
     */
    public void setDigitsPhoneNumber(String number) {
        if(!TextUtils.isEmpty(number)) {
            editor.putString(PREF_KEY_DIGITS_PHONE_NUMBER, number);
            editor.commit();
        }
    }

    public void setAutoLoginFlag(boolean flag) {
        editor.putBoolean(PREF_KEY_AUTO_LOGIN, flag);
        editor.commit();
    }

    public boolean getAutoLoginFlag() {
        return pref.getBoolean(PREF_KEY_AUTO_LOGIN, false);
    }

    public void setADID(String adid) {
        editor.putString(PREF_KEY_ADID, adid);
        editor.commit();
    }

    public String getADID() {
        return pref.getString(PREF_KEY_ADID, "");
    }

    public void setPassword(String pass) {
        editor.putString(PREF_KEY_PASSWORD, pass);
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(PREF_KEY_PASSWORD, "");
    }

    public void setOAuthLogin(SNSLoginType type) {
        editor.putInt(PREF_KEY_OAUTH_LOGIN_TYPE, type.getId());
        editor.commit();
    }

    /**
     * Nothing stored reads as 0, which maps to NONE; an id that matches no constant also maps to
     * NONE through SNSLoginType.valueOf(int).
     */
    public SNSLoginType getOAuthLoginType() {
        int typeId = pref.getInt(PREF_KEY_OAUTH_LOGIN_TYPE, 0);
        return SNSLoginType.valueOf(typeId);
    }

    public void setAccessToken(String pass) {
        editor.putString(PREF_KEY_OAUTH_TOKEN, pass);
        editor.commit();
    }

    public String getAccessToken() {
        return pref.getString(PREF_KEY_OAUTH_TOKEN, "");
    }

    public void setOAuthProviderID(String pass) {
        editor.putString(PREF_KEY_OAUTH_PROVIDER_ID, pass);
        editor.commit();
    }

    public String getOAuthProviderID() {
        return pref.getString(PREF_KEY_OAUTH_PROVIDER_ID, "");
    }

    public void setOAuthProviderSecret(String pass) {
        editor.putString(PREF_KEY_OAUTH_PROVIDER_SECRET, pass);
        editor.commit();
    }

    public String getOAuthProviderSecret() {
        return pref.getString(PREF_KEY_OAUTH_PROVIDER_SECRET, "");
    }

    /**
     * Sets the login type to NONE, blanks the access token, provider ID, provider secret, BNID
     * nickname and refresh token, and sets the BNID member ID to 0; each step commits on its own.
     * The BNID expiry and the JWT values are not changed here.
     */
    public void clearOAuthLogin() {
        setOAuthLogin(SNSLoginType.NONE);
        setAccessToken("");
        setOAuthProviderID("");
        setBNIDProviderID(0L);
        setBNIDnickname("");
        setBNIDRefleshToken("");
        setOAuthProviderSecret("");
    }

    public void setWebViewUrl(String url) {
        editor.putString(PREF_KEY_WEBVIEW_URL, url);
        editor.commit();
    }

    public String getWebViewUrl() {
        return pref.getString(PREF_KEY_WEBVIEW_URL, "");
    }

    public void setPrizeListIndex(int idx) {
        editor.putInt(PREF_KEY_PRIZELIST_INDEX, idx);
        editor.commit();
    }

    public int getPrizeListIndex() {
        return pref.getInt(PREF_KEY_PRIZELIST_INDEX, 0);
    }

    public void setUserLang(LangUtil.SUPPORT_LANG lang) {
        editor.putString(PREF_KEY_USER_LANG, lang.toString());
        editor.commit();
    }

    /**
     * With nothing stored, returns SUPPORT_LANG.unknown without calling toEnum; any non-empty
     * code, as saved through toString by setUserLang, is passed to toEnum.
     */
    public LangUtil.SUPPORT_LANG getUserLang() {
        String code = pref.getString(PREF_KEY_USER_LANG, "");
        if(code.isEmpty())
            return LangUtil.SUPPORT_LANG.unknown;
        return LangUtil.SUPPORT_LANG.toEnum(code);
    }

    public void setUserCountry(SUPPORT_COUNTRY country) {
        editor.putInt(PREF_KEY_USER_COUNTRY, country.getCountryCode());
        editor.commit();
    }

    /**
     * Nothing stored reads as 0, and that 0 is passed to codeToEnum like any other code.
     */
    public SUPPORT_COUNTRY getUserCountry() {
        int code = pref.getInt(PREF_KEY_USER_COUNTRY, 0);
        return SUPPORT_COUNTRY.codeToEnum(code);
    }

    /**
     * Marks billing as done and then clears the pending flag, so afterwards isBiling is true and
     * isPendingBiling is false.
     */
    public void setBiling() {
        editor.putBoolean(PREF_KEY_BILLING_FLAG, true);
        editor.commit();

        resetPendingBiling();
    }

    public boolean isBiling() {
        return pref.getBoolean(PREF_KEY_BILLING_FLAG, false);
    }

    public void setPendingBiling() {
        editor.putBoolean(PREF_KEY_PENDING_BILLING_FLAG, true);
        editor.commit();
    }

    public boolean isPendingBiling() {
        return pref.getBoolean(PREF_KEY_PENDING_BILLING_FLAG, false);
    }

    /**
     * Clears both the billing flag and the pending flag, each with its own commit.
     */
    public void resetBiling() {
        editor.putBoolean(PREF_KEY_BILLING_FLAG, false);
        editor.commit();

        resetPendingBiling();
    }

    public void resetPendingBiling() {
        editor.putBoolean(PREF_KEY_PENDING_BILLING_FLAG, false);
        editor.commit();
    }

    public void setPHPSESSID(String id) {
        editor.putString(PREF_KEY_PHPSESSID, id);
        editor.commit();

    }

    public String getPHPSESSID() {
        return pref.getString(PREF_KEY_PHPSESSID, "");
    }

    public void setLink(boolean isSnslink) {
        this.isSnslink = isSnslink;
    }

    public Boolean getLink() {
        return isSnslink;
    }

    public void setSimpleLoginKey(String key) {
        editor.putString(PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY, key);
        editor.commit();
    }

    public String getSimpleLoginKey() {
        return pref.getString(PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY, "");
    }

    public void setFCMToken(String token) {
        editor.putString(PREF_KEY_FCM_TOKEN, token);
        editor.commit();
    }

    public String getFCMToken() {
        return pref.getString(PREF_KEY_FCM_TOKEN, "");
    }

    /**
     * Reads the whole cookie map, replaces one entry with the filtered cookie string and writes
     * the whole map back as JSON under one key. A URL that is not well formed throws a
     * RuntimeException that wraps the MalformedURLException, and nothing is written.
     */
    public void addCookies(String url, String cookies) {
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        // The key holds only the protocol, "://", the host and "/"; port, path and query are
        // dropped, so all pages of one host share an entry and a later call for that host
        // overwrites the earlier one.
        String key = parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + "/" ;

        // When no OptanonAlertBoxClosed entry is present, the filtered value is "", and it still
        // replaces any earlier entry for this key.
        String filltered = fillterCookies(cookies);
        Map<String, String> map = getCookiesMap();

        map.put(key, filltered);
        String json = new Gson().toJson(map);

        editor.putString(PREF_KEY_COOKIES, json);
        editor.commit();
    }

    /**
     * Returns a new empty HashMap when nothing is stored or when clearCookies has left "";
     * otherwise Gson rebuilds the map from the JSON that addCookies wrote.
     */
    public Map<String, String> getCookiesMap() {
        Map<String, String> map = new HashMap<>();
        String json = pref.getString(PREF_KEY_COOKIES, "");
        if(TextUtils.isEmpty(json))
            return map;
        // Because of the raw Map cast, Gson takes the value types from the JSON; addCookies only
        // writes string values.
        map = (Map) new Gson().fromJson(json, map.getClass());
        return map;
    }

    public void clearCookies() {
        editor.putString(PREF_KEY_COOKIES, "");
        editor.commit();

    }

    /**
     * Keeps only OptanonAlertBoxClosed entries, joined by "; ". Splitting needs the exact "; "
     * separator. For example, "a=1; OptanonAlertBoxClosed=x; b=2" gives "OptanonAlertBoxClosed=x".
     * Null input (no cookie) gives an empty string.
     */
    public String fillterCookies(String org) {
        if (org == null) return "";
        String[] entries = org.split("; ");
        StringBuilder filltered = new StringBuilder();
        for(String entry: entries) {
            if(entry.startsWith("OptanonAlertBoxClosed=")) {
                if(filltered.length() > 0) filltered.append("; ");
                filltered.append(entry);
            }
        }
        return filltered.toString();
    }

    public void setReserveServiceCode(String codeName) {
        editor.putString(PREF_KEY_RESERVE_SERVICE_CODE, codeName);
        editor.commit();
    }

    public String getReserveServiceCode() {
        return pref.getString(PREF_KEY_RESERVE_SERVICE_CODE, "");
    }

    public void setReserveProductIdx(int idx) {
        editor.putInt(PREF_KEY_RESERVE_PRODUCT_IDX, idx);
        editor.commit();
    }

    public int getReserveProductIdx() {
        return pref.getInt(PREF_KEY_RESERVE_PRODUCT_IDX, 0);
    }

    public void setHideReserveAlert(boolean flag) {
        editor.putBoolean(PREF_KEY_HIDE_RESERVE_ALERT, flag);
        editor.commit();
    }

    public boolean getHideReserveAlert() {
        return pref.getBoolean(PREF_KEY_HIDE_RESERVE_ALERT, false);
    }


    public void setEnterGameFinish(boolean flag) {
        editor.putBoolean(PREF_KEY_ENTER_GAME_FINISH, flag);
        editor.commit();
    }

    public boolean getEnterGameFinish() {
        return pref.getBoolean(PREF_KEY_ENTER_GAME_FINISH, false);
    }


    public void setBNIDExpireIn(long expireIn) {
        Date now = new Date();

        // The expiry is now plus expireIn seconds, shortened by 360 seconds only when expireIn is
        // above 360. For example, 3600 gives now + 3240 s, while 300 or exactly 360 is used in
        // full. The long is cast to int before it is added, and the resulting Date is saved as a
        // Gson JSON string.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(now);
        // 有効期限の6分前を期限とする
        c1.add(Calendar.SECOND, (int)(expireIn > 360 ? expireIn - 360 : expireIn));

        Date d = c1.getTime();
        String json = new Gson().toJson(d);
        editor.putString(PREF_KEY_BNID_EXPIRE, json);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored or after clearBNIDExpireIn; otherwise Gson parses the
     * string that setBNIDExpireIn wrote.
     */
    public Date getBNIDExpireIn() {
        String json = pref.getString(PREF_KEY_BNID_EXPIRE, "");
        if(TextUtils.isEmpty(json))
            return null;
        return (Date) new Gson().fromJson(json, Date.class);
    }

    public void clearBNIDExpireIn() {
        editor.putString(PREF_KEY_BNID_EXPIRE, "" );
        editor.commit();
    }


    public void setBNIDProviderID(Long pass) {
        editor.putLong(PREF_KEY_BNID_MBID, pass);
        editor.commit();
    }

    public Long getBNIDProviderID() {
        return pref.getLong(PREF_KEY_BNID_MBID, 0);
    }

    /**
     * Null is stored as "", which matches the getter's default.
     */
    public void setBNIDnickname(String nickname) {
        if(nickname == null)
            nickname = "";
        editor.putString(PREF_KEY_BNID_NICK_NAME, nickname);
        editor.commit();
    }

    public String getBNIDnickname() {
        return pref.getString(PREF_KEY_BNID_NICK_NAME, "");
    }

    public void setBNIDRefleshToken(String pass) {
        editor.putString(PREF_KEY_BNID_REFLESH_TOKEN, pass);
        editor.commit();
    }

    public String getBNIDRefleshToken() {
        return pref.getString(PREF_KEY_BNID_REFLESH_TOKEN, "");
    }

    /**
     * Blanks the BNID refresh token and the general access token written by setAccessToken; the
     * expiry, member ID and nickname stay.
     */
    public void clearBNIDToken() {
        setBNIDRefleshToken("");
        setAccessToken("");
    }

    public String getJwtRandStr() {
        return pref.getString(PREF_KEY_JWT_RAND_STR, "");
    }

    public void setJwtRandStr(String randStr) {
        editor.putString(PREF_KEY_JWT_RAND_STR, randStr);
        editor.commit();
    }

    public String getJwtAccessToken() {
        return pref.getString(PREF_KEY_JWT_ACCESS_TOKEN, "");
    }

    public void setJwtAccessToken(String jwtAccessToken) {
        editor.putString(PREF_KEY_JWT_ACCESS_TOKEN, jwtAccessToken);
        editor.commit();
    }

    /**
     * Keeps the given list reference rather than a copy, so later changes the caller makes to that
     * list are visible here.
     */
    public void setUserTicketList(ArrayList<PlayTicketInfo> playTicketInfo) {
        playTicketInfoList = playTicketInfo;
    }

    /**
     * Sums num over every record rather than counting records: records with num 2, 1 and 5 give 8,
     * and an empty list gives 0.
     */
    public int getUserTicketCount() {
        int ticketCnt = 0;
        for (PlayTicketInfo rec : playTicketInfoList) {
            ticketCnt += rec.num;
        }
        return ticketCnt;
    }

    public ArrayList<PlayTicketInfo> getUserTicketList() {
        return  playTicketInfoList;
    }

    /**
     * Returns a new list with at most the first three records, in order: a two-record list gives
     * both, and a five-record list gives its first three. The loop variable is unused; idx both
     * indexes the list and ends the loop.
     */
    public ArrayList<PlayTicketInfo> getFirst3Ticket() {
        ArrayList<PlayTicketInfo> first3TicketList = new ArrayList<PlayTicketInfo>();
        int idx = 0;
        for (PlayTicketInfo rec : playTicketInfoList) {
            if(idx == 3) break;
            first3TicketList.add(playTicketInfoList.get(idx++));
        }
        return first3TicketList;
    }

    /**
     * Sums num over the records from index 3 onward, the complement of getFirst3Ticket: nums 1, 2,
     * 3, 4, 5 give 4 + 5 = 9, and three or fewer records give 0.
     */
    public int getTicketlater3Count() {
        int count = 0;
        int idx = 0;
        for (PlayTicketInfo rec : playTicketInfoList) {
            if(idx++ < 3) continue;
            count += rec.num;
        }
        return count;
    }

    /**
     * A missing stored expiry counts as expired. Otherwise the token is expired only when now is
     * strictly after the stored time, which setBNIDExpireIn has already moved up to 360 seconds
     * earlier; equal times count as not expired.
     */
    public boolean isBNIDExperd() {
        Date now = new Date();
        Date expierDate = getBNIDExpireIn();

        if(expierDate == null) return true;

        new StringBuilder().append("now:").append(now);
        new StringBuilder().append("expierDate").append(expierDate);
        new StringBuilder().append("compare:").append(now.compareTo(expierDate));
        boolean r = now.compareTo(expierDate) > 0;
        new StringBuilder().append("res:").append(r);
        return now.compareTo(expierDate) > 0;
    }


}
