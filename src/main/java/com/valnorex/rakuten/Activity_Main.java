/*
 * Runs the main screen: a five-page pager with a footer menu, a search toolbar, a Braze
 * content-card panel, a campaign overlay and chained login-bonus and news popups. The pages are
 * four Fragment_WebView pages built from the news, charge, delivery and my-page bundles, and a
 * Fragment_Game at position 2. The static intent factories set extras that setShowCategory reads
 * after onCreate and again in onNewIntent. setShowCategory picks a page through MovePage, which
 * keeps the footer images, the toolbar, the static curPos and the pages' pause, resume and
 * PageChangedInterface callbacks in step. onResume runs the popup chain, hands pending wake-up
 * URIs and reservations to the game page and closes any open game socket. The MQTT and socket
 * callback factories turn success codes into a move to Activity_Game and turn errors into socket
 * shutdown and a toast.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braze.Braze;
import com.braze.ui.contentcards.ContentCardsFragment;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.OAuth.BNIDLogin;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.ReserveStatus;
import com.valnorex.rakuten.customview.CustomViewPager;
import com.valnorex.rakuten.fragment.Fragment_Base;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.fragment.Fragment_WebView;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.utils.LangUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Main extends Activity_Base {
    /**
     * Intent extra keys read by setShowCategory. KEY_SHOW_FIRST_PAGE holds a pager position, and
     * the other keys change how that page is opened.
     */
    private static final String KEY_SHOW_CATEGORY_LIST = "show_category_list";
    private static final String KEY_SHOW_FIRST_PAGE = "show_first_page";
    private static final String KEY_SHOW_PAGE_PARAM = "show_page_param";
    private static final String KEY_SHOW_DEEP_LINK = "show_deep_link";
    private static final String KEY_SHOW_URL_SCHEME = "show_url_scheme";
    private static final String KEY_PURCHASE_ITEM_ID = "purchase_item_id";

    /**
     * Negative markers for the KEY_SHOW_CATEGORY_LIST extra. DEFALT (-1) means no category was
     * asked for, so the first-page extras decide. RELOAD (-2) marks the game list for refresh and
     * opens the game page.
     */
    public static final int SHOW_CATEGORY_DEFALT = -1;
    public static final int SHOW_CATEGORY_RELOAD = -2;

    /**
     * Pager positions, in the order Adapter_Pager adds its pages, with the game list at
     * SHOW_PRIZE_LIST (2). Footer menu 4 maps to SHOW_MY_PAGE and menu 5 to SHOW_DELIVERY, so the
     * footer order and the pager order differ for the last two.
     */
    public static final int SHOW_SUPPORT = 0;
    public static final int SHOW_PURCHASE = 1;
    public static final int SHOW_PRIZE_LIST = 2;
    public static final int SHOW_DELIVERY = 3;
    public static final int SHOW_MY_PAGE = 4;

    /**
     * Static, so it outlives this activity. It turns false once the login-bonus list has been
     * drained and then stays false for the rest of the process, so later onResume calls skip the
     * bonus chain.
     */
    private static boolean loginBonus = true;

    private CustomViewPager main_pager;

    private SearchView searchView;
    private View toolbar;

    private LinearLayout footer;
    private View footer_circle;
    private RelativeLayout main_menu1;
    private ImageView main_menu1_img;
    private RelativeLayout main_menu2;
    private ImageView main_menu2_img;
    private RelativeLayout main_menu3;
    private ImageView main_menu3_img;
    private RelativeLayout main_menu4;
    private ImageView main_menu4_img;
    private RelativeLayout main_menu5;
    private ImageView main_menu5_img;
    /**
     * Static pager position of the last page chosen through MovePage. It starts at the game page
     * and keeps its value when the activity is rebuilt, which the restart path in onCreate depends
     * on.
     */
    private static int curPos = 2;
    private RelativeLayout sub_top_layout;

    /**
     * Timer that the socket callbacks cancel once a connection answers or fails. The back-press
     * reset uses its own Timer instead.
     */
    private Timer timer;
    /**
     * Set by a first back press and cleared 1.8 s later by startTimer. A second press while it is
     * true closes the screen.
     */
    private boolean isReadyForFinish = false;
    /**
     * While true, the next getItemPosition call returns POSITION_NONE and clears it.
     */
    private boolean isChangedConfiguration = false;

    private Adapter_Pager adapter;
    /**
     * Info URL stored by OpenCampaingAlertDialog. The info button opens it in a popup only when it
     * is non-empty.
     */
    private String campaingBoothInfoUrl;
    public static final String TNK_DEBUG_TAG = "socket received";

    /**
     * Content-card button. It may be missing from the layout, so every use in this class checks it
     * for null.
     */
    private View bt_message;

    /**
     * Each factory targets this screen with CLEAR_TOP, which removes activities stacked above an
     * existing instance, and setShowCategory reads the extras. This one sets only the page to
     * open.
     */
    public static Intent createIntentShowFooter(Activity activity, int page) {
        Intent intent = new Intent(activity, Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.putExtra(KEY_SHOW_FIRST_PAGE, page);
        return intent;
    }

    /**
     * Adds the deep-link flag and a page parameter. For any page other than the game list,
     * setShowCategory stores the parameter as the web view URL before moving there.
     */
    public static Intent createIntentShowFooterDeepLink(Activity activity, int page, String param) {
        Intent intent = new Intent(activity, Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.putExtra(KEY_SHOW_FIRST_PAGE, page);
        intent.putExtra(KEY_SHOW_DEEP_LINK, true);
        intent.putExtra(KEY_SHOW_PAGE_PARAM, param);
        return intent;
    }

    /**
     * The price argument is stored as the purchase item id. With page SHOW_PURCHASE and a
     * non-empty value, setShowCategory starts the purchase screen instead of switching pages.
     */
    public static Intent createIntentShowFooterDeepLinkPurchaseItem(Activity activity, int page, String price) {
        Intent intent = new Intent(activity, Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.putExtra(KEY_SHOW_FIRST_PAGE, page);
        intent.putExtra(KEY_SHOW_DEEP_LINK, true);
        intent.putExtra(KEY_PURCHASE_ITEM_ID, price);
        return intent;
    }

    /**
     * The URL-scheme flag makes setShowCategory clear the stored web view URL even when the
     * requested page is already current.
     */
    public static Intent createIntentShowFooterURLScheme(Activity activity, int page) {
        Intent intent = new Intent(activity, Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.putExtra(KEY_SHOW_FIRST_PAGE, page);
        intent.putExtra(KEY_SHOW_URL_SCHEME, true);
        return intent;
    }

    /**
     * A category id other than -1 or -2 makes setShowCategory open the game page and ask it to
     * show that category.
     */
    public static Intent createIntentShowGameList(Activity activity, int category_id) {
        Intent intent = new Intent(activity, Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.putExtra(KEY_SHOW_CATEGORY_LIST, category_id);
        return intent;
    }

    /**
     * Carries the RELOAD marker, which makes setShowCategory mark the game list for refresh and
     * then open the game page.
     */
    public static Intent createIntentReloadPrizeList(Activity activity, int position) {
        Intent intent = new Intent(activity, Activity_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.putExtra(KEY_SHOW_CATEGORY_LIST, SHOW_CATEGORY_RELOAD);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the fragment manager already holds fragments, the activity is being rebuilt from
        // saved state. In that case it finishes without building the layout and starts a fresh
        // instance on the page held in curPos. Example: curPos 4 starts the new instance with
        // SHOW_MY_PAGE.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            finish();
            int pageId = SHOW_SUPPORT;
            // curPos is static, so it still holds the page of the previous instance. Pager
            // positions are the page codes; keep this switch in step with Adapter_Pager.
            switch (curPos) {
                case 0:
                    pageId = SHOW_SUPPORT;
                    break;
                case 1:
                    pageId = SHOW_PURCHASE;
                    break;
                case 2:
                    pageId = SHOW_PRIZE_LIST;
                    break;
                case 3:
                    pageId = SHOW_DELIVERY;
                    break;
                case 4:
                    pageId = SHOW_MY_PAGE;
                    break;
            }
            startActivity(createIntentShowFooter(this, pageId));
            return;
        }

        // The order matters: setLayout finds the views, including the pager, and setInit then
        // gives the pager its adapter.
        setContentLayout(R.layout.activity_main);
        setLayout();
        setInit();
        if (Constants.USE_MULTILANG) {
            requestApiTicker(this, globals);
        }

        // The hide control closes the card panel. The button refresh is posted so it runs after
        // this click, because showBrazeContentsCardFragment has just made the button invisible.
        View brazeHideProdcast = findViewById(R.id.plz_braze_hide_prodcast);
        if (brazeHideProdcast != null) {
            brazeHideProdcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrazeContentsCardFragment(false);

                    Handler handler = new Handler();
                    handler.post(() -> showButtonBrazeContentsCard());
                }
            });
        }
        bt_message = findViewById(R.id.bt_message);
        if (bt_message != null) {
            bt_message.setOnClickListener(v -> {
                showBrazeContentsCardFragment(true);
            });
        }
        // Sets the button for the current card count, then adds the card fragment to its
        // container.
        showButtonBrazeContentsCard();
        initBrazeContentsCardFragment();

        // Refreshes the user's points. The callback is empty, so nothing else happens when the
        // reply arrives.
        ApiRequester.requestAPIUserPoint(globals, this, new ApiRequester.moveActivityCallback() {
            @Override
            public void moveActivity() {
            }
        });
        // Gives the MQTT service the callbacks that turn an auth reply into a move to the game
        // screen.
        startMQTTService(createMQTTMainInterfase());
    }

    /**
     * Sizes the card panel through its guideline: 800 px from the end on tablets, or starting at 0
     * on phones. It then adds a new ContentCardsFragment to the panel's container. onCreate calls
     * it once for each fresh instance.
     */
    public void initBrazeContentsCardFragment() {
        Guideline guideline = findViewById(R.id.guideline);
        if (globals.methods.isTablet(this)) {
            guideline.setGuidelineEnd(800);
        } else {
            guideline.setGuidelineBegin(0);
        }
        FragmentManager mgr = getSupportFragmentManager();

        ContentCardsFragment contentCardsFragment = new ContentCardsFragment();
        mgr.beginTransaction()
                .add(R.id.flt_braze_contents_card, contentCardsFragment)
                .commit();
    }

    /**
     * Hides the message button, then shows it and starts its frame animation only when Braze
     * reports at least one content card. The view is cast to ImageView and its drawable to
     * AnimationDrawable, so the layout must supply both.
     */
    public void showButtonBrazeContentsCard() {
        if (bt_message == null) {
            return;
        }
        bt_message.setVisibility(View.INVISIBLE);

        int count = countBrazeContentCards();
        if (count > 0) {
            bt_message.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) bt_message).getDrawable();

            animationDrawable.start();
        }
    }

    /**
     * Shows or hides the card panel, and either way makes the message button invisible. Callers
     * that close the panel call showButtonBrazeContentsCard afterwards, as MovePage and the hide
     * control do.
     */
    public void showBrazeContentsCardFragment(boolean isShow) {
        View flt_braze_contents_card = findViewById(R.id.flt_braze_contents_card);
        flt_braze_contents_card.setVisibility(View.GONE);

        if (isShow) {
            flt_braze_contents_card.setVisibility(View.VISIBLE);
        }

        if (bt_message != null) {
            bt_message.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns 0 when no Braze instance is available, and otherwise the count Braze reports.
     */
    public int countBrazeContentCards() {
        Braze braze = Braze.getInstance(this);
        if (braze == null) return 0;

        return braze.getContentCardCount();
    }

    /**
     * A new intent that reaches the running instance is handled at once, unlike the launch intent,
     * which setInit defers.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setShowCategory(intent);
    }

    private void setInit() {
        // With five pages, a limit of 4 keeps every page alive from any position, so fragments
        // keep their state while the user switches pages.
        main_pager.setOffscreenPageLimit(4);
        main_pager.setPageMargin(0);

        // Adapter_Pager builds all five pages in its constructor, so adapter.getItem returns the
        // same instances everywhere in this class.
        adapter = new Adapter_Pager(getSupportFragmentManager());
        main_pager.setAdapter(adapter);
        // Posted so the launch intent is handled after onCreate returns, not while the pager is
        // still being set up.
        this.viewProgressHandler.post(() -> setShowCategory(getIntent()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A launch whose URI scheme is "ccmypage" selects pager position 3 with smooth scrolling.
        // This goes through setActivePage, not MovePage, so curPos and the page callbacks are left
        // unchanged.
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equals("ccmypage")) {
            setActivePage(3, true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so in-app messages attach only while this
        // screen is in front.
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this);

        // Copies the WebView cookies for the web host into preferences so that they outlive the
        // web view.
        String webviewCookies = CookieManager.getInstance().getCookie(Constants.WEBVIEW_HOST);
        globals.prefs.addCookies(Constants.WEBVIEW_HOST, webviewCookies);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Takes the page at curPos. Request 7000 casts it to Fragment_WebView, so that reply is
        // expected while a web page is current.
        Fragment_Base webview = adapter.getItem(curPos);

        switch (requestCode) {
            // Request 7000 returns a login code in the "code" extra. A missing extra returns from
            // the method here, which skips the points refresh and progress handling below. An
            // empty code only skips the login.
            case 7000:
                if (returnIntent == null || !returnIntent.hasExtra("code")) return;

                String code = returnIntent.getStringExtra("code");
                if (!TextUtils.isEmpty(code)) {
                    Activity_Web.RequestCallback requestCallback = ((Fragment_WebView) webview).webHelper.createJoinRequestCallback(globals, this);
                    BNIDLogin.login(this, globals, code, requestCallback);
                }
                break;
        }

        // Every other result, and any 7000 reply that carries a code, refreshes the points. The
        // progress view is dismissed only for results other than RESULT_OK.
        ApiRequester.requestAPIUserPoint(globals, this, new ApiRequester.moveActivityCallback() {
            @Override
            public void moveActivity() {
            }
        });

        if (resultCode != RESULT_OK) {
            dismissViewProgress();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registers the reservation callback again on each resume, so "move" taps reach this
        // instance.
        ReserveStatus.getInstance().setCallback(createReserveStatusCallback());

        // Only the page on screen is told to resume. A game page gets onResumeFragment, and a web
        // page reloads after any external app it started.
        Fragment_Base fragment = adapter.getItem(main_pager.getCurrentItem());

        if (fragment != null && fragment instanceof Fragment_Game) {
            fragment.onResumeFragment();
        }

        if (fragment != null && fragment instanceof Fragment_WebView) {
            ((Fragment_WebView) fragment).reLoadFromStartedExternalApp();
        }

        // The login-bonus chain runs on each resume until the bonus list has been drained; see
        // showLoginBonusDialogProc.
        if (loginBonus)
            showLoginBonusDialogProc();

        // Any game socket still open when this screen resumes is closed.
        SocketNetworkService instance = SocketNetworkService.instance;
        if (instance != null && instance.getSocketHelper() != null
                && !instance.getSocketHelper().isSocketClosed()) {
            instance.getSocketHelper().closeSocket();
        }

        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this);

        // A pending wake-up URI goes to the game page and is cleared only if that page accepts it.
        // A refused URI is offered again on the next resume.
        Uri uri = GlobalData.getInstance().getWakeupUli();
        if (uri != null) {
            Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
            Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
            if (game.wakeup(uri)) {
                GlobalData.getInstance().setWakeupUli(null);
            }
        }

        // A reservation marked as moving is entered here on resume, as well as through the
        // reservation callback.
        if (ReserveStatus.getInstance().isMoving()) {
            enterGame();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The current page gets the back press first, and a true result means it handled the
        // press.
        Fragment_Base frag = adapter.getItem(curPos);
        if (frag.onBackPressed())
            return;
        // Press twice to exit. The first press shows a toast and sets the flag, and a second press
        // within 1.8 s leaves the screen.
        if (!isReadyForFinish) {
            isReadyForFinish = true;
            globals.makeToast(MLString.localized("#main_finish"));
            startTimer();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The reset runs on a timer of its own, so the socket callbacks that cancel the timer field
     * do not drop it.
     */
    private void startTimer() {
        // Example: a press at 0 ms sets the flag. A press at 1500 ms then finishes the screen, but
        // one at 2000 ms only shows the toast again.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                isReadyForFinish = false;
            }
        }, 1800);
    }

    public void onMenuClick(View view) {
        int pos = -1;
        // Clears any stored web view URL before a footer tap, so the target page opens without a
        // deep-link URL.
        globals.prefs.setWebViewUrl("");
        if (main_pager == null) {
            return;
        }
        // Footer menus 4 and 5 map to pager positions 4 and 3. An id not listed leaves pos at -1,
        // which MovePage treats as a panel refresh only.
        switch (view.getId()) {
            case R.id.main_menu1:
                pos = SHOW_SUPPORT;
                break;
            case R.id.main_menu2:
                pos = SHOW_PURCHASE;
                break;
            case R.id.main_menu3:
                pos = SHOW_PRIZE_LIST;
                break;
            case R.id.main_menu4:
                pos = SHOW_MY_PAGE;
                break;
            case R.id.main_menu5:
                pos = SHOW_DELIVERY;
                break;
        }
        MovePage(pos);
    }

    /**
     * Only a web page on screen reloads; the game page is left alone.
     */
    public void reloadWebview() {
        Fragment_Base fragment = adapter.getItem(main_pager.getCurrentItem());

        if (fragment instanceof Fragment_WebView) {
            ((Fragment_WebView) fragment).reloadTopPage();
        }
    }

    /**
     * A category change checks again for an unfinished purchase to retry.
     */
    public void onChangeCategory(int position) {
        checkIncompletePurcheseAndRetryPurchese();
    }

    /**
     * Holds the five page fragments, created once in the constructor. getItem returns the list
     * entry, so the same instance serves every request for a position. The order is news web page,
     * charge web page, game page, delivery web page and my-page web page, matching the SHOW_*
     * constants.
     */
    public class Adapter_Pager extends FragmentPagerAdapter {
        private ArrayList<Fragment_Base> pgArr = null;

        public Adapter_Pager(FragmentManager fm) {
            super(fm);
            pgArr = new ArrayList<Fragment_Base>();
            Fragment newsPage = new Fragment_WebView();
            Bundle bundle = Fragment_WebView.createNewsBundle(Activity_Main.this);
            newsPage.setArguments(bundle);
            pgArr.add((Fragment_Base) newsPage);

            Fragment chargePage = new Fragment_WebView();
            bundle = Fragment_WebView.createChargeBundle(Activity_Main.this);
            chargePage.setArguments(bundle);
            pgArr.add((Fragment_Base) chargePage);

            pgArr.add((Fragment_Base) new Fragment_Game());

            Fragment deliveryPage = new Fragment_WebView();
            bundle = Fragment_WebView.createDeliveryBundle(Activity_Main.this);
            deliveryPage.setArguments(bundle);
            pgArr.add((Fragment_Base) deliveryPage);

            Fragment myPage = new Fragment_WebView();
            bundle = Fragment_WebView.createMyPageBundle(Activity_Main.this);
            myPage.setArguments(bundle);
            pgArr.add((Fragment_Base) myPage);
        }

        /**
         * Walks the positions from last to first, instantiating each page in the pager and then
         * destroying it. An exception on one page is caught and ignored, so the remaining pages
         * are still handled.
         */
        public void destroyAllItem(ViewPager pager) {
            int itemCount = 0;

            itemCount = getCount() - 1;
            for (int i = itemCount; i >= 0; i--) {
                try {
                    Object fragment = null;
                    fragment = this.instantiateItem(pager, i);
                    if (fragment != null) {
                        this.destroyItem(pager, i, fragment);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Besides the pager's own detach, removes the fragment through its fragment manager in a
         * separate transaction.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (position <= getCount()) {
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

        @Override
        public Fragment_Base getItem(int position) {
            return pgArr.get(position);
        }

        @Override
        public int getCount() {
            return this.pgArr.size();
        }

        /**
         * POSITION_NONE makes the pager recreate that item on the next data-set change. The flag
         * is cleared on the first call, so only that call returns POSITION_NONE and later items
         * get POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            if (isChangedConfiguration) {
                isChangedConfiguration = false;
                return POSITION_NONE;
            }else{
                return POSITION_UNCHANGED;
            }
        }
    }

    /**
     * Finds the pager, footer and toolbar views and wires up the search view and the campaign
     * dialog. setInit relies on main_pager being set here.
     */
    private void setLayout() {
        main_pager = findViewById(R.id.main_pager);
        main_menu1 = findViewById(R.id.main_menu1);
        main_menu1_img = findViewById(R.id.main_menu1_img);
        main_menu2 = findViewById(R.id.main_menu2);
        main_menu2_img = findViewById(R.id.main_menu2_img);
        main_menu3 = findViewById(R.id.main_menu3);
        main_menu3_img = findViewById(R.id.main_menu3_img);
        main_menu4 = findViewById(R.id.main_menu4);
        main_menu4_img = findViewById(R.id.main_menu4_img);
        main_menu5 = findViewById(R.id.main_menu5);
        main_menu5_img = findViewById(R.id.main_menu5_img);
        footer_circle = getViewById(R.id.footer_circle);
        footer = getViewById(R.id.footer);

        sub_top_layout = getViewById(R.id.sub_top_layout);

        toolbar = getViewById(R.id.toolbar);
        // The toolbar holding the search view starts hidden, and setActivePage shows it only on
        // the game page.
        toolbar.setVisibility(View.GONE);
        searchView = getViewById(R.id.search_view);
        // Closing the search sets an empty query and notifies the game page.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                updateItemList("");
                return false;
            }
        });
        // Submitting removes focus from the search field and applies the query. Returning false
        // lets SearchView run its default submit handling, and typing alone does not filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                updateItemList(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        final View campaingDialog = findViewById(R.id.campaing_dialog);
        // The dialog consumes every touch, so taps cannot reach the views beneath it while it is
        // shown.
        campaingDialog.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        campaingDialog.setVisibility(View.GONE);
        final Activity_Main activityMain = this;
        final Button popupBtn = findViewById(R.id.bt_info);
        // The info button hides the dialog and opens the campaign URL in a popup. When the popup
        // is dismissed it calls onResume directly, which reruns the whole resume sequence.
        popupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                campaingDialog.setVisibility(View.GONE);

                DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onResume();
                    }
                };
                if (!TextUtils.isEmpty(campaingBoothInfoUrl)) {
                    Activity_Base.popupDialog = ShowPopup(activityMain, Activity_Web.createWebViewURL(activityMain, campaingBoothInfoUrl), onDismissListener);
                }

            }
        });

        final ImageButton dialogCloseBtn = findViewById(R.id.btn_close);

        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                campaingDialog.setVisibility(View.GONE);
            }
        });

    }

    public void setMenuText() {
    }

    /**
     * Decides what to show from an intent, in this order: the RELOAD marker, then a real category
     * id, then the first-page extras, which default to the game page.
     */
    private void setShowCategory(Intent intent) {
        int categoryId = intent.getIntExtra(KEY_SHOW_CATEGORY_LIST, SHOW_CATEGORY_DEFALT);
        // RELOAD marks the game list as stale and moves to it through MovePage, so curPos and the
        // page callbacks are updated.
        if (categoryId == SHOW_CATEGORY_RELOAD) {
            Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
            Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
            if (game != null) game.setNeedUpdateGameList();
            MovePage(SHOW_PRIZE_LIST);
            return;
        }
        // A real category id selects the game page directly through setActivePage, so curPos and
        // the page callbacks are not updated. It then asks the game page to show that category.
        if (categoryId != SHOW_CATEGORY_DEFALT) {
            setActivePage(SHOW_PRIZE_LIST);
            Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
            Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
            game.showPage(categoryId);
        } else {
            int firstPage = intent.getIntExtra(KEY_SHOW_FIRST_PAGE, SHOW_PRIZE_LIST);
            boolean isUrlScheme = intent.getBooleanExtra(KEY_SHOW_URL_SCHEME, false);
            boolean isDeepLink = intent.getBooleanExtra(KEY_SHOW_DEEP_LINK, false);
            // The stored web view URL is cleared when changing page or for a URL-scheme launch.
            // For pages other than the game list it is then refilled from the page parameter.
            // Example: curPos 2, firstPage 0, param P: the URL is cleared, set to P, and still
            // holds P while MovePage resumes page 0, then MovePage clears it.
            if (curPos != firstPage || isUrlScheme) {
                globals.prefs.setWebViewUrl("");
            }
            if (firstPage != SHOW_PRIZE_LIST) {
                String param = intent.getStringExtra(KEY_SHOW_PAGE_PARAM);
                if (!TextUtils.isEmpty(param))
                    globals.prefs.setWebViewUrl(param);
            }
            // For the purchase page, a non-empty item id opens the purchase screen and returns,
            // leaving the current page as it is. Otherwise the page parameter is stored again as
            // for other pages.
            if (firstPage == SHOW_PURCHASE) {
                String item_id = intent.getStringExtra(KEY_PURCHASE_ITEM_ID);
                if (!TextUtils.isEmpty(item_id)) {
                    Activity_Purchase.startPurchaseActivity(this, item_id);
                    return;
                } else {
                    String param = intent.getStringExtra(KEY_SHOW_PAGE_PARAM);
                    if (!TextUtils.isEmpty(param))
                        globals.prefs.setWebViewUrl(param);
                }
            }
            MovePage(firstPage);
        }
    }

    /**
     * Opens the game screen and passes the server's status code as "g_status".
     */
    public void moveGame(int status) {
        Intent intent = new Intent(this, Activity_Game.class);
        intent.putExtra("g_status", status);
        startActivity(intent);
    }

    private void setActivePage(int pos) {
        setActivePage(pos, false);
    }

    /**
     * needUpdate is passed as the smooth-scroll flag. The footer images and the toolbar follow the
     * new position.
     */
    private void setActivePage(int pos, boolean needUpdate) {
        setMenuBtnImg(pos);
        main_pager.setCurrentItem(pos, needUpdate);
        toolbar.setVisibility(pos == SHOW_PRIZE_LIST ? View.VISIBLE : View.GONE);
    }

    /**
     * Central page switch. Every call, even one with a negative pos, closes the card panel,
     * refreshes its button and asks Braze for an in-app message.
     */
    private void MovePage(int pos) {
        showBrazeContentsCardFragment(false);
        showButtonBrazeContentsCard();
        BrazeInAppMessageManager.getInstance().requestDisplayInAppMessage();

        if (pos < 0)
            return;

        // Before the pager moves, the outgoing page gets onEndPage (if it implements
        // PageChangedInterface) and onPauseFragment. Afterwards the incoming page gets onStartPage
        // and onResumeFragment. Moving to the page already shown runs both pairs on the same
        // fragment.
        Fragment_Base current_frag = adapter.getItem(main_pager.getCurrentItem());
        if(current_frag instanceof PageChangedInterface){
            ((PageChangedInterface)current_frag).onEndPage();
        }
        if (current_frag != null) {
            current_frag.onPauseFragment();
        }
        setActivePage(pos, true);
        Fragment_Base next_frag = adapter.getItem(pos);
        if(next_frag instanceof PageChangedInterface){
            ((PageChangedInterface)next_frag).onStartPage();
        }
        if (next_frag != null) {
            next_frag.onResumeFragment();
        }

        // curPos is stored only after the callbacks run. The stored URL is cleared last, so it is
        // still set while the incoming page resumes.
        curPos = pos;
        globals.prefs.setWebViewUrl("");
    }

    /**
     * Sets all five footer images to their off state, then turns one on. Position 3 lights menu 5
     * and position 4 lights menu 4, matching the mapping in onMenuClick.
     */
    private void setMenuBtnImg(int index) {
        setMultiLangImage(main_menu1_img, "@footer_btn_off_news");
        setMultiLangImage(main_menu2_img, "@footer_btn_off_charge");
        setMultiLangImage(main_menu3_img, "@footer_btn_off_prizelist");

        setMultiLangImage(main_menu4_img, "@footer_btn_off_mypage");

        setMultiLangImage(main_menu5_img, "@footer_btn_off_delivery");
        setMenuText();

        switch (index) {
            case 0:
                setMultiLangImage(main_menu1_img, "@footer_btn_on_news");
                break;

            case 1:
                setMultiLangImage(main_menu2_img, "@footer_btn_on_charge");
                break;

            case 2:
                setMultiLangImage(main_menu3_img, "@footer_btn_on_prizelist");
                break;

            case 3:
                setMultiLangImage(main_menu5_img, "@footer_btn_on_delivery");
                break;

            case 4:
                setMultiLangImage(main_menu4_img, "@footer_btn_on_mypage");
                break;
        }
    }

    /**
     * Posted so the sizes are read after layout. The circle is a square one fifth of the pager
     * width, e.g. 216 px on a 1080 px pager. It is shifted down by the sub_top_layout height minus
     * the footer height minus 40 px, e.g. 1920 - 150 - 40 = 1730.
     */
    public void initFooterCircle() {
        sub_top_layout.post(() -> {
            int footer_circle_width = (main_pager.getWidth() / 5);
            footer_circle.getLayoutParams().width = footer_circle_width;
            footer_circle.getLayoutParams().height = footer_circle_width;
            footer_circle.setTranslationY(sub_top_layout.getHeight() - footer.getHeight() - 40);
            footer_circle.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Shows the news overlay only while globals.popup_news is set. The flag is cleared first, so
     * the dismissal, which calls showLoginBonusDialogProc again, does not show the overlay twice.
     * With the flag clear, it asks Braze for an in-app message instead. Returns the flag's value
     * on entry.
     */
    private boolean HasNewsOverlay() {
        boolean res = globals.popup_news;
        if (globals.popup_news) {
            globals.popup_news = false;
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    showLoginBonusDialogProc();
                }
            };
            Activity_Base.popupDialog = ShowPopup(this, Activity_Web.createWebViewURL(this, Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.OVERLAY_NEWS.getValue()), onDismissListener);

        } else {
            BrazeInAppMessageManager.getInstance().requestDisplayInAppMessage();
        }

        return res;
    }

    /**
     * A purchase is retried only when no login-bonus popups remain, no news overlay is due, and
     * preferences show a purchase in progress that is not pending. The empty first branch holds
     * the retry back while popups are due.
     */
    private void checkIncompletePurcheseAndRetryPurchese() {

        if (!globals.contents.bonusLoginTime.isEmpty() || globals.popup_news) {
        } else if (!globals.prefs.isPendingBiling() && globals.prefs.isBiling()) {
            Activity_Purchase.startPurchaseActivity(this, "");
        }
    }

    /**
     * Shows the first pending login-bonus popup, removes its id, and runs again when the popup is
     * dismissed. Example with ids A and B: A shows; on dismissal B shows and loginBonus turns
     * false; on dismissal HasNewsOverlay shows news if flagged, and dismissing that ends in a
     * Braze in-app request.
     */
    private void showLoginBonusDialogProc() {
        if (globals.contents.bonusLoginTime != null && globals.contents.bonusLoginTime.size() > 0) {
            dismissViewProgress();

            String timeid = globals.contents.bonusLoginTime.get(0);
            if (globals.contents.bonusLoginTime.size() > 0) {
                globals.contents.bonusLoginTime.remove(0);
            }
            if (globals.contents.bonusLoginTime.size() == 0)
                loginBonus = false;

            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    showLoginBonusDialogProc();
                }
            };
            // The popup URL is the web host, then the language path, the login-bonus path and the
            // id.
            Activity_Base.popupDialog = ShowPopupNoFrame(this, Activity_Web.createWebViewURL(this, Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_LOGIN_BONUS.getValue() + "/" + timeid), onDismissListener);
        } else {
            HasNewsOverlay();
        }
    }

    /**
     * Shows the campaign overlay with the given text and stores the URL for the info button, which
     * is hidden when the URL is empty.
     */
    public void OpenCampaingAlertDialog(String infoUrl, String text) {
        View campaingDialog = findViewById(R.id.campaing_dialog);
        campaingDialog.setVisibility(View.VISIBLE);

        TextView campaing_description = findViewById(R.id.campaing_description);
        campaing_description.setText(text);
        campaingBoothInfoUrl = infoUrl;
        Button infoButton = findViewById(R.id.bt_info);
        infoButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(infoUrl)) {
            infoButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Stores the query globally and clears the current parent id before notifying, so the game
     * pages read the new query with no parent selected.
     */
    private void updateItemList(String query) {
        GlobalData.getInstance().setQueryText(query);
        GlobalData.getInstance().clearCurrentParentId();
        for (Fragment_Base fragment : adapter.pgArr) {
            if (fragment != null) {
                if (fragment instanceof Fragment_Game) {
                    ((Fragment_Game) fragment).notifyChangeSearchQuery();
                }
            }
        }
    }

    /**
     * Lets a "move" tap in the reservation status call enterGame on this instance.
     */
    private ReserveStatus.ReserveStatusCallback createReserveStatusCallback() {
        return new ReserveStatus.ReserveStatusCallback() {
            @Override
            public void onClickMoveDai() {
                Activity_Main.this.enterGame();
            }
        };
    }

    /**
     * Clears the game page's cool time and enters the reserved game. The move is marked finished
     * whether or not the game page exists.
     */
    private void enterGame() {
        Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
        Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
        if (game != null) {
            game.setCoolTime(false);
            game.enterReservedGame();
        }
        ReserveStatus.getInstance().movingFinished();
    }

    /**
     * HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it explicitly.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * An auth reply below 200 opens the game screen with that status in play mode 10. Any other
     * value dismisses progress and shows the server message, turning literal backslash-n sequences
     * into line breaks, or a generic error when the message is empty.
     */
    public MQTTService.MQTTMainInterface createMQTTMainInterfase() {
        return new MQTTService.MQTTMainInterface() {

            @Override
            public void auth(final int value, final String message) {
                Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
                Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
                if (game != null) {
                    game.setCoolTime(false);
                }

                if (value < 200) {
                    Activity_Game.curPlayMode = 10;
                    game.setIsGame();
                    // Example: value 150 opens the game screen, while 200 shows the error message.
                    moveGame(value);
                } else {
                    dismissViewProgress();
                    if (message.length() > 0)
                        globals.makeToastUIThread(Activity_Main.this, message.replaceAll("\\\\n", "\n"));
                    else
                        globals.makeToastUIThread(Activity_Main.this, MLString.localized("#connect_error"));
                }
            }
        };
    }

    public SocketNetworkService.SocketConnectInterface createSocketConnectInterface() {
        return new SocketNetworkService.SocketConnectInterface() {

            // A connection only stops the timer; the game screen opens later from the auth reply.
            @Override
            public void onSocketConnectSuccess() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

            }

            // A lost connection dismisses progress, clears the game page's cool time, stops and
            // drops the timer, and closes the socket service.
            @Override
            public void onSocketCutConnect() {
                dismissViewProgress();

                Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
                Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
                game.setCoolTime(false);

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                closeSocketNetworkService();
            }

            // A failure to connect reuses the lost-connection cleanup and adds an error toast.
            @Override
            public void onSocketNoConnect() {
                onSocketCutConnect();

                Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
                Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
                game.setCoolTime(false);

                globals.makeToastUIThread(Activity_Main.this, MLString.localized("#connect_error"));
            }
        };
    }

    /**
     * Socket replies for this screen; only auth and processFail take any action here.
     */
    public SocketNetworkService.SocketReceiverInterface createSocketReceiverInterface() {
        return new SocketNetworkService.SocketReceiverInterface() {

            @Override
            public void auth(final int value, final String message) {
                // The timer is cancelled but the reference is kept. Calling cancel again later on
                // the same Timer has no effect.
                if (timer != null) {
                    timer.cancel();
                }

                Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
                Fragment_Game game = (Fragment_Game) pager.getItem(SHOW_PRIZE_LIST);
                if (game != null)
                    game.setCoolTime(false);

                // Status 1 or 2 opens the game screen. Status 7 closes the socket, opens the
                // maintenance page with the server message and finishes this screen. Any other
                // value closes the socket and shows the message, or a generic error if the message
                // is empty.
                switch (value) {
                    case 1:
                    case 2:
                        Activity_Game.curPlayMode = 10;
                        game.setIsGame();
                        moveGame(value);
                        break;
                    case 7:
                        closeSocketNetworkService();
                        startActivity(Activity_Web.createCallIntent(Activity_Main.this, message, MLString.localized("#game_status_maintenance"), MLString.localized("#game_status_maintenance")));
                        finish();
                        break;
                    default:
                        dismissViewProgress();
                        closeSocketNetworkService();
                        if (message.length() == 0)
                            globals.makeToastUIThread(Activity_Main.this, MLString.localized("#connect_error"));
                        else
                            globals.makeToastUIThread(Activity_Main.this, message);
                        break;
                }
            }

            // The remaining callbacks are empty on this screen.
            @Override
            public void update() {
            }

            @Override
            public void closeSocket(Bundle bundle) {
            }

            @Override
            public void initXWaiting(Bundle bundle) {

            }

            @Override
            public void procForXYWaiting(Bundle bundle) {

            }

            @Override
            public void procForZWaiting(Bundle bundle) {

            }

            @Override
            public void procForZMove(Bundle bundle) {

            }

            @Override
            public void procForMovingZ(Bundle bundle) {

            }

            @Override
            public void procSupportWaiting(Bundle bundle) {

            }

            @Override
            public void procSupportComplete(Bundle bundle) {

            }

            @Override
            public void processPrizeOut(Bundle bundle, Boolean isFreeExExist,
                                        Boolean isChangePrizeCaseExist) {

            }

            // A socket processing failure shows an error, dismisses progress, stops and drops the
            // timer, and closes the socket service.
            @Override
            public void processFail(Bundle bundle) {
                globals.makeToastUIThread(Activity_Main.this, MLString.localized("#game_socket_err"));
                dismissViewProgress();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                closeSocketNetworkService();
            }

            @Override
            public void processGameAvailable(Bundle bundle) {

            }

            @Override
            public void processTimeOut(Bundle bundle) {

            }

            @Override
            public void processCantPlayAnymore5S(Bundle bundle) {

            }

            @Override
            public void processPrizeoutUnlock(Bundle bundle) {

            }

            @Override
            public void processExitGame(Bundle bundle) {

            }

            @Override
            public void processGamerInUse(Bundle bundle) {

            }

            @Override
            public void paymentResponseNeedCP(Bundle bundle) {
            }

            @Override
            public void paymentResponseInUse(Bundle bundle) {
            }

            @Override
            public void paymentResponseLimitTotalPlay(Bundle bundle) {
            }

            @Override
            public void paymentResponseCPCharge(Bundle bundle) {
            }

            @Override
            public void paymentResponseOK(Bundle bundle) {
            }

            @Override
            public void machineStatusWaitingFront(Bundle bundle) {
            }

            @Override
            public void machineStatusError(Bundle bundle) {
            }

            @Override
            public void reservation(Bundle bundle) {
            }

            @Override
            public void sessionCameraChange(Bundle bundle) {
            }

            @Override
            public void sessionGamerInUse(Bundle bundle) {
            }

            @Override
            public void sessionRemainingTime(Bundle bundle) {
            }

            @Override
            public void sessionViewingPeople(Bundle bundle) {
            }

            @Override
            public void sessionPlayingRemainingTime(Bundle bundle) {
            }

            @Override
            public void stopCtrlZ(Bundle bundle) {
            }

            @Override
            public void processAbnormalEndLock(Bundle bundle) {
            }

            @Override
            public void processAbnormalEndUnLock(Bundle bundle) {
            }

            @Override
            public void processStaffCallLock(Bundle bundle) {
            }

            @Override
            public void processStaffCallUnLock(Bundle bundle) {
            }

            @Override
            public void processCPChargeLock(Bundle bundle) {
            }

            @Override
            public void processCPChargeUnlock(Bundle bundle) {
            }

            @Override
            public void processAdminMaintenanceLock(Bundle bundle) {
            }

            @Override
            public void processAdminMaintenanceUnlock(Bundle bundle) {
            }

            @Override
            public void machineStatusMovingArm(Bundle bundle) {
            }
        };
    }

    /**
     * Starts downloading each of the ten sound files named by the service entry, skipping names
     * that are null or empty, before starting the socket service.
     */
    public void startSocketNetworkService(ServiceList g_bundle, MachineInfo m_bundle) {
        if (g_bundle.getBGMPlay() != null && g_bundle.getBGMPlay().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getBGMPlay());
        }
        if (g_bundle.getBGMAdvertise() != null && g_bundle.getBGMAdvertise().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getBGMAdvertise());
        }
        if (g_bundle.getSEPlayStart() != null && g_bundle.getSEPlayStart().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEPlayStart());
        }
        if (g_bundle.getSEPrizeOut() != null && g_bundle.getSEPrizeOut().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEPrizeOut());
        }
        if (g_bundle.getSEMoveCatch() != null && g_bundle.getSEMoveCatch().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEMoveCatch());
        }
        if (g_bundle.getSEMoveDown() != null && g_bundle.getSEMoveDown().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEMoveDown());
        }
        if (g_bundle.getSEMoveX() != null && g_bundle.getSEMoveX().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEMoveX());
        }
        if (g_bundle.getSEMoveY() != null && g_bundle.getSEMoveY().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEMoveY());
        }
        if (g_bundle.getSEMoveJoystick() != null && g_bundle.getSEMoveJoystick().length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.getSEMoveJoystick());
        }
        if (g_bundle.bgm_judge != null && g_bundle.bgm_judge.length() > 0) {
            soundHelper.downloadFile(SoundHelper.SoundFileType.None, g_bundle.bgm_judge);
        }

        // New receiver and connect callbacks are created for each start, bound to this screen.
        startSocketNetworkService(createSocketReceiverInterface(), createSocketConnectInterface(), g_bundle, m_bundle);
    }

    /**
     * Pages that implement this interface get onEndPage when MovePage leaves them and onStartPage
     * when MovePage enters them.
     */
    public interface PageChangedInterface {

        void onEndPage();

        void onStartPage();
    }
}
