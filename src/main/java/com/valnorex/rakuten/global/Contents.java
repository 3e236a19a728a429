/*
 * App-wide values kept as public mutable fields. Only bonusLoginTime starts as an empty list; the
 * other lists stay null until assigned, and Activity_Web removes entries from agreement_list in
 * place.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.JsonParse.TickerNewsList;

import java.util.ArrayList;

/**
 * ログイン時に受け取る初期設定 (IntroSetting) のうちアプリ全体で使う値
 */
public class Contents {
    public ArrayList<TickerNewsList.News> newsList;
    public ArrayList<String> bonusLoginTime = new ArrayList<>();
    public ArrayList<String> agreement_list;
    public int banner_width;
    public int banner_height;
    public int product_img_width;
    public int product_img_height;
    public int event_no;
    public int notice_no;
    public int delivery_no;
}
