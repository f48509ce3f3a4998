/*
 * Negative-button handler that sets the rejected_rate and disallow_rate flags, saves them with
 * apply and closes the shared dialog, without opening the store.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class RejectRateListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;
    public RejectRateListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("rejected_rate", true);
        editor.putBoolean("disallow_rate", true);
        editor.apply();
        RateHelper.dismissDialog();
    }
}
