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
    private static final long DAY = 86400000L;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        RateHelper.dialog = null;
        RateHelper.toast = null;
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.quasalia.custodio.prefs", Context.MODE_PRIVATE);
    }

    private ActivityController<WebLoader> start(long launches, long firstLaunch) {
        prefs.edit().putLong("countlaunch", launches).putLong("firstlaunch", firstLaunch).commit();
        return Robolectric.buildActivity(WebLoader.class).setup();
    }

    @Test
    public void startShowsStartPageFullScreenLandscape() throws Exception {
        WebLoader activity = Robolectric.buildActivity(WebLoader.class).setup().get();
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(activity.getString(R.string.app_start), shadowOf(activity.appWebView).getLastLoadedUrl());
        activity.getAssets().open("index.html").close();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }
}
