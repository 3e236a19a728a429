/*
 * Shows the game catalogue as a tabbed pager of category pages. It loads the full list from the
 * server, keeps play status fresh by polling, and starts a game session when a machine is chosen.
 * getGameList parses the list into responsePrizeList; initTabLayout then builds one data struct
 * per tab and installs a new CustomFragmentPagerAdapter, which creates and caches one
 * Fragment_Game_CategoryList per position. pollingGameList re-posts itself every 10 s on the
 * activity's viewProgressHandler and feeds each status reply into PlayStatus and the adapter. It
 * falls back to a full reload when the list is missing, the language changed or a changed service
 * list is reported. The selected tab index lives in prefs and is shared by the tab bar, the pager
 * and the back-to-group button, while is_game and coolTimeNextClick carry game entry across
 * callbacks and lifecycle.
 */
package com.valnorex.rakuten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.IdValue;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.JsonParse.ResponsePrizeList;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.customview.CustomViewPager;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.MatomePlaying;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.GameHelper;
import com.valnorex.rakuten.helper.PrizedOutHelper;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.leakcanary.RefWatcher;

public class Fragment_Game extends Fragment_Base {
    /**
     * Request code checked in onActivityResult; an OK result with this code passes the returned
     * intent to PrizedOutHelper.
     */
    public static final int REQUEST_GAME = 123;
    /**
     * Delay between scheduled polls; isPollingOK separately rejects any poll started within 5000
     * ms of the previous one.
     */
    private static final long POLLING_INTERVAL_MS = 10000;
    private View baseview;
    private CustomViewPager fragmentPager;
    private LinearLayout progress_layout;
    private TabLayout viewCategoryTab;
    private RefWatcher refWatcher;
    /**
     * Set by onConfigurationChanged and consumed by the adapter's getItemPosition, which returns
     * POSITION_NONE once and then clears it.
     */
    public boolean isChangedConfiguration = false;
    private Button btBackMatome;
    /**
     * Pager positions; value is the index used by getServiceList, getSubPickupCategory and the
     * adapter's page map. The tabs added by setInit run from TOP to MAKERS.
     */
    public enum TabIndex{
        TOP(0),
        ALL(1),
        PICKUP(2),
        NEW_ITEM(3),
        PLAY_TYPES(4),
        GENRES(5),
        CHARACTERS(6),
        MAKERS(7),
        PRACTICE(8)
        ;
        public final int value;

        TabIndex(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; any value without a constant, such as -1 or 9, gives
         * null, which the callers treat as the default case.
         */
        public static TabIndex fromValue(int value){
            for(TabIndex val : TabIndex.values()){
                if(val.value == value){
                    return val;
                }
            }
            return null;
        }
    }

    private LangUtil.SUPPORT_LANG prevLang = LangUtil.SUPPORT_LANG.unknown;
    /**
     * Set by enterReservedGame and cleared 1500 ms later on the main looper, so repeated calls
     * inside that window return at once.
     */
    private boolean isEnteringGame = false;

