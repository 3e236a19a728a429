/*
 * Describes one prize service entry: its machine, pricing, category ids, tags, campaign booth and
 * sound or animation asset names. Getters turn missing asset names into empty strings. Other
 * helpers derive the numeric dai number, a display name, typed tags from mixed JSON tag entries,
 * whether the entry is new, and whether it matches search keywords. ResponsePrizeList relies on
 * getDaiNo and isNewPrize for its filters.
 */
package com.valnorex.rakuten.JsonParse;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class ServiceList {
    public int machine_id;
    public int product_count;        //その店の在庫数
    public String service_title;
    public String service_code;
    public int service_type;
    public String service_image;
    public String service_image2;
    public String service_startdate;    //商品の登場日
    public String service_enddate;
    public String dai_no;               // "dai_041" など
    public String dai_display;          //displayした時の台の文字列
    public int service_price;
    public String id;
    public String playtype_icon;
    public String parent_id;         //上の主要カテゴリから１つだけ取り出せるID
    public int service_product_id;
    public int product_idx;
    public Boolean is_premium;
    public ArrayList<Object> tags;      //タグ情報配列 ["21","31"] / [id:21, icon_image:...]

    public ArrayList<String> playtype;
    public ArrayList<String> character;
    public ArrayList<String> maker;
    public ArrayList<String> genre;

    public Boolean is_booth;

    public CampaignBooth campaign_booth; //フリースペースブース
    public Integer price_ticket;

    public String ani_playstart;
    public String ani_prizeout;
    public String se_playstart;
    public String se_prizeout;
    public String bgm_play;
    public String bgm_advertise;
    public String bgm_judge;
    public String changestr;
    public int pt_ivtcount;

    public String machine_type; //ameface など

    public String se_move_catch;
    public String se_move_joystick;
    public String se_move_down;
    public String se_move_x;
    public String se_move_y;

    public String daiName(){
        if(dai_no == null) return "";
        if(dai_display == null) return "";
        // Both parts are required: "dai_041" with display "A" gives "041A", and if either is null
        // the result is "".
        return String.format("%s%s",dai_no.replace("dai_",""),dai_display);
    }

    public String getAniPlayStart() {
        // Each asset getter below returns "" for an unset name, so callers never receive null.
        return ani_playstart == null ? "" : ani_playstart;
    }

    public String getAniPrizeOut() {
        return ani_prizeout == null ? "" : ani_prizeout;
    }

    public String getBGMAdvertise() {
        return bgm_advertise == null ? "" : bgm_advertise;
    }

    public String getBGMPlay() {
        return bgm_play == null ? "" : bgm_play;
    }

    public String getSEMoveCatch(){
        return se_move_catch == null ? "" : se_move_catch;
    }

    public String getSEMoveJoystick() {
        return se_move_joystick == null ? "" : se_move_joystick;
    }

    public String getSEMoveDown() {
        return se_move_down == null ? "" : se_move_down;
    }

    public String getSEMoveX() {
        return se_move_x == null ? "" : se_move_x;
    }

    public String getSEMoveY() {
        return se_move_y == null ? "" : se_move_y;
    }

    public String getSEPlayStart() {
        return se_playstart == null ? "" : se_playstart;
    }

    public String getSEPrizeOut(){
        return se_prizeout == null ? "" : se_prizeout;
    }


    public Integer getDaiNo(){
        // A null or empty dai_no returns null without logging.
        if(TextUtils.isEmpty(dai_no)) return null;

        try {
            String no = this.dai_no.replace("dai_", "");
            // "dai_041" parses to 41; leftover text that is not a number is caught and logged, and
            // null is returned.
            return Integer.parseInt(no);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Normalised tag entry; icon_image stays null when the source entry was a bare id.
     */
    public class PickupTag{
        public String id;
        public String icon_image;
    }


    private String toStringTagId(Object tagId){
        if(tagId instanceof Double){
            // JSON numbers read into Object arrive as Double, so 21.0 becomes "21" rather than
            // "21.0"; strings pass through unchanged.
            double number = (double)tagId;
            return String.valueOf((int)number);
        }
        return tagId.toString();
    }

    public ArrayList<PickupTag> getTags(){
        ArrayList<PickupTag> list = new ArrayList<>();
        for(Object tag : tags){
            PickupTag tempTag = new PickupTag();

            // Object-form tags arrive as a map (Gson's LinkedTreeMap extends AbstractMap); any
            // other entry is taken as a bare id.
            if(tag instanceof AbstractMap){
                //オブジェクトとみなして
                AbstractMap map = (AbstractMap)tag;
                tempTag.id = toStringTagId(map.get("id"));
                // String.valueOf turns a missing icon into the text "null", not a null reference.
                tempTag.icon_image = String.valueOf(map.get("icon_image"));
            }else{
                //id が入ってくるだけ
                tempTag.id = toStringTagId(tag);
                tempTag.icon_image = null;
            }
            list.add(tempTag);
        }
        return list;
    }

    public boolean isNinniMatomePrize(){
        // True when "display-" appears anywhere in id.
        return id.contains("display-");
    }


    /**
     * LocalDate needs API 26; the annotation silences the lint check for lower levels.
     */
    @SuppressLint("NewApi")
    public boolean isNewPrize(){
        if(TextUtils.isEmpty(service_startdate)) return false;

        LocalDate setDate;
        try {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // A date not in yyyy-MM-dd form, e.g. slash-separated, counts as not new.
            setDate = LocalDate.parse(service_startdate, dtf);
        }catch (Exception e){
            return false;
        }

        LocalDate nowDateLD = LocalDate.now();
        // A start 6 days ago counts as new but 7 days ago does not, and a future start also
        // counts.
        return nowDateLD.isBefore(setDate.plusDays(7));
    }

    /**
     * 引数配列に１つ以上の検索キーワードが含まれていれば　true を返す
     */
    public boolean isHitSearchQuery(ArrayList<String> keywords){
        // Only entries with is_booth true are searched.
        if(! is_booth) return false;
        String daiNoStr = !TextUtils.isEmpty(dai_no) ? dai_no.replace("dai_","") : "";
        // Title and bare dai number are joined, so the keyword "041" hits a service on dai_041.
        String searchTarget = service_title + daiNoStr;
        String searchTargetNFC = Normalizer.normalize(searchTarget,Normalizer.Form.NFC);

        for(String key : keywords){
            // The keyword is NFKC-normalised and the target NFC-normalised, so full-width digits
            // in a keyword match ASCII digits in the target.
            int index = searchTargetNFC.indexOf(Normalizer.normalize(key, Normalizer.Form.NFKC));
            // The first keyword found anywhere in the target ends the search with true.
            if(index>=0){
                return true;
            }
        }
        return false;
    }

    public class CampaignBooth {
        public int id; //id of actual machine
        public boolean can_play;
        public String point;
        public int use_campaign_point;
        public String non_target_message; //通常ブース以外の場合のメッセージ
        public String info_url;
        public String icon_image;

        @Override
        public String toString(){
            // Prints id, can_play, non_target_message and info_url on separate lines; point,
            // use_campaign_point and icon_image are left out.
            String str = "id:"+id;
            str += "\ncan_play:"+can_play;
            str += "\nnon_target_message:"+non_target_message;
            str += "\ninfo_url:"+info_url;
            return str;
        }
    }
}
