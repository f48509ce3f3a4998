/*
 * On API 31 and later, applyTheme skips the splash attributes and only switches the activity to
 * its post-splash theme.
 */
package splash;

import android.app.Activity;
import android.util.TypedValue;

public final class SplashThemeApi31 extends SplashThemeHelper {

	@Override
	public void applyTheme() {
		applyPostSplashTheme(activity.getTheme(), new TypedValue());
	}

	public SplashThemeApi31(final Activity activity) {
		super(activity);
	}
}
