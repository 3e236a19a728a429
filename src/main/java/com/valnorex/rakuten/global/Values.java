/*
 * Shared constants for talking to the server and running the game screens: JSON keys, result
 * codes, crane mode numbers, machine ids, control and move types, dialog ids and a time limit. It
 * also holds a label table for crane modes and one check that decides which result codes count as
 * success.
 */
package com.valnorex.rakuten.global;

public class Values {
    /**
     * 서버와 약속된 결과코드값
     * */
    public static final String JSON_RESULT_CODE              = "result";
    public static final String JSON_RESULT_MSG               = "message";
    /**
     * Numeric result codes. isSuccessHttp compares an int against these.
     */
    public static final int    JSON_CODE_OK                  = 200;
    public static final int    JSON_CODE_USERINVALID         = 801;

    public static final int    JSON_CODE_SNS_NO_JOIN         = 2005;
    public static final int    JSON_CODE_SNS_AUTH_FAIL       = 2006;
    public static final int    JSON_CODE_SNS_LINK_OK         = 2007;
    public static final int    JSON_CODE_SNS_LINK_FAIL       = 2008;

    /**
     * Holds the same number as JSON_CODE_OK_AGREEMENT, so code comparing against either name
     * matches the same result.
     */
    public static final int JSON_CODE_AGREEMENT = 2030;
    public static final int JSON_CODE_OK_AGREEMENT           = 2030;
    public static final int JSON_CODE_BANACCOUNT             = 2040;

    public static final int JSON_CODE_NO_JOIN                = 1301;
    public static final int JSON_CODE_ALREADY_NICK           = 1302;
    public static final int JSON_CODE_ALREADY_USERKEY        = 1303;

    public static final int    JSON_CODE_CLOSINGSTORE        = 1335;

    public static final int    PAGE_UNIT                     = 30;




    // 크레인 모드
    public static final int CRANE_MODE_CONTINUE       = 0;
    /**
     * Crane modes are not contiguous: 5, 11, 12 and 13 have no constant here. CRANE_MODE_STRING
     * still has labels at those indexes.
     */
    public static final int CRANE_MODE_PAUSE          = 1;
    public static final int CRANE_MODE_PLAY           = 2;
    public static final int CRANE_MODE_COUNTDOWN      = 3;
    public static final int CRANE_MODE_PRIZE          = 4;
    public static final int CRANE_MODE_READY          = 6;
    public static final int CRANE_MODE_WAIT_REQUEST   = 7;
    public static final int CRANE_MODE_ERR            = 8;
    public static final int CRANE_MODE_RESUME         = 9;
    public static final int CRANE_MODE_VIEWER         = 10;
    public static final int CRANE_MODE_COUNTDOWN_READY= 15;


    /**
     * Equals the last index of CRANE_MODE_STRING, where the label is "CANT_PLAY_ANYMORE".
     */
    public static final int CRANE_MODE_CANT_PLAY_ANYMORE = 14;

    /**
     * Machine ids are listed out of numeric order, and each value is distinct, from 4 up to 25
     * with gaps. Code that switches on these ids needs a case for each value it handles.
     */
    public static final int ICC_MACHINEID_DECACURE        = 5;
    public static final int ICC_MACHINEID_TIPLEMANSAMA    = 4;
    public static final int ICC_MACHINEID_CLENA           = 7;
    public static final int ICC_MACHINEID_GONE            = 6;
    public static final int ICC_MACHINEID_GEMINI          = 9;
    public static final int ICC_MACHINEID_POCHITORE       = 8;
    public static final int ICC_MACHINEID_TRIPLE_TWIN     = 14;
    public static final int ICC_MACHINEID_TRIPLE_AIR_CATCH = 18;
    public static final int ICC_MACHINEID_DUET_AIR_CATCH   = 19;
    public static final int ICC_MACHINEID_TRIPLE          = 20;
    public static final int ICC_MACHINEID_DUET            = 21;
    public static final int ICC_MACHINEID_RAKUCHALE       = 22;
    public static final int ICC_MACHINEID_MINICRE         = 23;
    public static final int ICC_MACHINEID_CLENA_QUEEN     = 24;
    public static final int ICC_MACHINEID_TWIN_GEMINI     = 25;

