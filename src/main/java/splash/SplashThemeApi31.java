package splash;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

public final class SplashThemeApi31 extends SplashThemeHelper {

	@Override
	public void applyTheme() {
		final Resources.Theme theme = activity.getTheme();
		applyPostSplashTheme(theme, new TypedValue());
	}

	public SplashThemeApi31(final Activity activity) {
		super(activity);
	}
}
