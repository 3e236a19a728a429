package com.valnorex.rakuten.JsonParse;

/** AUTH_ISSUE_MACHINEメッセージ構造体
 *   エンジンから送信されるメッセージを受け取るための構造体
 *  response時に実際に受け取るメッセージ → 部分的にないデータもあり
{
    "status":1,
    "data":{
            "machine_id":1,
            "play_status":1,
            "play_available":1,
            "message":"利用可能です。",
            "user_point":2000,
            "reserve_people_limit":2,
            "wait_num":0,
            "service_product_idx":0,
            "product_idx":9283,
            "service_code":"daicatchr-104",
            "dai_no":"001",
            "product_dsp":"商品",
            "price":100
        },
        "response_topic":"ame@root:request-topic-request-id",
        "timesstamp":"2021-04-24T16:07:12Z"
    }

{
 "status":1
 data:{
        "machine_id":machine_id,
        "play_status":status,
        "play_available":play_available,
        "message":問い合わせ対応メッセージ,
        "user_point":user_point,
        "reserve_people_limit":reserve_people_limit_num,
        "wait_num":wait_number,
        "service_product_idx":0,
        "product_idx":product_idx,
        "service_code":servce_code,
        "dai_no":dai_number,
        "product_dsp":product_disp,
        "price":1000,
        "status":購入可能かどうかのステータス,
        "price_ticket":チケット利用時の価格,
        "user_ticket":ユーザ所有チケット枚数,
        "user_key":ユーザキー
      },
   "response_topic": request_topic_id,
   "timesstamp":timestamp
}
 */
public class IssueAuthMessage {
    public IssueAuthData data;  //super data
    public String response_topic;
    /**
     * The spelling matches the "timesstamp" key in the sample message above. Binding by field name
     * needs that exact spelling.
     */
    public String timesstamp;

    /**
     * Some fields are absent from some messages. A missing int stays 0 and a missing String stays
     * null, so a real 0 cannot be told apart from an absent value.
     */
    public class IssueAuthData {
        public int machine_id;
        public int play_status; //現在のステータス
        public int play_available;  //ステータス：0 - 誰かがプレイ中
                                    //            1   - 予約可
                                    //            2  - プレイ中
                                    //            3  - DB計算中
                                    //            4   - メンテナンス中
        public String message;          //問い合わせ結果
        public int user_point;              //ユーザ所有ポイント数
        public int reserve_people_limit;    //予約可能人数
        public int wait_num;                //予約待ち人数
        public int service_product_idx;
        public int product_idx;
        public String service_code;
        public String dai_no;
        public String product_dsp;
        public int price;
        public int po_auto_type;
        public int po_auto_count;

        /**
         * Separate from play_status. Per the sample above, it says whether purchase is possible.
         */
        public int status;
        /**
         * Price when a ticket is used, next to price for the normal case. user_ticket is the count
         * of tickets the user owns.
         */
        public int price_ticket;
        public int user_ticket;
        public String user_key;

        public String co_ip;
        public String keepalive_ip;
        /**
         * Ports arrive as strings, not ints. Parse them before any numeric use.
         */
        public String co_port;
        public String keepalive_port;
        public String auth_key;
        public int reserved_product_idx;
        public String reserved_service_code;
        public int reserved_service_product_idx;

        public String move_type;
    }
}
