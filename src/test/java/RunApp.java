import static org.robolectric.Shadows.shadowOf;

import com.quasalia.custodio.WebLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric, which stands in for the device, and prints the page it loads. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        WebLoader activity = Robolectric.setupActivity(WebLoader.class);
        System.out.println(shadowOf(activity.appWebView).getLastLoadedUrl());
    }
}
