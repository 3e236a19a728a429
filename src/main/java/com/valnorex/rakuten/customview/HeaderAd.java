/*
 * Shows banners as a sliding pager with a dot indicator and advances one page every few seconds
 * while the header is attached to a window. setInitData must be called with the host fragment and
 * the banner list. It hides the header for a null or empty list; otherwise it builds the adapter
 * and starts a timed loop of Handler messages with code 500, each of which queues the next. Each
 * page's image is sized and loaded only after the fragment's game list can report its size. A tap
 * either enters a game through the fragment or opens the banner's link in an in-app web screen or
 * an external browser.
 */
package com.valnorex.rakuten.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.Globals;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/*****
 * 배너광고를 보여주는 배너광고
 * SliderView
 *****/
public class HeaderAd extends RelativeLayout {
    private ViewPager ad_pager;
    private CirclePageIndicator ad_pager_indicator;
    /**
     * Stays null until setInitData gets a non-empty list; onAttachedToWindow checks it to decide
     * whether to restart the slider.
     */
    private Adapter_Banner adapterAd;
    /**
     * Set before the adapter exists, because every page reads its game_list for sizing, its
     * activity for image loading and its game data on taps.
     */
    private Fragment_Game_CategoryList fragment;
    private Context context;
    private Globals globals;

    public HeaderAd(Context context) {
        this(context, null);
    }

