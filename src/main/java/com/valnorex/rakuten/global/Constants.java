/*
 * Static endpoint and identifier strings: API, info and webview hosts, their staging variants
 * suffixed _REVIEW, and the BNID sign-in URLs. HOST, INFO_HOST, WEBVIEW_HOST, USE_MULTILANG and
 * the BNID values are not final, so they can be reassigned at runtime, while the _REVIEW values
 * cannot.
 */
package com.valnorex.rakuten.global;

public class Constants {
    public static final String PLATFORM = "/ggp";
    public static String HOST = "https://api.vendor.example";
    public static String INFO_HOST = "ssl://info.vendor.example:50000";
    public static final String HOST_REVIEW = "https://stag-api.vendor-staging.example";
    public static final String INFO_HOST_REVIEW = "ssl://stag-info.vendor-staging.example:50000";
    public static final String SCHEME = "vendorocg";
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.example.app";
    public static final String SERVER_DOMAIN = "vendor.example";
    public static final String WEBVIEW_AGENT = "nocandgp";
    public static String WEBVIEW_HOST = "https://app.vendor.example";
    public static final String WEBVIEW_HOST_REVIEW = "https://stag.vendor-staging.example";
    public static Boolean USE_MULTILANG = false;
    /**
     * The redirect_uri query parameter is the URL-encoded form of BNID_URL_OAUTH_CALLBACK, so
     * changing one means changing the other.
     */
    public static String BNID_URL_OAUTH = "https://id.vendor.example/v2/oauth2/auth?client_id=YOUR_CLIENT_ID&scope=GbGroupAll&prompt=login&redirect_uri=https%3A%2F%2Fapp.vendor.example%2Flogin%2Fbnid%2Fcallback";
    public static String BNID_URL_OAUTH_CALLBACK = "https://app.vendor.example/login/bnid/callback";
    public static String BNID_API_OAUTH_TOKEN = "https://api.id.vendor.example/api/v2/oauth2/token";
    public static String BNID_URL_MEMBER_DESCRIBE = "https://api.id.vendor.example/api/oauth2/member.describe";
}
