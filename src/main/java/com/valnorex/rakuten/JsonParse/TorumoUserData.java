/*
 * Plain holder of a user's point and coin balances, id, token, language, birth date and flags.
 */
package com.valnorex.rakuten.JsonParse;

@SuppressWarnings("unused")
public class TorumoUserData {
    public int point;
    public int coin;
    public String user_id;
    public String access_token;
    public String user_language;
    public Boolean kantan;
    public String date_of_birth;
    public Boolean is_max_buy_month;
}
