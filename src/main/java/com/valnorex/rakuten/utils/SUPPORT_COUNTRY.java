/*
 * Maps the server's numeric country codes to enum constants and back.
 */
package com.valnorex.rakuten.utils;

/**
 * ユーザーの国 (サーバーの user_country、ISO 3166-1 の数値コード)
 */
public enum SUPPORT_COUNTRY {
    JP(392),
    US(840),
    CN(156),
    TW(158),
    HK(344),
    unknown(0);

    private final int code;

    SUPPORT_COUNTRY(int code) {
        this.code = code;
    }

    /**
     * 知らないコードは unknown
     */
    public static SUPPORT_COUNTRY codeToEnum(int code) {
        // Linear scan over all six constants, e.g. 840 gives US, while 999 matches none and falls
        // through to unknown; 0 also gives unknown, through its own code.
        for (SUPPORT_COUNTRY country : SUPPORT_COUNTRY.values()) {
            if (country.code == code) {
                return country;
            }
        }
        return unknown;
    }

    public int getCountryCode() {
        return code;
    }
}
