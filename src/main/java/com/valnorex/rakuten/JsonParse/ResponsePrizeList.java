/*
 * Models the prize list reply (categories, machines, services and banners) and derives filtered
 * views of service_list. Each filter walks service_list in order and copies matching entries into
 * a new list. Lookups find a service or machine by id, or by service code. createPlayingParentList
 * joins this list with a polled play status: it keeps services whose dai number is in play and
 * gathers the ids MatomePlaying returns for each.
 */
package com.valnorex.rakuten.JsonParse;

import android.text.TextUtils;

import com.valnorex.rakuten.global.MatomePlaying;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * PrizeList APIのレスポンス構造
 */
public class ResponsePrizeList {
    public CategoryList category_list;
    public ArrayList<MachineInfo> machine_info_list;
    public ArrayList<ServiceList> service_list;
    public ArrayList<BannerList> banner_list;

    // category
    public class CategoryList{
        public ArrayList<IdValue> playtypes;
        public ArrayList<IdValue> characters;
        public ArrayList<IdValue> makers;
        public ArrayList<IdValue> genres;
        public ArrayList<IdValue> tags;
    }

    public ArrayList<ServiceList> getNewItemServiceList(){
        ArrayList<ServiceList> list = new ArrayList<>();
        for(ServiceList service : service_list){
            // Includes services whose start date plus seven days is still ahead of today, future
            // start dates included.
            if(service.isNewPrize()){
                list.add(service);
            }
        }
        return list;
    }

    //service_type が 4 の賞品を抽出します
    public ArrayList<ServiceList> getPracticeServiceList(){
        ArrayList<ServiceList> list = new ArrayList<>();
        for(ServiceList service : service_list){
            if(service.service_type == 4){
                list.add(service);
            }
        }
        return list;
    }

    public ArrayList<ServiceList> getHasTagsServiceList(){
        ArrayList<ServiceList> list = new ArrayList<>();
        for(ServiceList service : service_list){
           // Both null and empty tag lists are left out.
           if(service.tags != null) {
               if (service.tags.size() > 0) {
                   list.add(service);
               }
           }
        }
        return list;
    }

    /**
     * キャラクターの設定のある賞品を抽出します
     */
    public ArrayList<ServiceList> getHasCharacterServiceList(){
        ArrayList<ServiceList> list = new ArrayList<>();
        for(ServiceList service : service_list){
            // A service is kept unless its character list contains "-1"; the maker and genre
            // filters below use the same test.
            if(!isSpacialTagCode(service.character)) {
                list.add(service);
            }
        }
        return list;
    }

    /**
     * メーカーの設定のある賞品を抽出します
     */
    public ArrayList<ServiceList> getHasMakerServiceList(){
        ArrayList<ServiceList> list = new ArrayList<>();
        for(ServiceList service : service_list){
            if(!isSpacialTagCode(service.maker)){
                list.add(service);
            }
        }
        return list;
    }

    /**
     * ジャンルの設定のある賞品を抽出します
     */
    public ArrayList<ServiceList> getHasGenreServiceList(){
        ArrayList<ServiceList> list = new ArrayList<>();
        for(ServiceList service : service_list){
            if(!isSpacialTagCode(service.genre)){
                list.add(service);
            }
        }
        return list;
    }


    /**
     * 特殊 タグのコードであれば true を返す
     */
    private static boolean isSpacialTagCode(ArrayList<String> tagList){
        // -1     : 全店共通
        if( tagList.contains("-1") ){  //全店共通
            // One "-1" marks the whole list special even beside real ids, e.g. ["-1","5"] counts
            // as special.
            return true;
        }
        return false;
    }

    public String searchParentId(String id){
        // A null or empty id returns "" without scanning.
        if(TextUtils.isEmpty(id)) return "";
        for(ServiceList service : service_list){
            // The first match wins, so a later entry with the same id is never reached.
            if(service.id.equals(id)) return service.parent_id;
        }
        return "";
    }

    public boolean exsistId(String id){
        // A null or empty id returns false without scanning.
        if(TextUtils.isEmpty(id)) return false;
        for(ServiceList service : service_list){
            if(service.id.equals(id)) return true;
        }
        return false;
    }

    public MachineInfo getMachineInfoByReserve(String serviceCode){
        // Returns the first machine whose service_code equals serviceCode; machines without a code
        // are skipped, and no match gives null.
        for(MachineInfo machine : machine_info_list){
            if(machine.service_code != null){
                if(machine.service_code.equals(serviceCode)) return machine;
            }
        }
        return null;
    }

    public ServiceList getServiceInfoByReserve(String serviceCode,int productIdx){
        for(ServiceList service : service_list) {
            if (service.service_code != null) {
                // Code and product_idx must both match; the same code with a different product_idx
                // is passed over.
                if (service.service_code.equals(serviceCode) && service.product_idx == productIdx) return service;
            }
        }
        return null;
    }

    public Set<String> createPlayingParentList(ResponsePollingPlayStatus playStatus){
        Set<String> set = new HashSet<>();

        // Missing lists give an empty set before playStatus is read.
        if(service_list == null) return set;
        if(machine_info_list == null) return set;

        // Computed once before the loop so the status keys are converted a single time.
        Set<Integer> playingDaiNoList = playStatus.getPlayingDaiNoList();

        for(ServiceList service : service_list){
            Integer daiNoInt = service.getDaiNo();
            // Services whose dai_no is missing or not numeric are skipped.
            if(daiNoInt==null) continue;

            if(!playingDaiNoList.contains(daiNoInt)) continue;

            // Several services on one machine add the same ids, which the set collapses.
            set.addAll(MatomePlaying.getInstance().getPlayingIdList(daiNoInt));
        }
        return set;
    }
}
