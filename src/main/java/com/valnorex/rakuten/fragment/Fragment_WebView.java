/*
 * Hosts a web view for pages on the app's own server, chosen through a Bundle built by the static
 * factories (title, host, path and an optional charge flag). onCreateView picks the start URL,
 * preferring a URL saved in preferences over the bundle's top URL. It then binds views and sets up
 * WebViewHelper with a bridge name, a progress bar, the default clients and a page callback. Each
 * finished page is saved back to preferences, and the callback controls the back button.
 * onResumeFragment loads the saved or top URL, deferring through needOnResume until the views
 * exist, and on the charge screen may offer to continue a purchase.
 */
package com.valnorex.rakuten.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Debug_Info;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.Activity_Purchase;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.ObservableWebView;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.VerticalFollowFingerHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;

public class Fragment_WebView extends Fragment_Base implements View.OnClickListener {
	
	public static final int WEB_CLIENT_EVENT_SERIAL = 0;
	public static final int WEB_CLIENT_NEW_USER = 1;
	public static final int WEB_CLIENT_DEFAULT = -1;

	private View baseview;

	private ImageView close_btn;
	private ImageView back_btn;
	public ObservableWebView content_web;
	private ProgressBar common_prog;
	public WebViewHelper webHelper;
	private Button btnDebugInfo;

	/**
	 * This field hides the base class field of the same name. onCreateView assigns it, while the
	 * base onCreate sets only the inherited one.
	 */
	public Activity_Base activity;

	private Boolean isChargeScreen = false;

    /**
     * Each factory fills the pageName, host and path keys that onCreateView and getTopURL read.
     * Only the delivery factory uses its activity argument.
     */
    public static Bundle createMyPageBundle(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", MLString.localized("#mypage_title"));
        bundle.putString("host", Constants.WEBVIEW_HOST);
        bundle.putString("path", URLs.URL_MYPAGE.getValue());

        return bundle;
    }

	public static Bundle createChargeBundle(Activity activity) {
        Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#charge_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_PURCHASE.getValue());
        bundle.putBoolean("isCharge", true);

		return bundle;
	}

    public static Bundle createDeliveryBundle(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", MLString.localized("#delivery_title"));
        bundle.putString("host", Constants.WEBVIEW_HOST);
        String path = URLs.URL_DELIVERY.getValue();
        // The AppsFlyer id is appended as the afid query parameter. This assumes the delivery path
        // has no query string yet, and it makes the id part of that page's top URL.
        path += "?afid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        bundle.putString("path", path);


        return bundle;
    }

    public static Bundle createSupportBundle(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", MLString.localized("#support_title"));
        bundle.putString("host", Constants.WEBVIEW_HOST);
        bundle.putString("path", URLs.URL_SUPPORT.getValue());

        return bundle;
    }

    public static Bundle createNewsBundle(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", MLString.localized("#news_title"));
        bundle.putString("host", Constants.WEBVIEW_HOST);
        bundle.putString("path", URLs.URL_NEWS.getValue());

        return bundle;
    }

	public String url = "";
	private String pageName = "";
	private String bundle_url = "";

	private VerticalFollowFingerHelper fingerHelper;

