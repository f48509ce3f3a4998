/*
 * Robolectric tests for the parts WebLoader attaches to its WebView: the store-opening fallbacks
 * in RateHelper.openMarket, the WebViewClient's handling of links to the companion lessons site,
 * the WebChromeClient's permission dialog, and the PrefsBridge JavaScript interface. setUp builds
 * a fresh activity for each test. Fake activities are registered in the shadow package manager, so
 * each test chooses which intents can resolve.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.quasalia.custodio.WebLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WebViewPartsTest {
    /**
     * The web store page that openMarket is expected to open for package "x" when no handler
     * exists for the market scheme.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=x";
    private WebLoader activity;
    private ShadowActivity shadowActivity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so appWebView and its clients exist before any
        // test uses them.
        activity = Robolectric.buildActivity(WebLoader.class).setup().get();
        shadowActivity = shadowOf(activity);
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * Registers a component with one filter made of an action, a category and an optional data
     * scheme. A null scheme gives a filter with no data part, like a plain launcher entry.
     */
    private void addActivity(String component, String action, String category, String scheme) {
        ComponentName name = ComponentName.unflattenFromString(component);
        packages.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(name, filter);
    }

    private void addViewer(String component, String scheme) {
        addActivity(component, Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, scheme);
    }

    @Test
    public void openMarketFallsBackFromStoreAppToChromeToAnyBrowser() {
        // With checkActivities on, startActivity throws when nothing resolves. The first call
        // therefore shows that openMarket lets the failure reach its caller.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertThrows(ActivityNotFoundException.class, () -> RateHelper.openMarket(activity, "x"));

        // Each registered handler stays in place, so the steps show precedence. A generic https
        // viewer gets an intent with no package. A Chrome launcher then gets a MAIN intent aimed
        // at its component. A Chrome https viewer gets a VIEW intent bound to Chrome's package.
        // Last, a market-scheme handler gets the market URL.
        addViewer("org.browser/.Main", "https");
        RateHelper.openMarket(activity, "x");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(STORE, started.getDataString());
        assertNull(started.getPackage());
        assertNull(started.getComponent());

        addActivity("com.android.chrome/com.android.chrome.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, "https");
        RateHelper.openMarket(activity, "x");
        started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.android.chrome.Main", started.getComponent().getClassName());

        addViewer("com.android.chrome/.Browser", "https");
        RateHelper.openMarket(activity, "x");
        started = shadowActivity.getNextStartedActivity();
        assertEquals("com.android.chrome", started.getPackage());
        assertEquals(STORE, started.getDataString());

        addViewer("com.android.vending/.Store", "market");
        RateHelper.openMarket(activity, "x");
        assertEquals("market://details?id=x", shadowActivity.getNextStartedActivity().getDataString());
    }

    /**
     * Every method of the proxy answers with the parsed Uri, which is enough for a client that
     * asks the request only for its URL.
     */
    private boolean click(String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        WebView webView = activity.appWebView;
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void companionLinksOpenTheAppOrItsStorePage() {
        // The lessons host appears only in the path here, so the link is not handled: false is
        // returned and no intent is started.
        assertFalse(click("https://other.example/lessons.example"));
        assertNull(shadowActivity.getNextStartedActivity());

        assertTrue(click("https://WWW.Lessons.Example/unit/1"));
        assertEquals("market://details?id=com.example.lessonsapp", shadowActivity.getNextStartedActivity().getDataString());

        // Once a launcher activity exists for the package, the same kind of link starts the app
        // itself.
        addActivity("com.example.lessonsapp/.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        assertTrue(click("https://lessons.example/"));
        assertEquals("com.example.lessonsapp", shadowActivity.getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * A PermissionRequest stub that records what grant or deny received. Its fixed origin and two
     * resources produce the dialog text checked below.
     */
    private static class Request extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://site.example/");
        }

        @Override
        public String[] getResources() {
            return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    /**
     * Hands the request to the chrome client and returns the latest dialog. If no new dialog
     * appeared, that is whichever dialog was shown last.
     */
    private AlertDialog ask(Request request) {
        shadowOf(activity.appWebView).getWebChromeClient().onPermissionRequest(request);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void permissionDialogGrantsOnOkAndDeniesOnCancel() {
        Request request = new Request();
        AlertDialog dialog = ask(request);
        assertEquals("Allow https://site.example/ to use: " + PermissionRequest.RESOURCE_VIDEO_CAPTURE + ", "
                + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "?", shadowOf(dialog).getMessage().toString());
        // The button's click handling is posted to the main looper, so the looper must idle before
        // the request's state is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(request.getResources(), request.granted);
        assertFalse(request.denied);

        request = new Request();
        ask(request).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.denied);
        assertNull(request.granted);

        request = new Request();
        // Cancelling the dialog without pressing any button also ends in deny.
        ask(request).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.denied);
    }

    @Test
    public void finishingActivityDeniesAtOnce() {
        // assertSame against the dialog captured before finish() shows that no new dialog was
        // shown. The request is denied without any looper idle.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.finish();
        Request request = new Request();
        assertSame(before, ask(request));
        assertTrue(request.denied);
    }

    @Test
    public void prefsBridgeListsKeysAndSavesValues() {
        // The entries are committed synchronously before a second activity is built, so that
        // activity's bridge starts from these two keys.
        activity.getSharedPreferences("com.quasalia.custodio.saved", Context.MODE_PRIVATE).edit()
                .putString("name", "Ana").putInt("level", 3).commit();
        activity = Robolectric.buildActivity(WebLoader.class).setup().get();
        PrefsBridge bridge = (PrefsBridge) shadowOf(activity.appWebView).getJavascriptInterface("WebAndroid");
        assertEquals(2, bridge.ldSize());
        assertEquals(new HashSet<>(Arrays.asList("name", "level")),
                new HashSet<>(Arrays.asList(bridge.ldGetKey(0), bridge.ldGetKey(1))));
        assertEquals("Ana", bridge.ldGetValue("name"));
        // After ldSet the bridge reports two entries: "city" can be read and "level" reads as "".
        // An index past the end and a key that is absent both return the empty string, not null.
        bridge.ldSet("city", "Porto");
        assertEquals("Porto", bridge.ldGetValue("city"));
        assertEquals(2, bridge.ldSize());
        assertEquals("", bridge.ldGetKey(2));
        assertEquals("", bridge.ldGetValue("level"));
    }
}
