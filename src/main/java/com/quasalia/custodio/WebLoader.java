/*
 * Hosts the app as one full-screen WebView. onCreate picks a splash-theme helper by SDK level,
 * configures the WebView's settings, clients and JavaScript bridge, clears stored web state and
 * loads the start URL from a string resource. The other lifecycle methods pause and resume the
 * WebView and re-apply fullscreen landscape through RateHelper. onResume also counts launches in
 * shared preferences and shows a rating dialog, held in RateHelper's static field; onPause and the
 * back handler clear the shared toast and dialog. Leaving the app takes two back presses within
 * five seconds.
 */
package com.quasalia.custodio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import splash.SplashThemeApi31;
import splash.SplashThemeHelper;

import app.ui.AcceptRateListener;
import app.ui.AppLinkWebViewClient;
import app.ui.ChromeClient;
import app.ui.PrefsBridge;
import app.ui.RateHelper;
import app.ui.RejectRateListener;

/**
 * The fields are filled in onCreate and read by the later lifecycle callbacks.
 */
public class WebLoader extends Activity {

    public WebView appWebView = null;
    public WebSettings appWebConf = null;
    public String appWebInit = "";
    public long lastBackPressTime = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SplashThemeHelper splashThemeHelper;
        int sdkInt = Build.VERSION.SDK_INT;
        // API 31 and later, and R preview builds, use SplashThemeApi31, which only sets the
        // post-splash theme; older releases go through the base helper, which resolves the splash
        // attributes first.
        if (sdkInt >= Build.VERSION_CODES.S) {
            splashThemeHelper = new SplashThemeApi31(this);
        } else if (sdkInt == Build.VERSION_CODES.R && Build.VERSION.PREVIEW_SDK_INT > 0) {
            splashThemeHelper = new SplashThemeApi31(this);
        } else {
            splashThemeHelper = new SplashThemeHelper(this);
        }
        // The theme is applied before setContentView so the inflated layout uses the post-splash
        // theme.
        splashThemeHelper.applyTheme();

        setContentView(R.layout.activity_main);
        // INIT PARAMS
        appWebInit = getResources().getString(R.string.app_start);
        appWebView = findViewById(R.id.appWebView);
        appWebConf = appWebView.getSettings();
        // Seeding with the creation time means a back press within five seconds of launch exits at
        // once, with no toast.
        lastBackPressTime = System.currentTimeMillis();
        // HARDWARE ACCELERATION / FULLSCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        RateHelper.setFullscreenLandscape(this);
        // INIT WEBVIEW
        appWebView.setVerticalScrollBarEnabled(false);
        appWebView.setKeepScreenOn(true);
        appWebView.setBackgroundColor(getResources().getColor(R.color.background));
        appWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Appends a marker to the default user agent instead of replacing it, so the page still
        // receives the platform string.
        appWebConf.setUserAgentString(appWebConf.getUserAgentString() + " Android WebView");
        // setSafeBrowsingEnabled exists only from API 26, so the call is guarded.
        if (sdkInt >= Build.VERSION_CODES.O) {
            appWebConf.setSafeBrowsingEnabled(false);
        }
        appWebConf.setJavaScriptEnabled(true);
        appWebConf.setJavaScriptCanOpenWindowsAutomatically(true);
        appWebConf.setAllowUniversalAccessFromFileURLs(true);
        appWebConf.setLoadsImagesAutomatically(true);
        appWebConf.setGeolocationEnabled(false);
        appWebConf.setBuiltInZoomControls(false);
        appWebConf.setCacheMode(WebSettings.LOAD_NO_CACHE);
        appWebConf.setUseWideViewPort(true);
        appWebConf.setLoadWithOverviewMode(false);
        appWebConf.setSaveFormData(false);
        appWebConf.setDatabaseEnabled(true);
        appWebConf.setDomStorageEnabled(true);
        appWebConf.setSupportZoom(false);
        appWebConf.setSupportMultipleWindows(false);
        appWebConf.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        appWebConf.setAppCacheEnabled(true);
        appWebConf.setAppCachePath(getApplicationContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        appWebConf.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(appWebView, true);
        CookieManager.setAcceptFileSchemeCookies(true);
        appWebView.setWebChromeClient(new ChromeClient(this));
        appWebView.setWebViewClient(new AppLinkWebViewClient(this));
        // Page JavaScript reaches PrefsBridge as the global object WebAndroid.
        appWebView.addJavascriptInterface(new PrefsBridge(this), "WebAndroid");
        // CLEAR WEBVIEW
        appWebView.clearHistory();
        appWebView.clearSslPreferences();
        appWebView.clearFormData();
        appWebView.clearMatches();
        appWebView.clearCache(true);
        appWebView.clearCache(false);
        appWebView.loadUrl(appWebInit); // INIT APP
    }

