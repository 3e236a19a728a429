/*
 * One ticket kind: date holds the name-with-expiry text and num its count.
 */
package com.valnorex.rakuten.JsonParse;

/** チケット1種類分 ([名前(期限), 枚数])
 */
public class PlayTicketInfo {
    public String date;
    public int num;

    public PlayTicketInfo(String date, int num) {
        this.date = date;
        this.num = num;
    }
}
