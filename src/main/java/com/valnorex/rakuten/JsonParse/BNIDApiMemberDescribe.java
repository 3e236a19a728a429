/*
 * Plain holder of four public fields: mbid, nickname, result and comment.
 */
package com.valnorex.rakuten.JsonParse;

@SuppressWarnings("unused")
public class BNIDApiMemberDescribe {
    public Long mbid;
    public String nickname;
    public String result;
    public String comment;
}
