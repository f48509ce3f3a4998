/*
 * Moves an activity from its splash theme to the theme named by the postSplashScreenTheme
 * attribute. applyTheme first resolves the splash background, animated icon and icon size into one
 * reused TypedValue, then calls applyPostSplashTheme.
 */
package splash;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

import com.quasalia.custodio.R;

public class SplashThemeHelper {

	public final Activity activity;

	public void applyTheme() {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = activity.getTheme();

		// The splash attributes are resolved but not applied here
		theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true);

		if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
			theme.getDrawable(typedValue.resourceId);
		}

		theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true);

		applyPostSplashTheme(theme, typedValue);
	}

	public final void applyPostSplashTheme(Resources.Theme theme, TypedValue typedValue) {
		if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
			int postSplashTheme = typedValue.resourceId;
			// A zero resource id leaves the current theme unchanged.
			if (postSplashTheme != 0) {
				activity.setTheme(postSplashTheme);
			}
		}
	}

	public SplashThemeHelper(Activity activity) {
		this.activity = activity;
	}
}
