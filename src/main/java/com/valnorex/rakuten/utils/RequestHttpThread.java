/*
 * Holds one lazily built OkHttp client for the whole app, with a 15 s connect timeout, a 30 s read
 * timeout and an in-memory cookie jar keyed by host name. Responses add cookies through
 * saveFromResponse, requests read them back through loadForRequest, and removeAllCookies empties
 * the map. All three lock on the map itself, which is the only state they share, and cookies last
 * only as long as the process.
 */
package com.valnorex.rakuten.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * アプリ共通の HTTP クライアントとその Cookie 保存 (メモリ上、ホストごと)
 */
public class RequestHttpThread {

    /**
     * Host name to the cookies received from it; lookups use the request's exact host, so a cookie
     * set by one host is not sent to a sibling host even if its domain attribute covers both.
     */
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    private static OkHttpClient httpClient;

    /**
     * Synchronized on the class so that concurrent first calls build only one client; every later
     * call returns that same instance.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                            // This lock is separate from the class lock, so cookie traffic never
                            // waits on getHttpClient.
                            synchronized (cookieStore) {
                                List<Cookie> list = cookieStore.get(url.host());
                                if (list == null) {
                                    list = new ArrayList<>();
                                    cookieStore.put(url.host(), list);
                                }
                                for (Cookie cookie : cookies) {
                                    // 同じ名前の Cookie は置き換える
                                    Iterator<Cookie> it = list.iterator();
                                    // The removal goes by name alone, ignoring domain and path, so
                                    // a host keeps at most one cookie per name and the newest one
                                    // wins.
                                    while (it.hasNext()) {
                                        if (it.next().name().equals(cookie.name())) {
                                            it.remove();
                                        }
                                    }
                                    // A cookie that has already expired is still stored here; only
                                    // loading filters it out.
                                    list.add(cookie);
                                }
                            }
                        }

                        @NonNull
                        @Override
                        public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                            // A new list is returned so OkHttp never holds the stored list outside
                            // the lock.
                            List<Cookie> result = new ArrayList<>();
                            synchronized (cookieStore) {
                                List<Cookie> list = cookieStore.get(url.host());
                                if (list != null) {
                                    long now = System.currentTimeMillis();
                                    for (Cookie cookie : list) {
                                        // Expired cookies are skipped but stay in the list;
                                        // matches also checks the cookie's domain, path and secure
                                        // flag against the request URL.
                                        if (cookie.expiresAt() > now && cookie.matches(url)) {
                                            result.add(cookie);
                                        }
                                    }
                                }
                            }
                            return result;
                        }
                    })
                    .build();
        }
        return httpClient;
    }

    /**
     * 保存している Cookie を全て削除する
     * @return 削除する Cookie があったら true
     */
    public static boolean removeAllCookies() {
        synchronized (cookieStore) {
            // Reports true whenever any host has an entry, even if that entry holds only expired
            // cookies.
            boolean hadCookies = !cookieStore.isEmpty();
            cookieStore.clear();
            return hadCookies;
        }
    }
}
