package com.valnorex.rakuten.JsonParse;

/** /comm/start の "data"
 *   market_status : 0,2 - メッセージ表示後オープン / 1 - オープン / 3 - メンテナンス
 *   update_type   : 1 - 強制アップデート / 2 - 任意アップデート / 3 - 審査(stag)
 *   user_status   : 1 - 不正端末
 */
public class MarketStatus {
    public int market_status;
    public String maintenance_message;
    public int update_type;
    public String update_url;
    public Integer user_status;
}