    /**
     * Bound to the looper of the thread that creates the fragment. Message 100 ends a connection
     * attempt: it hides the progress, shows the timeout toast and closes the socket service. The
     * adapter passes this handler to every category page through setBundleData, and setInit and
     * onDestroy clear its pending messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 100:
                    activity.dismissViewProgress();
                    globals.makeToast(MLString.localized("#err_connection_timeout"));
                    activity.closeSocketNetworkService();
                    break;
            }
        }
    };

    private boolean isCreatedView = false;

    /**
     * Set by procEnterGame once a session is being started and cleared by every rejected path in
     * enterGame and procEnterGame, by onStop and by an OK result for request code 2; read through
     * isCoolTime.
     */
    private boolean coolTimeNextClick = false;
    /**
     * Last parsed list from getGameList, null until the first good load; most methods return early
     * or start a full load while it is null.
     */
    public ResponsePrizeList responsePrizeList = null;
    /**
     * Runs pollingGameList, which posts this runnable again, so the loop renews itself until
     * stopPolling removes it.
     */
    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            pollingGameList(null);
        }
    };

    /**
     * Set from outside through setIsGame and consumed by onResumeFragment to refresh after a game;
     * procEnterGame starts a session only while it is false.
     */
    private boolean is_game = false;
    public boolean isCoolTime(){
        return coolTimeNextClick;
    }

    /**
     * One label per tab, in TabIndex order from TOP to MAKERS; updateCategory indexes this array
     * by tab position, so its length must match the tab count.
     */
    private String [] createTabNameList() {
        String [] tab = {
                "TOP",
                MLString.localized("#category_all"),
                MLString.localized("#category_pickup"),
                MLString.localized("#category_new"),
                MLString.localized("#category_playtype"),
                MLString.localized("#category_genre"),
                MLString.localized("#category_character"),
                MLString.localized("#category_maker"),
        };
        return tab;
    }

    /**
     * Keeps the tab bar, the saved index and the back button in step with the pager.
     */
    private ViewPager.SimpleOnPageChangeListener createOnPageChangeListener(final TabLayout tab){
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting the tab goes back through the tab listener, which sets the pager to
                // the same item, so it does not loop.
                if (tab.getTabAt(position) != null) {
                    TabLayout.Tab first = tab.getTabAt(position);
                    Objects.requireNonNull(first).select();
                }
                // The saved index is what reloads, configuration changes and the idle handler
                // restore.
                globals.prefs.setPrizeListIndex(position);

                CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
                if(adapter != null) {
                    // notifyDataSetChanged makes the pager call getItemPosition, which drops a
                    // page only right after a configuration change.
                    adapter.notifyDataSetChanged();
                }

                notifyChangeSearchQuery();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // position is the leftmost visible page, so during a swipe the stored value
                // follows the scroll frame by frame; the idle handler below reads back whatever
                // was stored last.
                globals.prefs.setPrizeListIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Before the first list load nothing is done. After it, the pager is pinned to the
                // stored index, the back button is refreshed for the new page and Activity_Main is
                // told the category changed.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    if(responsePrizeList == null || viewCategoryTab == null) {
                        return;
                    }
                    fragmentPager.setCurrentItem(globals.prefs.getPrizeListIndex());

                    showButtonBackMatome();

                    if(activity instanceof Activity_Main){
                        ((Activity_Main) activity).onChangeCategory(globals.prefs.getPrizeListIndex());
                    }
                }
            }
        };
    }

    /**
     * Tab taps drive the pager; the pager's own listener then writes the index to prefs.
     */
    private TabLayout.OnTabSelectedListener createTabSelectedListener(){
        return new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fragmentPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {}
        };
    }
    /**
     * Chooses which list a tab shows. TOP, ALL and GENRES, and any index outside TabIndex, get the
     * whole service_list; the other tabs get lists from the response's helper methods. Example:
     * index 3 is NEW_ITEM, so getNewItemServiceList is used.
     */
    private ArrayList<ServiceList> getServiceList(int index, ResponsePrizeList response){
        ArrayList<ServiceList> result;
        if(TabIndex.fromValue(index) == null) return response.service_list;
        switch(TabIndex.fromValue(index)){
            case TOP:
                result = response.service_list;
                break;
            case ALL:
                result = response.service_list;
                break;
            case PICKUP:
                result = response.getHasTagsServiceList();
                break;
            case NEW_ITEM:
                result = response.getNewItemServiceList();
                break;
            case PLAY_TYPES:
                result = response.getHasGenreServiceList();
                break;
            case GENRES:
                result = response.service_list;
                break;
            case CHARACTERS:
                result = response.getHasCharacterServiceList();
                break;
            case MAKERS:
                result = response.getHasMakerServiceList();
                break;
            case PRACTICE:
                result = response.getPracticeServiceList();
                break;
            default:
                result = response.service_list;
        }
        return result;
    }
    /**
     * Only PLAY_TYPES, GENRES, CHARACTERS and MAKERS get a sub-category list, read from the
     * matching category_list field; every other tab and any unknown index get null. Example: index
     * 5 is GENRES and returns category_list.genres.
     */
    private ArrayList<IdValue> getSubPickupCategory(int index, ResponsePrizeList response){
        ArrayList<IdValue> result = null;
        if(TabIndex.fromValue(index) == null) return null;
        switch(TabIndex.fromValue(index)){
            case TOP:
                result = null;
                break;
            case ALL:
                result = null;
                break;
            case PICKUP:
                result = null;
                break;
            case NEW_ITEM:
                result = null;
                break;
            case PLAY_TYPES:
                result = response.category_list.playtypes;
                break;
            case GENRES:
                result = response.category_list.genres;
                break;
            case CHARACTERS:
                result = response.category_list.characters;
                break;
            case MAKERS:
                result = response.category_list.makers;
                break;
            case PRACTICE:
                result = null;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Builds one data struct per existing tab and installs a new adapter. The pages of the
     * earlier adapter are removed, and the new adapter's fragment cache starts empty. Every
     * caller passes the field responsePrizeList, so the parameter and the field are the same list.
     */
    private void initTabLayout(TabLayout tabLayout, ResponsePrizeList response){
        if(tabLayout == null) return;
        if(response == null) return;

        ArrayList<Fragment_Game_CategoryList.GameCategoryDataStruct> mFragmentList = new ArrayList<Fragment_Game_CategoryList.GameCategoryDataStruct>();
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            // The page title comes from the tab's current text, so after a language change
            // updateCategory must relabel the tabs before the rebuild for the new titles to reach
            // the pages.
            String categoryTitle = tabLayout.getTabAt(i).getText().toString();
            ArrayList<ServiceList> serviceListArrayList = getServiceList(i, responsePrizeList);
            mFragmentList.add(new Fragment_Game_CategoryList.GameCategoryDataStruct(categoryTitle,
                    response.machine_info_list, serviceListArrayList, responsePrizeList.banner_list,
                    getSubPickupCategory(i, responsePrizeList), TabIndex.fromValue(i)));
        }
        // Fixed mode needs 100 dp per tab. With density 3.0 the offset is 300 px, and 8 tabs need
        // 2400 px, so a bar measured at 1080 px scrolls. Before layout the measured width is 0,
        // which also gives scrollable mode.
        int tabWidthBorder = 100;
        int offset = (int)(getResources().getDisplayMetrics().density * tabWidthBorder);
        boolean isFixed = offset * tabLayout.getTabCount() < tabLayout.getMeasuredWidth();
        if (isFixed) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Pages of an earlier adapter are removed first, so the new adapter creates and maps its own
        // pages instead of finding the old ones by tag with their views out of the pager.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for(Fragment page : getChildFragmentManager().getFragments()) trans.remove(page);
        // Committed synchronously, so the old pages are gone before setAdapter, and it does not
        // throw after state has been saved.
        trans.commitNowAllowingStateLoss();
        // The fresh adapter starts with an empty mMapFragment; getItem creates pages lazily.
        CustomFragmentPagerAdapter adapter = new CustomFragmentPagerAdapter(getChildFragmentManager(),mFragmentList);
        this.fragmentPager.setAdapter(adapter);
    }

    /**
     * Forces the next getGameList or pollingGameList to do a full reload. It is set on a language
     * change, after a campaign-point game, by setNeedUpdateGameList, or when a load is asked for
     * while one is running, and cleared only after a successful parse.
     */
    private boolean needUpdateGameList = false;

    public void setNeedUpdateGameList() {
        needUpdateGameList = true;
    }

    public void setIsGame() {
        is_game = true;
    }

    private boolean loadingServiceList = false;

    /**
     * Runs one full list load at a time: a call during a load stops the spinner and marks
     * needUpdateGameList, so a later poll reloads. On success it rebuilds the tabs and pages,
     * restores the saved tab, hands the list to MatomePlaying, handles a pending wakeup URI and
     * starts polling. refreshLayout may be null.
     */
    void getGameList(final SwipeRefreshLayout refreshLayout) {
        if(loadingServiceList){
            stopRefleshIndicator(refreshLayout);
            needUpdateGameList = true;
            return;
        }
        loadingServiceList = true;
        HashMap<String,String> params = new HashMap<>();
        // String concatenation turns a null from these getters into the text "null" rather than a
        // null map value.
        params.put("user_device", "" + Activity_Base.getUserDevice());
        params.put("user_id", "" + globals.prefs.getUserId());
        params.put("partner_code", "" + Activity_Base.getPartnerCode());
        String userKey = globals.prefs.getUserKey();
        // Falls back to the simple-login key when no user key is stored.
        if (TextUtils.isEmpty(userKey)) {
            userKey = globals.prefs.getSimpleLoginKey();
        }
        params.put("user_key", userKey);

        URLs urls = URLs.GAME_LIST;
        UtilLog.info("URLs : " + urls.getValue() + ", params : "+ params);
        globals.connects.getDataBackground(activity, urls, params, false, false, false, new Connects.HttpCallback() {
            @Override
            public void onHttpFailed(URLs urls, String msg, String result, ResponseBase responseBase) {
                UtilLog.info("Failed");
                // Both failure callbacks release the loading flag so a later poll or resume can
                // start a new load.
                loadingServiceList = false;
                stopRefleshIndicator(refreshLayout);
                globals.makeToastUIThread(activity, msg);
                activity.dismissViewProgress();
            }

            @Override
            public void onHttpFinished(URLs urls, ResponseBase responseBase, final String result) {
                UtilLog.info("Result : " + responseBase.result);
                // The flag and all view work are handled on the UI thread, because the pager and
                // tabs are touched.
                activity.runOnUiThread(() -> {
                    loadingServiceList = false;
                    stopRefleshIndicator(refreshLayout);
                    // When detached, the flag is already released, so a later attach can load
                    // again; no view is touched.
                    if (getActivity() == null) {
                        return;
                    }
                    // If the body fails to parse, responsePrizeList keeps its previous value.
                    // On the first load that is null, and the load ends as a failure.
                    try {
                        JSONObject rawObj = new JSONObject(result);

                        Gson gson = new Gson();
                        responsePrizeList = gson.fromJson(rawObj.getString("data"), ResponsePrizeList.class);
                    } catch (JSONException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (responsePrizeList == null) {
                        globals.makeToast(MLString.localized("#connect_error"));
                        activity.dismissViewProgress();
                        return;
                    }
                    // Cleared before the rebuild; a language change noticed later sets it again.
                    needUpdateGameList = false;
                    initTabLayout(viewCategoryTab, responsePrizeList);
                    // The pager first follows the tab bar, then selectPage moves both to the saved
                    // index, which takes precedence.
                    fragmentPager.setCurrentItem(viewCategoryTab.getSelectedTabPosition());
                    selectPage(globals.prefs.getPrizeListIndex());

                    progress_layout.setVisibility(View.GONE);
                    activity.dismissViewProgress();

                    MatomePlaying.getInstance().setServiceList(responsePrizeList.service_list);

                    // A URI that arrived before the list existed is handled now. wakeup returns
                    // false only when the pager or list is missing, so here the URI is normally
                    // cleared.
                    Uri wakeupUri = GlobalData.getInstance().getWakeupUli();
                    if(wakeupUri != null){
                        if(wakeup(wakeupUri)) {
                            GlobalData.getInstance().setWakeupUli(null);
                        }
                    }
                    // Arms the 10 s timer. If pollingGameList started this load less than 5 s ago,
                    // the throttle fails and the timer is only re-armed for the rest of the
                    // interval.
                    pollingGameList(null);
                });
            }

            @Override
            public void onHttpTimeout(URLs urls, String msg) {
                UtilLog.info("Timeout");
                loadingServiceList = false;
                stopRefleshIndicator(refreshLayout);
                globals.makeToastUIThread(activity, msg);
                activity.dismissViewProgress();
            }
        });
    }
    /**
     * Receives the server message on success, or the error text on failure or timeout; enterGame
     * proceeds only on the exact string "ok".
     */
    public interface JoinDaiCheckListener{
        void onDataReady(String msg);
    }

    /**
     * Asks the JOIN_DAI_CHECK endpoint about this service code and product index; success, failure
     * and timeout each report through listener.onDataReady.
     */
    public void getJoinDaiCheck(String service_code, String product_idx, final JoinDaiCheckListener listener){

        HashMap<String, String> params = new HashMap();
        params.put("service_code", service_code);
        params.put("product_idx", product_idx);
        params.put("user_key", globals.prefs.getUserKey());

        URLs urls = URLs.JOIN_DAI_CHECK;
        UtilLog.info("URLs : " + urls.getValue() + ", params : "+ params);
        globals.connects.getDataBackground(activity, urls, params, false, false, false, new Connects.HttpCallback() {
            @Override
            public void onHttpFailed(URLs urls, String msg, String result, ResponseBase responseBase) {
                UtilLog.info("Failed");
                listener.onDataReady(msg);
            }

            @Override
            public void onHttpFinished(URLs urls, ResponseBase responseBase, final String result) {
                UtilLog.info("Result : " + responseBase.result);
                listener.onDataReady(responseBase.message);
            }

            @Override
            public void onHttpTimeout(URLs urls, String msg) {
                UtilLog.info("Timeout");
                listener.onDataReady(msg);
            }
        });
    }

    /**
     * Last step of game entry. With a controller IP and port and is_game false, it zeroes the
     * socket service limit, starts the socket service and asks MQTT for an auth key, leaving
     * coolTimeNextClick set. Otherwise it dismisses the progress, shows an error and clears both
     * flags. activity is cast to Activity_Main, so it must be one.
     */
    private void procEnterGame(final ServiceList service_list, final MachineInfo response){

        if(response != null) {
            if (!TextUtils.isEmpty(response.controller_ip) && !TextUtils.isEmpty(response.controller_port) && !is_game) {
                SocketNetworkService.property.limit = 0;
                ((Activity_Main) activity).startSocketNetworkService(service_list, response);
                MQTTService.instance.setServiceList(service_list);
                MQTTService.instance.pubIssueAuthKey();
                coolTimeNextClick = true;
            } else {
                activity.dismissViewProgress();
                globals.makeToast(MLString.localized("#err_socket_connection"));
                is_game = false;
                coolTimeNextClick = false;
            }
        }else{
            activity.dismissViewProgress();
            globals.makeToast(MLString.localized("#connect_error"));
            coolTimeNextClick = false;
            is_game = false;
        }
    }

    /**
     * Checks run in order: the service needs a machine number with a known play status; statuses
     * 3, 4 and 5 stop entry; a progress already showing stops entry; status 7 goes through the
     * server join check first; campaign booths may refuse entry or set campaign points. Each early
     * return clears coolTimeNextClick.
     */
    public void enterGame(final ServiceList service_list, final MachineInfo response) {
        Integer dai_no = service_list.getDaiNo();
        if (dai_no == null) {
            UtilLog.info("DADM TEST:: enterGame diano null");
            is_game = false;
            coolTimeNextClick = false;
            return;
        }
        UtilLog.info("DADM TEST:: enterGame - " + dai_no);

        Integer playStatus = PlayStatus.getInstance().getPlayStatus(dai_no);
        if (playStatus == null) {
            is_game = false;
            coolTimeNextClick = false;
            UtilLog.info("DADM TEST:: enterGame playstatus null");
            return;
        }
        UtilLog.info("DADM TEST:: enterGame playstatus - " + playStatus);
        if (playStatus == 3 || playStatus == 5) {
            is_game = false;
            coolTimeNextClick = false;
            UtilLog.info("DADM TEST:: enterGame playstatus 3 or 5 return");
            return;
        }
        if (playStatus == 4) {
            is_game = false;
            coolTimeNextClick = false;
            UtilLog.info("DADM TEST:: enterGame playstatus 4 return");
            return;
        }
        // A running game clears both flags, but entry continues.
        if(GameHelper.getInstance().isGameRunning()) {
            is_game = false;
            coolTimeNextClick = false;
        }

        // If the progress view is already showing, this call returns without entering; otherwise
        // showing it here marks the entry as under way.
        if (!activity.isShowingProgress()) {
            showProgress();
        } else {
            coolTimeNextClick = false;
            return;
        }

        // The join check is asynchronous, and procEnterGame runs only on an "ok" reply. The socket
        // close and campaign steps below are skipped on this path.
        if(playStatus == 7){
            is_game = false;
            coolTimeNextClick = false;
            try {
                getJoinDaiCheck(service_list.service_code, String.valueOf(service_list.product_idx), msg -> {
                    if (!msg.equals("ok")) {
                        globals.makeToastUIThread(activity, msg);
                        activity.dismissViewProgress();
                        return;
                    }
                    procEnterGame(service_list, response);
                });
            } catch (Exception e) {
                e.printStackTrace();
                globals.makeToastUIThread(activity, MLString.localized("#error"));
                activity.dismissViewProgress();
            }
            return;
        }

        // Any open socket is closed before the new session starts.
        if (!SocketHelper.getInstance(activity).isSocketClosed()) {
            SocketHelper.getInstance(activity).closeSocket();
        }
        // Reset on each entry so that only a booth spending points sets it; onResumeFragment reads
        // it after the game to force a full reload.
        GlobalData.getInstance().setIsCampaingBoothWithPoint(false);
        if(service_list.campaign_booth != null) {
            if (!service_list.campaign_booth.can_play) {
                String url = service_list.campaign_booth.info_url;
                String alertMsg = service_list.campaign_booth.non_target_message;
                ((Activity_Main) getContext()).OpenCampaingAlertDialog(url, alertMsg);
                activity.dismissViewProgress();
                coolTimeNextClick = false;
                return;
            }
            // A booth that spends campaign points stores its point value as the user's CP.
            if (service_list.campaign_booth.use_campaign_point > 0){
                GlobalData.getInstance().setIsCampaingBoothWithPoint(true);
                globals.prefs.setUserCP(Integer.parseInt(service_list.campaign_booth.point));
            }
        }
        procEnterGame(service_list, response);
    }

    /**
     * Re-entry guard. It is released 1500 ms later whatever the outcome. The progress view is
     * dismissed again when no matching service or machine is found.
     */
    public void enterReservedGame(){
        if(isEnteringGame) return;
        isEnteringGame = true;
        if(MyApplication.getCurrentActivity().equals("Activity_Game")) {
        }
        showProgress();

        // The reservation codes come from MQTTService; both the service and the machine must be
        // found, and responsePrizeList must already be loaded.
        ServiceList serviceList = responsePrizeList.getServiceInfoByReserve(MQTTService.instance.getReservedServiceCode(), MQTTService.instance.getReservedProductIdx());
        MachineInfo machineInfo = responsePrizeList.getMachineInfoByReserve(MQTTService.instance.getReservedServiceCode());
        if(serviceList != null && machineInfo != null) {
            procEnterGame(serviceList, machineInfo);
        } else {
            activity.dismissViewProgress();
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> isEnteringGame = false, 1500);
    }

    /**
     * Lets every tab's data struct take the new query text and refilters the pages already
     * created; page selection calls it too.
     */
    public void notifyChangeSearchQuery() {
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        if (adapter != null && viewCategoryTab != null && responsePrizeList != null) {
            adapter.notifyChangeSearchQuery(viewCategoryTab);
        }
    }

    /**
     * Back is handled by the selected tab's page. It returns false when the list has no pages yet
     * or that page has not been created yet.
     */
    @Override
    public boolean onBackPressed() {
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        int selected = viewCategoryTab.getSelectedTabPosition();
        HashMap<Integer, Fragment_Game_CategoryList> mapFragment = adapter == null ? null : adapter.mMapFragment;
        if (mapFragment == null) {
            return false;
        }
        Fragment_Game_CategoryList categoryList = mapFragment.get(selected);
        if (categoryList == null) {
            return false;
        }
        return categoryList.onBackPressed();
    }

    /**
     * The flag is set before the rebuild. initTabLayout then installs a fresh adapter, and
     * selectPage restores the saved tab. With no list loaded, initTabLayout returns early and only
     * the pager position changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragmentPager.setCurrentItem(globals.prefs.getPrizeListIndex());
        isChangedConfiguration = true;
        initTabLayout(viewCategoryTab, responsePrizeList);
        selectPage(globals.prefs.getPrizeListIndex());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
        baseview =inflater.inflate(R.layout.fragment_game,null);
        activity.addTracker("景品リスト");
        setLayout();
        setInit();
        if(needOnResume)onResumeFragment();

        // Kept so onDestroy can hand this fragment to the leak watcher.
        refWatcher = MyApplication.getRefWatcher(baseview.getContext());
        return baseview;
    }
    private void setLayout(){
        progress_layout = baseview.findViewById(R.id.progress_layout);
        viewCategoryTab = baseview.findViewById(R.id.view_category_tab);
        viewCategoryTab.setOnTabSelectedListener(createTabSelectedListener());
        fragmentPager = baseview.findViewById(R.id.fragment_pager);
        fragmentPager.addOnPageChangeListener(createOnPageChangeListener(viewCategoryTab));
        // ViewPager raises limits below 1 to 1, so the neighbours of the current page are still
        // created.
        fragmentPager.setOffscreenPageLimit(0);
        btBackMatome = baseview.findViewById(R.id.bt_back_matome);
    }
    /**
     * Adds the tabs before any adapter exists. If a list survived from an earlier view, pages are
     * rebuilt at once; otherwise the load started in onResume builds them.
     */
    private void setInit(){
        prizedOutHelper = new PrizedOutHelper(activity);
        // Drops any timeout message left from an earlier view.
        handler.removeCallbacksAndMessages(null);
        for (String tabName : createTabNameList()) {
            viewCategoryTab.addTab(viewCategoryTab.newTab().setText(tabName));
        }
        fragmentPager.setSwipeHold(false);
        if(responsePrizeList != null && viewCategoryTab != null){
            initTabLayout(viewCategoryTab, responsePrizeList);
        }

        btBackMatome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same back handling as the system key; the result is ignored.
                onBackPressed();
            }
        });
    }
    /**
     * Relabels the existing tabs in place after a language change; tab i takes tabNames[i].
     */
    private void updateCategory(){
        if(viewCategoryTab == null) return;
        String[] tabNames = createTabNameList();
        for(int i = 0; i < viewCategoryTab.getTabCount(); i++){
            viewCategoryTab.getTabAt(i).setText(tabNames[i]);
        }
    }
    /**
     * Pending handler messages and the polling timer are removed so nothing runs against the
     * destroyed fragment; the leak watcher then checks that it is collected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        stopPolling();

        if(refWatcher != null) refWatcher.watch(this);
        refWatcher = null;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Polling stops while paused, and onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the list, and later resumes only poll. The 5 s throttle can drop
        // this poll, but the timer is armed again either way.
        if(responsePrizeList == null){
            getGameList(null);
        } else {
            pollingGameList(null);
        }
    }

    /**
     * Takes one of three paths. With no list or a pending reload, it starts a full load and arms
     * the timer. Within 5000 ms of the last poll, it only re-arms for the remaining time.
     * Otherwise it records the start, arms the timer for 10 s and, unless a full load is running,
     * requests play status.
     */
    public void pollingGameList(final SwipeRefreshLayout refreshLayout) {
        if (responsePrizeList == null || needUpdateGameList) {
            getGameList(refreshLayout);
            pollingStartTime = SystemClock.elapsedRealtime();
            activity.viewProgressHandler.removeCallbacks(pollingRunnable);
            activity.viewProgressHandler.postDelayed(pollingRunnable, POLLING_INTERVAL_MS);
            return;
        }

        if(!isPollingOK()) {
            stopRefleshIndicator(refreshLayout);
            // The timer is armed again for the rest of the interval, as onPause removed it.
            activity.viewProgressHandler.removeCallbacks(pollingRunnable);
            // The delay is the rest of the interval: with the last poll at 100000 ms and now
            // 103000 ms, it is 100000 + 10000 - 103000 = 7000 ms.
            activity.viewProgressHandler.postDelayed(pollingRunnable, pollingStartTime + POLLING_INTERVAL_MS - SystemClock.elapsedRealtime());
            return;
        }

        // The timer is armed before the request, so a failed or slow reply does not end the loop.
        pollingStartTime = SystemClock.elapsedRealtime();
        activity.viewProgressHandler.removeCallbacks(pollingRunnable);
        activity.viewProgressHandler.postDelayed(pollingRunnable, POLLING_INTERVAL_MS);

        // A full load is already running, so the status request is skipped; the timer above still
        // fires.
        if(loadingServiceList) {
            stopRefleshIndicator(refreshLayout);
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("origin", "4");
        URLs urls = URLs.POLLING_GAME_LIST;
        UtilLog.info("URLs : " + urls.getValue() + ", params : "+ params);
        globals.connects.getDataBackground(activity, urls, params, false, false, false, new Connects.HttpCallback() {
            @Override
            public void onHttpFailed(URLs urls, String msg, String result, ResponseBase responseBase) {
                UtilLog.info("Failed");
                globals.makeToastUIThread(activity, msg);
                stopRefleshIndicator(refreshLayout);
                activity.dismissViewProgress();
            }

            @Override
            public void onHttpFinished(URLs urls, ResponseBase responseBase, final String result) {
                UtilLog.info("Result : " + responseBase.result);
                if (responsePrizeList == null) {
                    stopRefleshIndicator(refreshLayout);
                    return;
                }
                Gson gson;
                ResponsePollingPlayStatus res;
                gson = new Gson();

                // The whole body is parsed here, unlike getGameList, which reads the data field.
                res = gson.fromJson(result, ResponsePollingPlayStatus.class);
                if (res == null) {
                    stopRefleshIndicator(refreshLayout);
                    return;
                }

                // PlayStatus is updated first, so enterGame sees current values. The ids of groups
                // with playing machines go to GlobalData and the market status to Activity_Base.
                PlayStatus.getInstance().updatePollingData(res);
                Set<String> playingMatomeIds = responsePrizeList.createPlayingParentList(res);
                GlobalData.getInstance().playingMatomeId = playingMatomeIds;
                int marketStatus = res.getMarketStatus();
                Activity_Base.setMarketStatus(marketStatus);

                // A changed service list or a pending reload triggers a full load on the UI
                // thread; otherwise the existing pages take the new data in place.
                if (responsePrizeList == null || PlayStatus.getInstance().isUpdatedServiceList() || needUpdateGameList) {
                    activity.runOnUiThread(() -> getGameList(refreshLayout));
                } else {
                    stopRefleshIndicator(refreshLayout);
                    activity.runOnUiThread( () -> {
                        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter)fragmentPager.getAdapter();
                        if(adapter != null && viewCategoryTab != null && responsePrizeList != null) {
                            adapter.setData(viewCategoryTab, responsePrizeList);
                        }
                    });
                }
            }

            @Override
            public void onHttpTimeout(URLs urls, String msg) {
                UtilLog.info("Timeout");
                globals.makeToastUIThread(activity, msg);
                stopRefleshIndicator(refreshLayout);
                activity.dismissViewProgress();
            }
        });
    }

    private void stopPolling() {
        activity.viewProgressHandler.removeCallbacks(pollingRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Baseline for the language check in onResumeFragment.
        isCreatedView = true;
        prevLang = LangUtil.getUserSettingLang();
    }

    /**
     * After a language change, the tabs are relabelled now and the next load is a full one. After
     * a game, a campaign-point booth forces a full reload; otherwise a poll refreshes the status.
     */
    @Override
    public void onResumeFragment() {
        super.onResumeFragment();

        if (prevLang != LangUtil.getUserSettingLang()) {
            prevLang = LangUtil.getUserSettingLang();
            needUpdateGameList = true;
            updateCategory();
        }

        if(is_game){
            is_game = false;
            if (GlobalData.getInstance().getIsCampaingBoothWithPoint()){
                GlobalData.getInstance().setIsCampaingBoothWithPoint(false);
                needUpdateGameList = true;
                getGameList(null);
            } else {
                pollingGameList(null);
            }
        }
    }
    private void showProgress(){
        activity.showViewProgress();
    }
    /**
     * Timers and lifecycle calls pass null, which is ignored.
     */
    private void stopRefleshIndicator(final SwipeRefreshLayout refreshLayout){
        if(refreshLayout == null) return;
        refreshLayout.setRefreshing(false);
    }
    public void setCoolTime(boolean cool){
        coolTimeNextClick = cool;
    }

    /**
     * Leaving the screen clears the entry cool time, so clicks work again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        setCoolTime(false);
    }

    private PrizedOutHelper prizedOutHelper;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled: request 2 clears the cool time, and REQUEST_GAME shows the
        // prized-out alert from the returned intent.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            coolTimeNextClick = false;
        }
        if (requestCode == REQUEST_GAME) {
            prizedOutHelper.alertPrizedOut(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * elapsedRealtime of the last poll start; 0 until the first poll, which lets that poll
     * through.
     */
    long pollingStartTime = 0;
    /**
     * Rejects polls for 5000 ms or less after the last start. Example: a start at 50000 and now
     * 55000 gives diff 5000, still false; 55001 passes. elapsedRealtime ignores wall-clock changes
     * and keeps counting during sleep.
     */
    private boolean isPollingOK() {
        if(pollingStartTime == 0) {
            return true;
        }
        long nowMilis = SystemClock.elapsedRealtime();
        long diff = nowMilis - pollingStartTime;
        if(diff <= 5000) {
            return false;
        }
        return true;
    }

    /**
     * Moves the tab indicator and the pager to index, then refreshes the back button for that
     * page.
     */
    public void selectPage(int index){
        viewCategoryTab.setScrollPosition(index, 9, true);
        fragmentPager.setCurrentItem(index);
        showButtonBackMatome();
    }

    /**
     * The button shows only when the selected page exists and is not at its group top; with no
     * adapter or no page created yet, it is hidden.
     */
    public void showButtonBackMatome() {
        int selected = viewCategoryTab.getSelectedTabPosition();
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter)fragmentPager.getAdapter();
        Fragment_Game_CategoryList selectedPage = adapter == null ? null : adapter.mMapFragment.get(selected);
        if(selectedPage == null) {
            btBackMatome.setVisibility(View.GONE);
        } else {
            int visible = selectedPage.isMatomeTop() ? View.GONE : View.VISIBLE;
            btBackMatome.setVisibility(visible);
        }
    }

    /**
     * Out-of-range numbers fall back to page 0: with 8 pages, showPage(8) and showPage(-1) both
     * show page 0. With no adapter, a positive number is passed through unchanged.
     */
    public void showPage(int page) {
        if(fragmentPager == null) return;

        if(page > 0){
            int pageNumber = page;
            CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter)fragmentPager.getAdapter();
            if(adapter != null) {
                int length = adapter.getCount();
                pageNumber = page;
                if(page >= length) {
                    pageNumber = 0;
                }
            }
            fragmentPager.setCurrentItem(pageNumber);
        }else{
            fragmentPager.setCurrentItem(0);
        }
    }

    public boolean wakeup(Uri uri){
        if(fragmentPager == null) return false;
        if(responsePrizeList == null) return false;
        String original = getString(R.string.host_push);
        String host = uri.getHost();
        String path = uri.getPath();
        if(TextUtils.isEmpty(original) || TextUtils.isEmpty(host))return true;
        if(!(original.equals(host)) && (uri.getScheme().contains("http")))return true;
        if(uri.getScheme().contains(Constants.SCHEME)) {
            path = "/" + uri.getHost();
        }
        if(TextUtils.isEmpty(path)) return true;
        if(path.equals("/prizes")){
            startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_PRIZE_LIST));
            showPage(TabIndex.ALL.value);
            String matome_id = uri.getQueryParameter("group");
            if(TextUtils.isEmpty(matome_id))return true;
            if(!responsePrizeList.exsistId(matome_id)) return true;
            CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter)fragmentPager.getAdapter();
            Fragment_Game_CategoryList allPage = adapter.mMapFragment.get(TabIndex.ALL.value);
            // A page not created yet reads the group when it is created.
            if(allPage != null) allPage.changeMatomeParent(matome_id);
            else GlobalData.getInstance().setCurrentParentId(TabIndex.ALL, matome_id);
        }else if (path.equals("play")) {
        }
        return true;
    }


    /**
     * Creates each category page on first request and keeps it in mMapFragment by position, so
     * later calls return the same instance. mFragmentList holds one data struct per tab, and each
     * is passed to its page through setBundleData.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment_Game_CategoryList.GameCategoryDataStruct> mFragmentList = null;
        public HashMap<Integer, Fragment_Game_CategoryList> mMapFragment = null;
        private boolean isDeleteMode = false;

        private Fragment_Game_CategoryList lastSelectFragment;

        public CustomFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment_Game_CategoryList.GameCategoryDataStruct> fragmentList) {
            super(fm);
            mFragmentList = fragmentList;
            mMapFragment = new HashMap<>();
        }
        /**
         * count is the tab count, so with 8 tabs data structs 0 to 7 are refreshed here. Only the
         * currently selected fragment is told to reload its bundle.
         */
        private void setData(TabLayout viewCategoryTab, ResponsePrizeList responsePrizeList){
            int count = viewCategoryTab.getTabCount();
            int currentTab = viewCategoryTab.getSelectedTabPosition();
            for (int i = 0; i < count; i++) {
                mFragmentList.get(i).updateData(responsePrizeList.machine_info_list, getServiceList(i, responsePrizeList));
            }
            if (mMapFragment != null && mMapFragment.get(currentTab) != null)
                mMapFragment.get(currentTab).updateBundleData();

        }

        /**
         * Every struct takes the new query text first; then only pages already created refilter,
         * and the others read the struct when they are created.
         */
        private void notifyChangeSearchQuery(TabLayout viewCategoryTab){
            int count = viewCategoryTab.getTabCount();
            int currentTab = viewCategoryTab.getSelectedTabPosition();
            for (int i = 0; i < count; i++) {
                mFragmentList.get(i).changeQueryText();
            }
            for (int i = 0; i < count; i++) {
                if(!mMapFragment.containsKey(i) )
                    continue;
                mMapFragment.get(i).updateFillterdCondtionData();
            }
        }

        @Override
        public Fragment_Game_CategoryList getItem(int position) {
            // A page is built from its struct and wired to this fragment's handler and to this
            // fragment before it is cached.
            if(!mMapFragment.containsKey(position)){
                lastSelectFragment = Fragment_Game_CategoryList.newInstance(mFragmentList.get(position));
                lastSelectFragment.setBundleData(handler, mFragmentList.get(position), Fragment_Game.this);
                mMapFragment.put(position, lastSelectFragment);
            }
            lastSelectFragment = mMapFragment.get(position);
            return lastSelectFragment;
        }

        /**
         * The count is the number of structs, one per tab when the adapter was built.
         */
        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "tab " + (position + 1);
        }

        /**
         * Pages normally keep their positions. Right after a configuration change only the first
         * call returns POSITION_NONE, because it clears the flag.
         */
        @Override
        public int getItemPosition(Object object) {
            if (isChangedConfiguration) {
                isChangedConfiguration = false;
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        /**
         * Unless isDeleteMode is set, the base class is not called, so the page fragment stays
         * attached and cached in mMapFragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(! isDeleteMode) {
                return;
            }
            super.destroyItem(container, position, object);
            if (position <= getCount()) {
                FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
                trans.remove((Fragment_Game_CategoryList) object);
                trans.commit();
            }
            mFragmentList.remove(position);
        }

    }
}
