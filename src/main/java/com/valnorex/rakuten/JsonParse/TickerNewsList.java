/*
 * Adds a list of ticker news items to the base result and message, and prints them all on one
 * line.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class TickerNewsList extends ResponseBase {
    public ArrayList<News> news_list;

    public class News {
        public int idx;
        public String contents;
    }

    @NonNull
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("result=");
        sb.append(result);
        sb.append(" / ");
        sb.append("message=");
        sb.append(message);
        sb.append(" / ");
        sb.append("news={");

        // Each item prints as idx:contents followed by " / ".
        for(News news : news_list){
            sb.append(news.idx);
            sb.append(":");
            sb.append(news.contents);
            sb.append(" / ");
        }
        sb.append("}");
        return sb.toString();
    }
}
