package com.valnorex.rakuten.JsonParse;

/** reserve_info メッセージ構造体
{
    "data":{
        "status":200,
        "message":"",
        "wait_num":1,
        "service_code":"daicatchr-104",
        "service_product_idx":0,
        "product_idx":9283,
        "dai_info":"001"
    }
}
 */
public class ReservationInfoMessage {
    public ReservationInfoData data;

    public class ReservationInfoData {
        public int wait_num;                //予約待ち人数
        public String service_code;
        public int service_product_idx;
        public int product_idx;
        public String dai_info;             //予約中の台
    }
}
