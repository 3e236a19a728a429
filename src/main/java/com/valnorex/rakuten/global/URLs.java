/*
 * Maps each server path the app calls to a constant whose string is read through getValue().
 * Constants built from BASE.getValue() work only because BASE is declared first and is already set
 * when later constants are created. For example, GAME_LIST becomes "/ggp/service/list". Other
 * entries are plain root paths. One entry is a format pattern and not a path.
 */
package com.valnorex.rakuten.global;

public enum URLs {

    BASE("/ggp"),
    /**
     * Moving any constant that reads BASE.getValue() above BASE would break it, because BASE must
     * already exist when these constants are built.
     */
    GAME_LIST(BASE.getValue() + "/service/list"),
    POLLING_GAME_LIST("/comm/dai_play_status"),
    JOIN_DAI_CHECK("/valnorex/join_dai_check"),
    PURCHASE_ITEM(BASE.getValue() + "/rakuten/buy"),
    CONSUME_ITEM(BASE.getValue() + "/purchase/buy"),
    CONSUME_NG(BASE.getValue() + "/purchase/buy/ng"),
    EMAIL_MENBER(BASE.getValue() + "/member/change1"),
    PURCHASE_STEP1(BASE.getValue() + "/purchase/log/step1"),
    EMAIL_LOGIN(BASE.getValue() + "/member/login"),
    OAUTH_LOGIN_FB("/api/login/facebook"),
    OAUTH_LOGIN_TW("/api/login/twitter"),
    OAUTH_LOGIN_LINE("/api/login/line"),
    OAUTH_LOGIN_GOOGLE("/api/login/google"),
    OAUTH_LOGIN_YAHOO("/api/login/yahoo"),
    OAUTH_LOGIN_COG("/api/login/cog"),
    OAUTH_LOGIN_APPLE("/api/login/apple"),
    OAUTH_LOGIN_BNID("/api/login/bnid"),

    URL_SUPPORT("/support"),
    URL_PURCHASE("/purchase"),
    URL_MYPAGE("/mypage"),
    URL_DELIVERY("/delivery-order"),
    URL_NEWS("/news"),
    URL_ASK("/mypage/inquiry"),
    URL_AUTH_SMS("/webview/cm_settings/sms/sms_regist.php"),

    MARKET_STATUS("/comm/start"),
    USERPOINT(BASE.getValue() + "/userpoint"),
    URL_TUTORIAL("/join/walkthrough"),


    /**오버레이 페이지*/
    OVERLAY_NEWS("/news"),
    OVERLAY_GIFT_INFO("/play"), /**현재는 플레이페이지로 */
    OVERLAY_LAW("/support/trade-law"),

    /**로그인 페이지*/
    URL_LOGIN("/login"),
    /**
     * Pattern for String.format with seven %s slots, which are filled in the order they appear.
     * The first slot sits before "/join", so the caller supplies whatever comes before that path.
     */
    URL_REGISTED_OAUTH_FORMAT("%s/join%s/%s/input-detail?user_name=%s&user_email=%s&provider_id=%s&adif=%s"),
    URL_COG_LOGIN("/login/cog"),

    /**테스트*/
    TEST(BASE.getValue() + "/andr/aes/check"),

    /**티커*/
    URL_TICKER(BASE.getValue() + "/ticker"),

    /**약관, 개인정책*/
    URL_AGREEMENT_TERMS("/account/agreement/terms"),
    URL_AGREEMENT_PRIVACY_POLICY("/account/agreement/privacy-policy"),

    /**결제저장 api*/
    URL_SAVE_PURCHASE_GOOGLEPLAY("/api/purchase/google"),

    /**밴유저 리다이렉트*/
    URL_BAN_ACCOUNT("/account/suspended"),

    /**심플로그인*/
    URL_SIMPLE_LOGIN("/join/input"),

    /**불량 기기*/
    URL_IRREGULAR_TERMINAL("/blocked"),

    /**로그인 보너스 페이지*/
    URL_LOGIN_BONUS("/login-bonus"),

    /**토루모*/
    URL_TORUMO_TRAN("/comm/torumo_tran"),

    /** 예약 */
    //예약 상태 조회
    RESERVE_STATUS("/reserve/status"),
    //예약 취소
    RESERVE_CANCEL("/reserve/cancel"),
    //예약 체크
    RESERVE_CHECK("/reserve/check"),

    /**RENEW 함수 */
    MQTT_RENEW(BASE.getValue() + "/renew");

    /**
     * Assigned once by the constructor and never changed afterwards.
     */
    private String value;

    /**
     * Each constant passes either its literal path or a BASE-prefixed path into this constructor.
     */
    URLs(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }
}
