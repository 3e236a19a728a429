/*
 * Holds one poll of per-machine play states keyed by dai number strings, plus market status,
 * message and a service-list update time. Accessors replace missing values with empty collections
 * or defaults, and getPlayingDaiNoList turns the keys whose status is 2 into integers for
 * ResponsePrizeList.
 */
package com.valnorex.rakuten.JsonParse;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * プレイステータスを定期的にポーリングするためのオブジェクト
 */
public class ResponsePollingPlayStatus {
    //"data": { "107": 1, "108": 1, ...} // 大番号,ステータス数値
    HashMap<String,Integer> data;
    Integer market_status; //0:メンテナンス  1:通常モード (null:通常モード扱い)
    String message;
    String result;
    Date up_date_service_list; //サービスリストが更新された時間

    public HashMap<String,Integer> getAllDaiStatus(){
        // Missing data gives a fresh empty map; otherwise the held map itself is returned, so
        // caller changes affect this object.
        if(data == null)return new HashMap<>();
        return data;
    }

    public int getMarketStatus(){
        if(market_status == null)return 1; //未設定の場合は通常モードとして 1 を返す
        return market_status;
    }

    /**
     * 現在遊戯中の台No一覧を返します
     * @return 現在遊戯中の台No一覧
     */
    public Set<Integer> getPlayingDaiNoList(){
        Set<Integer> daiNoList = new HashSet<>();
        if(data == null) return daiNoList;
        for(String daiNo : data.keySet()) {
            // Status 2 marks a machine in play.
            if(data.get(daiNo) == 2){
                // A key such as "107" becomes 107; a non-numeric key throws NumberFormatException.
                daiNoList.add(Integer.valueOf(daiNo));
            }
        }
        return daiNoList;
    }

    /**
     * ### 使用禁止
     */
    public Integer getStatus(int daiNo){
        if(data == null) return null;
        // Zero-pads to three digits, so 7 looks up the key "007".
        String daiNoStr = String.format(Locale.US,"%03d",daiNo);
        return data.get(daiNoStr);
    }

    public Date getUpdateDateServicelist(){
        return up_date_service_list;
    }
}