    public HeaderAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInitLayout(context);
    }

    private void setInitLayout(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ad_viewpager, this, true);
        ad_pager = view.findViewById(R.id.ad_pager);
        ad_pager_indicator = view.findViewById(R.id.ad_pager_indicator);
    }

    public void setInitData(Globals globals, ArrayList<BannerList> bannerArr, Fragment_Game_CategoryList fragment) {
        this.fragment = fragment;
        this.globals = globals;

        // An empty list leaves adapterAd null, so no page is built and no auto-advance starts on
        // later attaches.
        if (bannerArr == null || bannerArr.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            adapterAd = new Adapter_Banner(bannerArr);
            ad_pager.setAdapter(adapterAd);

            // 10 dp turned into pixels, e.g. a density of 3.0 gives a 30 px gap between pages.
            int pager_margin = (int)(10 * globals.methods.getDensity());
            ad_pager.setPageMargin(pager_margin);

            // The dots appear only when there are at least two pages.
            ad_pager_indicator.setVisibility(adapterAd.getCount() > 1 ? VISIBLE : GONE);
            ad_pager_indicator.setViewPager(ad_pager);

            ad_pager_indicator.bringToFront();

            // The list is non-empty here, so this undoes a GONE left by an earlier call with an
            // empty list.
            if (adapterAd.getCount() > 0) {
                setVisibility(VISIBLE);
            }
            // The first slide comes after 3.5 s; every later one is 5 s apart through the handler.
            handler.sendEmptyMessageDelayed(500, 3500);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 500 drives the slider. Each run queues the next one, so the loop
            // keeps going by itself until the header is detached.
            if (msg.what == 500) {
                showNextPage();
                handler.sendEmptyMessageDelayed(500, 5000);
            }
        }
    };

    /**
     * The auto-advance runs only while the header is attached. It stops when the header leaves
     * the window and starts again when it comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hasMessages check keeps a second loop from starting while a message is still queued.
        if (adapterAd != null && !handler.hasMessages(500)) {
            handler.sendEmptyMessageDelayed(500, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(500);
    }

    public void showNextPage() {
        if (adapterAd.getCount() == 0) {
            ad_pager.setCurrentItem(0, true);
        } else {
            // Wraps to the first page: with 3 banners and page 2 showing, (2 + 1) % 3 gives 0. The
            // zero branch keeps the modulo from dividing by zero.
            ad_pager.setCurrentItem((ad_pager.getCurrentItem() + 1) % adapterAd.getCount(), true);
        }
    }

    /**
     * Shared by all pages: the first positive measured width is kept and appended to every later
     * image URL.
     */
    private int image_width = 0;

    private class Adapter_Banner extends PagerAdapter {
        private ArrayList<BannerList> bannerArr;
        private int bannerCount;

        public Adapter_Banner(ArrayList<BannerList> bannerArr){
            this.bannerArr = bannerArr;
            bannerCount = bannerArr.size();
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public int getCount() {
            return bannerCount;
        }

        @Override
        public Object instantiateItem(View pager, int position){
            BannerList mBanner = bannerArr.get(position);
            // Inflated without a parent, so it gets layout params only when the pager adds it at
            // the end of this method; the posted block runs after that.
            ImageView bannerImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_imageview, null);

            fragment.game_list.post(() -> {
                int defaultWidth = fragment.game_list.getWidth();
                int defaultHeight = fragment.game_list.getHeight();
                // E.g. a 1000 x 300 banner gives 0.3, so a 1080 px wide list makes the image 324
                // px high.
                double BANNER_RATIO = (double)globals.contents.banner_height/globals.contents.banner_width;

                // 적절한 사이즈를 가져오고 변경해준다.
                //  가로형 배너가 온 경우 (가로가 세로보다 길면 세로기준으로 계산)
                ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
                // When the list is wider than tall, e.g. 1920 x 1080, the width takes the list
                // height (1080) and the height keeps its layout value.
                if (defaultWidth > defaultHeight) {
                    params.width = fragment.game_list.getHeight();
                } else {
                    params.width = fragment.game_list.getWidth();
                    params.height = (int)(fragment.game_list.getWidth() * BANNER_RATIO);
                }
                bannerImage.setLayoutParams(params);

                // The URL is changed in the banner object itself, so once "w=" is added,
                // rebuilding the same page does not append it again.
                if(!mBanner.img_url.contains( "w=")){
                    if(image_width == 0) {
                        // The image may not be laid out yet and report 0; then no width is added
                        // and a later page tries again.
                        image_width = bannerImage.getWidth();
                    }

                    if (image_width > 0) {
                        mBanner.img_url = mBanner.img_url + "&w=" + image_width;
                    }
                }

                fragment.activity.displayImage(bannerImage, mBanner.img_url);
            });

            bannerImage.setTag(R.id.getBannerTag, position); //SET idx

            //BANNER 클릭시
            bannerImage.setOnClickListener(v -> {
                int index = (int)v.getTag(R.id.getBannerTag);
                BannerList bannerInfo = bannerArr.get(index);

                String bannerURL = bannerInfo.banner_url;
                String bannerTitle = bannerInfo.banner_title;

                // No url
                if(TextUtils.isEmpty(bannerURL)){
                    // 게임 진입
                    if(bannerInfo.product_idx > 0){
                        // Both lookups use the banner's service code; if either finds nothing the
                        // tap does nothing.
                        ServiceList bundleInfo = fragment.getGameCategoryDataStruct().getGameBundle(bannerInfo.service_code);
                        MachineInfo gameInfo = fragment.getGameCategoryDataStruct().getGameInfo(bannerInfo.service_code);

                        if(bundleInfo == null || gameInfo == null){
                            return;
                        }

                        fragment.enterGame(bundleInfo, gameInfo);
                    }
                }else{
                    if(TextUtils.isEmpty(bannerTitle)){
                        bannerTitle = "title";
                    }

                    // 외부 주소
                    String url = Activity_Web.createWebViewURL(context, bannerURL);
                    // link_blank may be null; null, zero or negative opens the link in the in-app
                    // web screen.
                    Integer link_blank = bannerInfo.link_blank;

                    // 외부 브라우저
                    if(link_blank != null && link_blank > 0){
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Needed because the browser is started from the application context,
                        // which has no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.getApplicationContext().startActivity(intent);
                    }else{
                        Intent intent = Activity_Web.createCallIntent(context, url, bannerTitle, bannerTitle);
                        context.startActivity(intent);
                    }
                }
            });

            ((ViewPager)pager).addView(bannerImage, 0);

            return bannerImage;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
            // change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view==object;
        }
    }
}