    @Override
    public void onDestroy() {
        appWebView.clearHistory();
        appWebView.clearSslPreferences();
        appWebView.clearFormData();
        appWebView.clearMatches();
        appWebView.clearCache(true);
        appWebView.clearCache(false);
        if (appWebView != null) {
            appWebView.removeAllViews();
            appWebView.destroyDrawingCache();
            appWebView.destroy();
        }
        appWebView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Writes cookies to persistent storage before the process may be killed in the background.
        CookieManager.getInstance().flush();
        // The shared toast is cancelled and the field cleared even if cancel throws, so no stale
        // toast outlives the pause.
        try {
            if (RateHelper.toast != null) {
                RateHelper.toast.cancel();
                RateHelper.toast = null;
            }
        } catch (Exception e) {
            RateHelper.toast = null;
        }
        RateHelper.dismissDialog();
        // pauseTimers applies to every WebView in the process; onResume calls resumeTimers to undo
        // it.
        appWebView.pauseTimers();
        appWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        appWebView.onResume();
        appWebView.resumeTimers();
        RateHelper.setFullscreenLandscape(this);
        // RATE APP RULES
        SharedPreferences prefs = getSharedPreferences("com.quasalia.custodio.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Each resume counts as a launch, including a return from the background, and the counter
        // is stored on every path through this method.
        long runs_count = prefs.getLong("countlaunch", 0);
        runs_count++;
        editor.putLong("countlaunch", runs_count);
        // discard conditions
        if (prefs.getBoolean("disallow_rate", false)) {
            editor.apply();
            return;
        }
        long date_firstLaunch = prefs.getLong("firstlaunch", 0);
        // zero condition fix
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("firstlaunch", date_firstLaunch);
            // show condition
        } else {
            // For example, with the first launch at time T, the dialog appears on any resume at T
            // plus 24 hours or later once the counter, incremented above, has reached 3.
            if (runs_count >= 3 && (System.currentTimeMillis() >= date_firstLaunch + DateUtils.DAY_IN_MILLIS)) {
                // Ask the user if they want to rate this app // create dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth));
                // Not cancelable, so the dialog only closes through the yes or no button.
                dialog.setIcon(R.mipmap.ic_launcher).setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.txt_rating));
                dialog.setTitle(getResources().getString(R.string.tit_rating));
                // say yes
                dialog.setPositiveButton(R.string.yes_rating, new AcceptRateListener(editor, WebLoader.this));
                // say no
                dialog.setNegativeButton(R.string.nop_rating, new RejectRateListener(editor));
                // Any earlier dialog is dismissed before the static field is overwritten, so at
                // most one rating dialog is showing.
                RateHelper.dismissDialog();
                RateHelper.dialog = dialog.create();
                RateHelper.dialog.show();
            }
        }
        // commit rules
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // For example, a press at t shows the toast; a second press at t+3000 ms exits, while one
        // at t+6000 ms shows the toast again and restarts the window.
        if (lastBackPressTime + 5000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            try {
                if (RateHelper.toast != null) {
                    RateHelper.toast.cancel();
                    RateHelper.toast = null;
                }
            } catch (Exception e) {
                RateHelper.toast = null;
            }
            // The new toast is stored in the shared field so onPause and the next back press can
            // cancel it.
            RateHelper.toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.double_back), Toast.LENGTH_LONG);
            RateHelper.toast.show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen landscape is re-applied each time the window gains focus.
        if (hasFocus) {
            RateHelper.setFullscreenLandscape(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

}
