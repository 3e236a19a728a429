/*
 * Carries the start-up settings as one object: JWT data as a string map, banner and product image
 * sizes, counters, news and agreement lists, and user records. Each UserInfo turns its raw
 * play_ticket pairs into PlayTicketInfo objects on demand and formats its own fields as one
 * key=value line.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

public class IntroSetting {
    public Map<String,String> jwt;         //JWT認証に必要なデータ
    public boolean popup_news;
    public ArrayList<UserInfo> user_info;
    public int banner_height;
    public int banner_width;
    public int event_no;
    public int delivery_no;
    public int notice_no;
    public int product_img_width;
    public int product_img_height;
    public ArrayList<String> login_bonus;
    public ArrayList<TickerNewsList.News> news_list;
    public ArrayList<String> agreement_list;

    public class UserInfo {
        public int user_id;
        public String user_email;
        public String user_key;
        public int user_level;
        public String user_name;
        public String user_phone;
        public int user_point;
        /**
         * Each entry is a two-element list: a ticket name string, then a count held as a number.
         */
        public ArrayList<ArrayList<Object>> play_ticket;
        public String user_locale;
        public int user_country;

        public ArrayList<PlayTicketInfo> getUserTicketInfoList(){
            ArrayList<PlayTicketInfo> ticketList = new ArrayList<>();
            // A missing play_ticket yields an empty list rather than null, so callers can iterate
            // without a check.
            if(play_ticket == null) return ticketList;
            for(ArrayList<Object> items : play_ticket){
                String name = (String)items.get(0);
                // Numbers read into an Object slot by Gson arrive as Double, so the count is
                // unboxed as double and truncated, e.g. 8.0 becomes 8.
                int count = (int)((double)items.get(1));
                ticketList.add(new PlayTicketInfo(name,count));
            }
            return ticketList;
        }

        @NonNull
        @Override
        public String toString() {
            // play_ticket and the outer settings are not printed.
            return String.format("user_email=%s,user_key=%s,user_id=%d,user_level=%d,user_name=%s,user_phone=%s,user_point=%d,user_country=%d,user_locale=%s",
                    user_email,
                    user_key,
                    user_id,
                    user_level,
                    user_name,
                    user_phone,
                    user_point,
                    user_country,
                    user_locale);
        }
    }

    // ログインボーナスの内部オブジェクトの構造体
    public class LoginBonusStruct {
        public String contents;
    }

    // JWT認証用の内部オブジェクトの構造体
    public class JwtData {
        public String access_token;
        public String rand_str;
     }
}
