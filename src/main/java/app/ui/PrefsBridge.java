/*
 * Exposes a private shared-preferences file to WebView JavaScript as a string key-value store. The
 * constructor snapshots the key names once; scripts read the count and each key by index, fetch
 * values by name and write strings back. Keys added later by ldSet do not appear in the snapshot.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import java.util.Map;

public class PrefsBridge {
    public SharedPreferences prefs = null;
    public String[] keys = null;
    public boolean ready = false;

    public PrefsBridge(Activity activity) {
        try {
            prefs = activity.getSharedPreferences("com.quasalia.custodio.saved", Activity.MODE_PRIVATE);
            Map<String, ?> all = prefs.getAll();
            keys = new String[all.size()];
            int i = 0;
            for (String k : all.keySet()) {
                keys[i] = k;
                i++;
            }
            // ready is set only after the snapshot completes; if loading throws, ldSize reports
            // zero, so scripts see an empty store.
            ready = true;
        } catch (Exception ignore) {
            ready = false;
        }
    }

    @JavascriptInterface
    public synchronized int ldSize() {
        try {
            if (ready) {
                return keys.length;
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    @JavascriptInterface
    public synchronized String ldGetKey(int index) {
        try {
            // An out-of-range index, or keys left null by a failed load, is caught and gives an
            // empty string.
            return keys[index];
        } catch (Exception ignore) {
            return "";
        }
    }

    @JavascriptInterface
    public synchronized String ldGetValue(String name) {
        try {
            // A key holding a non-string value makes getString throw, which is caught, so the
            // script gets an empty string, the same as for an absent key.
            return prefs.getString(name, "");
        } catch (Exception ignore) {
            return "";
        }
    }

    @JavascriptInterface
    public synchronized void ldSet(String name, String value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, value);
            editor.apply();
        } catch (Exception ignore) {
        }
    }
}
