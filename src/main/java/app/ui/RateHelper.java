/*
 * Static helpers used by the rating listeners and the web client: opening a store listing through
 * a chain of intent fallbacks, closing the rating dialog held in a static field, and switching an
 * activity to immersive fullscreen landscape.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class RateHelper {
    /**
     * Holds the currently shown dialog, if any; dismissDialog clears it, so repeated calls do
     * nothing.
     */
    public static AlertDialog dialog = null;
    public static Toast toast = null;

    /**
     * Tries each way of opening the listing in turn and returns after the first startActivity that
     * does not throw: the market scheme, then the store web URL in the named browser package, then
     * that browser's main component with the URL, and last any browser; only the last attempt can
     * throw to the caller.
     */
    public static void openMarket(Activity activity, String appid) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + appid));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
            return;
        } catch (Exception e) {
        }
        String url = "https://play.google.com/store/apps/details?id=" + appid;
        try {
            Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            chromeIntent.setPackage("com.android.chrome");
            chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(chromeIntent);
            return;
        } catch (Exception e) {
        }
        try {
            Intent chromeMainIntent = new Intent(Intent.ACTION_MAIN);
            chromeMainIntent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            chromeMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            chromeMainIntent.setData(Uri.parse(url));
            chromeMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(chromeMainIntent);
            return;
        } catch (Exception e) {
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(browserIntent);
    }

    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            // Even when dismiss throws, the reference is dropped so the stale dialog is not
            // dismissed again.
            dialog = null;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void setFullscreenLandscape(Activity activity) {
        try {
            Window window = activity.getWindow();
            View view = window.getDecorView();
            // Hides the status and navigation bars in sticky immersive mode, so a swipe shows them
            // briefly before they hide again; any failure here, such as a null activity, is
            // swallowed.
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception ignore) {
        }
    }
}
