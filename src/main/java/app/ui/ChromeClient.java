/*
 * WebView chrome client that asks the user in an alert dialog before granting a page's permission
 * request, and leaves console messages to the default handling.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public class ChromeClient extends WebChromeClient {

    private final Activity activity;

    public ChromeClient(Activity act) {
        this.activity = act;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        return super.onConsoleMessage(cm);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // A dialog cannot be shown on a missing or finishing activity, so the request is refused
        // at once instead of being left without an answer.
        if (activity == null || activity.isFinishing()) {
            request.deny();
            return;
        }
        // Each request gets one answer: OK grants every resource the page asked for, Cancel
        // denies, and closing the dialog without a button, for example with back, also denies
        // through the cancel listener.
        new AlertDialog.Builder(activity)
                .setMessage("Allow " + request.getOrigin() + " to use: "
                        + TextUtils.join(", ", request.getResources()) + "?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.deny();
                    }
                })
                .show();
    }

}