    private WebViewHelper.OnPageCallback createOnPageCallback() {
        return new WebViewHelper.OnPageCallback() {
            @Override
            public void onPageStarted(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished URL is saved, so the next onCreateView or onResumeFragment
                // reopens the last page instead of the top page.
                globals.prefs.setWebViewUrl(url);
                String domain = Constants.SERVER_DOMAIN;

                //back_btn 表示制御処理
                if(url.contains("." + domain + "/") || url.contains("//" + domain + "/")) {
                    // The comparison is exact, so the top URL with an extra query string counts as
                    // a non-top page.
                    if (url.equals(getTopURL())) {
                        back_btn.setVisibility(View.GONE);
                    } else if (view.canGoBack()) {
                        back_btn.setVisibility(View.VISIBLE);
                    } else {
                        back_btn.setVisibility(View.GONE);
                    }
                } else {
                    back_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChangelang() {
                if (activity instanceof Activity_Main) {
                    ((Activity_Main) activity).setMenuText();
                }
            }
        };
    }

	private String getTopURL() {
        Bundle bundle = getArguments();

		String host = bundle.getString("host");
		String path = bundle.getString("path");
		return host + LangUtil.getLangPath() + path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

		// A saved URL wins over the bundle. In that branch pageName stays "", so the tracker below
		// receives an empty name.
		if(globals.prefs.getWebViewUrl().length() > 0) {
			UtilLog.d("Armiwa", "pref url 3 :: " + globals.prefs.getWebViewUrl());
			url = globals.prefs.getWebViewUrl();
			if (null != bundle) {
				bundle_url = getTopURL();
			}
		} else if (null != bundle) {
			url = getTopURL();
			pageName = bundle.getString("pageName");
		}

		// The charge flag is read whichever URL branch ran, and it defaults to false when the
		// bundle or key is missing.
		isChargeScreen = null != bundle && bundle.getBoolean("isCharge", false);

		baseview = inflater.inflate(R.layout.fragment_webview, null);
		baseview.setOnTouchListener(null);
		activity = (Activity_Base) getActivity();
		// pageName is null only when the bundle lacked the pageName key.
		if (null != pageName) {
			activity.addTracker(pageName);
		}
		setLayout(baseview);
		setInit(baseview);
		return baseview;
	}

	private void setLayout(View v) {
		close_btn = v.findViewById(R.id.close_btn);
		back_btn = v.findViewById(R.id.back_btn);
		content_web = v.findViewById(R.id.content_web);
		common_prog = v.findViewById(R.id.common_prog);
		btnDebugInfo = v.findViewById(R.id.debug_info);
		
		Globals globals = Globals.getInstance(activity);
		// INVISIBLE keeps the debug button's space in the layout while hiding it.
		btnDebugInfo.setVisibility(globals.methods.isEnabelViewDebugInfo()?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void setInit(View v) {
		back_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		btnDebugInfo.setOnClickListener(this);

		// The follow-finger helper gets the top layout and header. The touch listeners on both are
		// then cleared.
		fingerHelper = new VerticalFollowFingerHelper(activity);
		fingerHelper.setTopLayout(v.findViewById(R.id.layout_top));
		fingerHelper.setTitleView(v.findViewById(R.id.layout_header));
		v.findViewById(R.id.layout_top).setOnTouchListener(null);
		v.findViewById(R.id.layout_header).setOnTouchListener(null);

		webHelper = new WebViewHelper(activity, content_web, activity);
		webHelper.setBridge("VALNOREX");
		webHelper.setProgBar(common_prog);
		webHelper.setDefaultChromeClient();
		webHelper.setDefaultWebClient();
		webHelper.setOnPageCallback(createOnPageCallback());

		// Replays a resume request that arrived before the views existed.
		if (needOnResume) {
			onResumeFragment();
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Without history, it returns false so the host handles back. A page whose URL contains
        // "settings/locale" reloads the top URL rather than stepping back through history.
        if (content_web.canGoBack()){
            if (content_web.getUrl() != null && content_web.getUrl().contains("settings/locale")) {
                content_web.loadUrl(getTopURL());
                return true;
            } else if(content_web.canGoBack()) {
                content_web.goBack();
                return true;
            } else {
                content_web.loadUrl(getTopURL());
                return true;
            }

        } else {
            return false;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				// The result is ignored. The button is only visible for own-domain non-top pages
				// that have history.
				onBackPressed();
				break;
			case R.id.debug_info:
				Intent intent = new Intent(activity, Activity_Debug_Info.class);
				// CLEAR_TOP together with SINGLE_TOP reuses an existing debug info activity
				// instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				break;
		}
	}
	
	@Override
	public void onResumeFragment() {
		super.onResumeFragment();

		// Before onCreateView has run, there is no view, so the load is deferred through
		// needOnResume and replayed in setInit.
		if (null != baseview) {
			if (null != content_web){
				// Rebinding refreshes the debug button's visibility before the page loads.
				setLayout(baseview);

				UtilLog.d("Armiwa", "pref url :: " + globals.prefs.getWebViewUrl());
				if(globals.prefs.getWebViewUrl().length() > 0){
					content_web.loadUrl(globals.prefs.getWebViewUrl());
				} else {
					content_web.loadUrl(getTopURL());
				}
			}
			
		} else {
			needOnResume = true;
		}

		// On the charge screen with the billing flag set, a confirmation dialog appears, and its
		// OK opens the purchase activity with an empty string argument.
		if (isChargeScreen && globals.prefs.isBiling()) {
			SimpleDialogWrapper.openMessageDialog(activity, MLString.localized("#dialog_confirm"), MLString.localized("#dialog_confirm"), MLString.localized("#continue_purchase"), new SimpleDialogWrapper.DialogMessageCallback() {
				@Override
				public void ok() {
					Activity_Purchase.startPurchaseActivity(activity, "");
				}
			});
		}
	}

	public void reLoadFromStartedExternalApp() {
		// The helper's flag is cleared by the check itself. After an external app was started,
		// Activity_Main is launched once to show the prize list.
		if (webHelper != null && webHelper.lookAndClearStartedExternalAppFlag()) {
			activity.startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_PRIZE_LIST));
		}
	}


	public void reloadTopPage() {
		// The views must already exist, because content_web is not null-checked.
		content_web.loadUrl(getTopURL());
	}
}
