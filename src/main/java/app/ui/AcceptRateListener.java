/*
 * Click handler that sets the accepted_rate and disallow_rate flags through the given editor,
 * saves them with apply, opens the store listing for the id held in the app_id string resource,
 * and dismisses the dialog stored in RateHelper.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.quasalia.custodio.R;

public final class AcceptRateListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final SharedPreferences.Editor editor;
    public AcceptRateListener(SharedPreferences.Editor editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("accepted_rate", true);
        editor.putBoolean("disallow_rate", true);
        editor.apply();
        RateHelper.openMarket(activity, activity.getResources().getString(R.string.app_id));
        RateHelper.dismissDialog();
    }
}
