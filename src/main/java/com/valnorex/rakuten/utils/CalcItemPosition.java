/*
 * Maps ListView positions to prize data and row types when banner, header and footer rows sit
 * among the items. calc stores the tab, parent id, banner flag and prize counts, and getItem and
 * getItemViewType read that state. getItemCount reads the stored flags but takes the prize counts
 * as arguments. Whether a search is active is read from GlobalData on every call, not stored. On
 * the TOP tab at the matome top without a search, the rows are an optional banner, the Special
 * header, the special prizes, the New header, the new prizes and More. Otherwise there is one
 * leading banner or back row over the plain items, or only the items.
 */
package com.valnorex.rakuten.utils;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.GlobalData;

import java.util.ArrayList;

/**
 *  Adapterの表示順とListViewに配置されたItem順の不一致を解消するためのクラス
 *
 */

public class CalcItemPosition {

    private Fragment_Game.TabIndex currentTab;  //タブ情報
    private String matomeParentId;  //タブに紐づくセンター情報
    private boolean isExistBanner;  //タブに紐づくバナー情報の有無
    private boolean isCategoryTypeTOP;
    private boolean isMatomeTop;
    private int newPrizeNum;
    private int specialPrizeNum;

    /**
     * Null-safe equality: two nulls count as equal, and exactly one null counts as different.
     */
    static boolean equalString(String first, String second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }

    /**
     * Because this reads GlobalData live, starting or clearing a search changes the layout without
     * any call to calc.
     */
    private boolean isSearching(){//検索結果表示時の判定
        return !GlobalData.getInstance().getSearchQueryTextList().isEmpty();
    }
    private boolean isShowBanner() {//バナー表示の判定
            return isExistBanner && isMatomeTop;
    }

    /**
     * Requires not being at the matome top, while the banner requires being at it, so these two
     * never both claim row 0.
     */
    private boolean isShowHeaderBackButton() {  //戻るボタン表示時の判定（まとめTOP以外で表示）
        return !isMatomeTop && !isSearching();
    }




    private boolean isShowHeaderSpecial() { //Special表示の判定
        return isCategoryTypeTOP && isMatomeTop && !isSearching();
    }

    private boolean isShowHeaderNewPrize() {//new景品表示の判定

        return isCategoryTypeTOP && isMatomeTop && !isSearching();
    }

    private boolean isShowFooterMore() {    //More表示の判定
        return isCategoryTypeTOP && isMatomeTop && !isSearching();
    }

    /**
     * 情報収集
     *
     * @param tabIndex
     * @param matomeParentId
     * @param isExistBanner
     * @param newPrizeNum
     * @param specialPrizeNum
     */
    public void calc(final Fragment_Game.TabIndex tabIndex, final String matomeParentId, final boolean isExistBanner, final int newPrizeNum,final int specialPrizeNum) {
        //前回と同じ情報を指定された場合は何もしない
        if (currentTab == tabIndex &&
                equalString(matomeParentId, this.matomeParentId) &&
                this.isExistBanner == isExistBanner &&
                this.newPrizeNum == newPrizeNum &&
                this.specialPrizeNum == specialPrizeNum) {
            // An unchanged input leaves all stored flags as they are.
            return;
        }

        currentTab = tabIndex;
        this.matomeParentId = matomeParentId;

        isCategoryTypeTOP = currentTab == Fragment_Game.TabIndex.TOP;
        // A null or empty parent id both count as the matome top.
        isMatomeTop = TextUtils.isEmpty(matomeParentId);

        this.isExistBanner = isExistBanner;
        this.newPrizeNum = newPrizeNum;
        this.specialPrizeNum = specialPrizeNum;

    }

    /**
     * ListViewのposition情報からItemを取得する
     *
     * @param position
     * @param items
     * @param newPrizeItems
     * @param specialPrizeItems
     * @return
     */
    public ServiceList getItem(int position, ArrayList<ServiceList> items, ArrayList<ServiceList> newPrizeItems,ArrayList<ServiceList> specialPrizeItems) {

        // With a banner, 2 special and 3 new prizes: row 0 is the banner, row 1 the Special
        // header, rows 2-3 special[0-1], row 4 the New header, rows 5-7 new[0-2] and row 8 More.
        // Header and footer rows return null.
        if (currentTab == Fragment_Game.TabIndex.TOP && isMatomeTop && !isSearching()) {
            int bannerPosition = isShowBanner() ? 1 : 0;
            int headerSpecial = 1;
            int headerLockedPosition = headerSpecial + specialPrizeNum;
            int headerNewPrizePosition = headerLockedPosition+1;

            if (position < bannerPosition + headerSpecial) {
                return null;
            } else if (position < bannerPosition + headerSpecial+specialPrizeNum) {

                final int specialIndex = position - (bannerPosition + headerSpecial);

                return specialPrizeItems.get(specialIndex);
            } else if (position < bannerPosition + headerLockedPosition + 1) {
                return null;
            } else if (position < bannerPosition + headerNewPrizePosition + newPrizeNum) {
                final int newPrizeIndex = position - (bannerPosition + headerNewPrizePosition);
                return newPrizeItems.get(newPrizeIndex);
            } else {
                return null;
            }
        }else if (isShowBanner() || isShowHeaderBackButton()){
            // Row 0 is the banner or back header, so each item sits one row lower than its index.
            if (position == 0) {
                return null;
            } else {
                return items.get(position - 1);
            }
        } else {
            // No extra rows apply, so positions map straight onto items.
            return items.get(position);
        }
    }

    /**
     * 表示するListViewのItem数を計算する
     *
     * @param specialPrizeNum
     * @param newPrizeNum
     * @param numOfItemsSource
     * @return
     */
    public int getItemCount(int specialPrizeNum,int newPrizeNum, int numOfItemsSource) {
        // The count matches the positions used by getItem and getItemViewType only when these
        // prize counts equal the ones given to calc.
        int numOfItems = numOfItemsSource;
        if (isCategoryTypeTOP && isMatomeTop && !isSearching()) {
            // バナー + Specialヘッダー + Special景品 + Newヘッダー + More + New景品
            numOfItems = (isExistBanner ? 1 : 0) + 1 + specialPrizeNum + 2 + newPrizeNum;
        }else if (isCategoryTypeTOP && isSearching()) {
            if (isShowBanner()) {
                ++numOfItems;
            }
        } else if (isMatomeTop) {
            if (isExistBanner) {
                ++numOfItems;
            }
        } else if (isShowHeaderBackButton()) {
            // One extra row for the back header outside the matome top, unless searching.
            numOfItems += 1;
        }
        return numOfItems;
    }

    /**
     * ListViewのPositionに対応したView Typeを返す
     *
     * @param position
     */
    public int getItemViewType(int position) {
        //0 : Banner
        //1 : Item
        //2 : Header New
        //3 : Header Special
        //4 : Header Back
        //5 : More


        int currrentPos = position;
        // Any row that is not a banner, header or footer is an item.
        int type = 1;
        if (isShowBanner() && currrentPos == 0) {//バナーの表示
            type = 0;
        } else if (isShowHeaderBackButton() && currrentPos == 0) {
            type = 4;
        } else if (isShowHeaderSpecial() && currrentPos == (isShowBanner() ? 1 : 0)) {
            type = 3;
        } else if (isShowHeaderNewPrize() && currrentPos == (isShowBanner() ? 1 : 0)+1+specialPrizeNum) {
            type = 2;
        } else if (isShowFooterMore() && currrentPos == (isShowBanner() ? 1 : 0)+1+specialPrizeNum+1+newPrizeNum) {
            type = 5;
        }
        return type;
    }
}
