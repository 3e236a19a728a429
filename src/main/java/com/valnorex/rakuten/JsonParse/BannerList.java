package com.valnorex.rakuten.JsonParse;

import java.util.Comparator;

@SuppressWarnings("unused")
public class BannerList {
    public String img_url;      //URL of banner image
    public String banner_url;   //URL of link
    public String service_code; //Code of Product
    public String banner_title; //Title of Banner
    public String banner_category; //Category of Banner (main_slide_banner / other::)
    public int product_idx;     //ID of Product
    /**
     * Integer rather than int, so a missing link_blank stays null instead of reading as 0 (same
     * tab).
     */
    public Integer link_blank;  //0:Open In This Tab / 1:Open In New Tab

    public static Comparator<BannerList> getComparator(){
        return (banner1, banner2) -> Integer.compare(banner1.product_idx, banner2.product_idx);
    }
}
