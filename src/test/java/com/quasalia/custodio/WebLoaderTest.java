/*
 * Robolectric tests of the WebLoader activity. They cover the start-up theme, start page, WebView
 * settings, orientation and immersive flags, and the rate prompt, which depends on the launch
 * count and first-launch time kept in the "com.quasalia.custodio.prefs" store. They also cover
 * exiting with a double back press and how pause, resume and destroy handle the toast, the dialog
 * and the WebView. RateHelper keeps its dialog and toast in static fields that outlive each
 * activity, so setUp clears them.
 */
package com.quasalia.custodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ui.RateHelper;
import splash.SplashThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest {
    /**
     * One day in milliseconds. Start times two days back pass the prompt's minimum age.
     */
    private static final long DAY = 86400000L;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Without this reset, a dialog left over from an earlier test would make the assertNull
        // checks fail.
        RateHelper.dialog = null;
        RateHelper.toast = null;
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.quasalia.custodio.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Seeds the counter and the first-launch stamp, then builds and resumes the activity. Each
     * resume counts one launch: countlaunch goes 2 → 3 at setup, and 3 → 4 after a pause and
     * resume.
     */
    private ActivityController<WebLoader> start(long launches, long firstLaunch) {
        prefs.edit().putLong("countlaunch", launches).putLong("firstlaunch", firstLaunch).commit();
        return Robolectric.buildActivity(WebLoader.class).setup();
    }

    @Test
    public void startShowsStartPageFullScreenLandscape() throws Exception {
        WebLoader activity = Robolectric.buildActivity(WebLoader.class).setup().get();
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(activity.getString(R.string.app_start), shadowOf(activity.appWebView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.appWebView.getSettings().getMixedContentMode());
        // open throws if the asset is missing, so this line only checks that index.html is
        // bundled.
        activity.getAssets().open("index.html").close();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only these two bits are compared, because other visibility flags may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    @Test
    public void splashHelperAppliesPostSplashTheme() {
        WebLoader activity = Robolectric.buildActivity(WebLoader.class).setup().get();
        activity.setTheme(R.style.LaunchTheme);
        new SplashThemeHelper(activity).applyTheme();
        assertEquals(R.style.AppTheme, activity.getThemeResId());
    }

    @Test
    public void thirdLaunchAfterADayShowsRatePrompt() {
        // Two stored launches plus this one make three, and the first launch was two days ago, so
        // the prompt is shown.
        start(2, System.currentTimeMillis() - 2 * DAY);
        assertEquals(3, prefs.getLong("countlaunch", 0));
        AlertDialog dialog = RateHelper.dialog;
        assertTrue(dialog.isShowing());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.tit_rating), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.txt_rating), shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(R.string.yes_rating),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(context.getString(R.string.nop_rating),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void noPromptWhenDisallowedOrTooEarly() {
        // disallow_rate blocks the prompt even after five launches spread over two days. After
        // clear(), a first launch only one second ago is too early.
        prefs.edit().putBoolean("disallow_rate", true).commit();
        start(5, System.currentTimeMillis() - 2 * DAY);
        assertNull(RateHelper.dialog);
        prefs.edit().clear().commit();
        start(5, System.currentTimeMillis() - 1000);
        assertNull(RateHelper.dialog);
    }

    /**
     * Clicks a button and idles the looper so the click handler runs. It then checks that the
     * answer's flag and disallow_rate are saved and that the dialog is dismissed and its static
     * field cleared. A pause and resume counts another launch but must not bring the prompt back.
     */
    private ActivityController<WebLoader> answerPrompt(int button, String flag) {
        ActivityController<WebLoader> controller = start(2, System.currentTimeMillis() - 2 * DAY);
        AlertDialog dialog = RateHelper.dialog;
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(flag, false));
        assertTrue(prefs.getBoolean("disallow_rate", false));
        assertFalse(dialog.isShowing());
        assertNull(RateHelper.dialog);
        controller.pause().resume();
        assertNull(RateHelper.dialog);
        return controller;
    }

    @Test
    public void yesSavesFlagsAndOpensStorePage() {
        WebLoader activity = answerPrompt(DialogInterface.BUTTON_POSITIVE, "accepted_rate").get();
        // The positive answer opens the market page of this app's own package.
        assertEquals("market://details?id=com.quasalia.custodio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noSavesFlagsAndClosesPrompt() {
        WebLoader activity = answerPrompt(DialogInterface.BUTTON_NEGATIVE, "rejected_rate").get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() {
        WebLoader activity = Robolectric.buildActivity(WebLoader.class).setup().get();
        // The first press is set 6 s after the previous one, outside the 5 s window, so it only
        // shows the toast. The second press comes within the window and finishes the activity.
        activity.lastBackPressTime = System.currentTimeMillis() - 6000;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroy() {
        ActivityController<WebLoader> controller = start(2, System.currentTimeMillis() - 2 * DAY);
        WebLoader activity = controller.get();
        // This back press stores its toast in RateHelper.toast. Pause must cancel that toast,
        // clear the field, dismiss the rate dialog and pause the WebView.
        activity.lastBackPressTime = System.currentTimeMillis() - 6000;
        activity.onBackPressed();
        Toast toast = RateHelper.toast;
        AlertDialog dialog = RateHelper.dialog;
        controller.pause();
        assertTrue(shadowOf(toast).isCancelled());
        assertNull(RateHelper.toast);
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(activity.appWebView).wasOnPauseCalled());
        controller.resume();
        assertEquals(4, prefs.getLong("countlaunch", 0));
        // A reference is kept because destroy sets appWebView to null.
        android.webkit.WebView webView = activity.appWebView;
        controller.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.appWebView);
    }
}
