/*
 * Holds an OAuth token reply: the access token, its lifetime, a refresh token, person id and scope
 * on success, or error and error_description on failure.
 */
package com.valnorex.rakuten.JsonParse;

@SuppressWarnings("unused")
public class BNIDOauthResponse {
    public String access_token;
    public Long expires_in;
    public String refresh_token;
    public String person_id;
    public String scope;

    public String error;
    public String error_description;
}
