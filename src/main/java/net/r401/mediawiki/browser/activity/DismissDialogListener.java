/*
 * Dialog button handler that clears MainActivity's dialogShown flag and then dismisses the dialog.
 */
package net.r401.mediawiki.browser.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialogShown = false;
        dialog.dismiss();
    }
}
