/*
 * Stand-in for the androidx core activity helpers under the short name the code calls. Each call
 * goes straight to the Android framework's own Activity method.
 */
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public final class b_2 {
    private b_2() {
    }

    /** Requests the permissions; the answer comes to onRequestPermissionsResult. */
    public static void f(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** Whether Android says a rationale should be shown before asking again. */
    public static boolean i(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void j(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void k(Activity activity, IntentSender sender, int requestCode, Intent fillInIntent,
                         int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(sender, requestCode, fillInIntent, flagsMask, flagsValues,
                extraFlags, options);
    }
}
