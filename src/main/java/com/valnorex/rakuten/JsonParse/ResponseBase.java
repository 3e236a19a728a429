/*
 * Wraps a server reply as result, message and a raw data element, and builds it from a body
 * string. Bodies whose data is not a JSON object get only result and message; the rest go through
 * Gson.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBase {
    public int result;      //ベースとなるレスポンス
    public String message;

    //返り値がこのクラスの Json Object の "data"にあたるデータ
    public JsonElement data;   //JsonParsed Data

    //ResponseBase を生成して返す
    public static ResponseBase createResponseBase(String bodyString){
        //"data" がオブジェクトになっていない場合は result と message のみを取り出す
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            // optJSONObject returns null when data is absent, null, an array or a scalar, so all
            // of those take this path.
            if (jsonObject.optJSONObject("data") == null) {

                ResponseBase responseBase = new ResponseBase();
                responseBase.data = null;
                responseBase.result = jsonObject.getInt("result");
                responseBase.message = jsonObject.getString("message");  //Int to String
                return responseBase;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that cannot be parsed, or one missing result or message on this path, gives
            // null, which callers must check.
            return null;
        }

        //オブジェクトを生成
        return  new Gson().fromJson(bodyString,ResponseBase.class);
    }
}
