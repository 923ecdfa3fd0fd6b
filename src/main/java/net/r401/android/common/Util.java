/*
 * Small static helpers on a Context: the installed version code, dp to pixel conversion, hiding
 * the soft keyboard, the site icon folder path and the HTTP user agent.
 */
package net.r401.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {

    /**
     * The installed versionCode from the manifest; 0 if the package cannot be read.
     */
    public static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int dp2px(Context context, int dp) {
        // Scales by the screen density and rounds to the nearest pixel, so 10 dp at density 1.5
        // gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed for whichever window holds the given view, found through its
        // window token.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Folder of the cached site icons, each named after its site id.
     */
    public static String getImageDir(Context context) {
        return context.getFilesDir().getPath() + "/favicon";
    }

    public static String userAgentName() {
        // Built from the Android release and the device model, so it differs from device to
        // device.
        return "MediaWikiBrowser (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