    // 제어 타입
    public static final String ICC_PLAY_TYPE_DEFAULT      = "DEFAULT";
    /**
     * Control types are compared as strings, so callers must use these exact upper-case values.
     */
    public static final String ICC_PLAY_TYPE_POCHITORE    = "POCHITORE";
    public static final String ICC_PLAY_TYPE_GONE         = "GONE";
    public static final String ICC_PLAY_TYPE_CLENA        = "CLENA";
    public static final String ICC_PLAY_TYPE_JOYSTICK     = "JOYSTICK";
    public static final String ICC_PLAY_TYPE_NOC          = "NOC";
    // 이동 방향
    public static final String MOVE_TYPE_LEFT             = "L";
    /**
     * Single-letter direction codes, paired with MOVE_TYPE_LEFT.
     */
    public static final String MOVE_TYPE_RIGHT            = "R";

    //bridge name
    public static final String BRIDGE_NAME                = "VALNOREX";


    // TIME_LIMIT (제한 시간.)
    public static final int TIME_LIMIT                    = 30000;


    //Alert dialog etc..
    public static final int DIALOG_EXIT_IN_CONTINUE       =  3;
    public static final int DIALOG_EXIT_IN_RESERVE        =  4;
    public static final int DIALOG_ADMIN_LOCK             =  5;
    public static final int DIALOG_NEED_CP                =  6;
    public static final int DIALOG_NO_STOCK               =  7;
    public static final int DIALOG_ABNORMAL_LOCK          =  8;
    public static final int DIALOG_CHARGE_LOCK_FOR_VIEWER =  9;
    public static final int DIALOG_CHARGE_LOCK_FOR_GAMER  = 10;
    public static final int DIALOG_PRIZE_OUT              = 11;
    public static final int DIALOG_CANNOT_PLAY            = 12;
    public static final int DIALOG_CANCEL_RESERVE         = 13;
    public static final int DIALOG_STAFF_CALL_LOCK        = 14;
    public static final int DIALOG_RESERVE_STOCK_LIMIT    = 15;


    // System connection 이슈
    public static final int DIALOG_PAYMENT_ERROR          = 1;
    public static final int DIALOG_SOCKET_CONNECTION_ERR  = 2;


    /**
     * Three codes count as success: 200, 1301 (JSON_CODE_NO_JOIN) and 2030. Every other value
     * returns false. For example, 801 or 2040 gives false, while a not-joined 1301 still gives
     * true.
     */
    public static boolean isSuccessHttp(int httpResult){
        if(httpResult == JSON_CODE_OK) return true;
        if(httpResult == JSON_CODE_NO_JOIN) return true;
        if(httpResult == JSON_CODE_OK_AGREEMENT) return true;

        return false;
    }

    /**
     * Indexed by crane mode number and holding 15 labels, so valid indexes run from 0 to 14. For
     * example, CRANE_MODE_READY (6) maps to "READY", and index 5 gives the placeholder "STATUS 5".
     */
    public static final String[] CRANE_MODE_STRING = {
            "COTINUE_POPUP",
            "PAUSE",
            "PLAY",
            "COUNTDOWN",
            "PRIZE",
            "STATUS 5",
            "READY",
            "WAIT_REQUEST",
            "ERR",
            "RESUME",
            "VIEWER",
            "NEXT_TIME",
            "EVENT_PRIZE_OUT",
            "LOTTERY_FINISH",
            "CANT_PLAY_ANYMORE"
    };

    /**
     * An absolute address, unlike the relative paths held in URLs.
     */
    public static final String URL_DELIVERY_MAIN = "http://m.daum.net";
}
