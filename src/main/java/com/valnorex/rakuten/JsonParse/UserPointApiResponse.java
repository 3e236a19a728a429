/*
 * Holds a point API reply: result, message, the user's point balance and raw ticket pairs, which
 * getUserTicketInfoList turns into PlayTicketInfo objects.
 */
package com.valnorex.rakuten.JsonParse;

import java.util.ArrayList;

/** ポイント
 * response:
 * {"result":1,"message":"0","user_point":1150,"play_ticket":[["娯楽フェスチケット",8]]}
 */
public class UserPointApiResponse {
    public int result;
    public String message;
    public int user_point;
    public ArrayList<ArrayList<Object>> play_ticket;

    public UserPointApiResponse(int result, String message, int user_point, ArrayList<ArrayList<Object>> play_ticket){
        this.result = result;
        this.message = message;
        this.user_point = user_point;
        this.play_ticket = play_ticket;
    }

    public ArrayList<PlayTicketInfo> getUserTicketInfoList(){
        ArrayList<PlayTicketInfo> ticketList = new ArrayList<>();
        for(ArrayList<Object> items : play_ticket){
            String name = (String)items.get(0);
            // Each pair is [name, count], and the count must be a Double: 8 in the sample reply is
            // read as 8.0 and truncated to 8.
            int count = (int)((double)items.get(1));
            ticketList.add(new PlayTicketInfo(name,count));
        }
        return ticketList;
    }
}
