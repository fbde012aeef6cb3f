/*
 * Requests one of two storage permissions and reports each answer to a listener. Building a helper
 * stores its listener in static fields. The static onRequestPermissionsResult, which the activity
 * calls for every permission result, reaches the most recently built listener through them, and
 * results are ignored until a helper exists.
 */
package com.brararia.sige;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionsHelper {
    private static final Logger LOG = LoggerFactory.getLogger(PermissionsHelper.class);
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_NEED_EXPLANATION = 1;
    public static final int PERMISSIONS_REQUEST = 2;
    public static final int PERMISSION_INVALID = 3;

    /**
     * Request codes are this value plus the permission's index in s_permissions, so the two
     * permissions use this code and the next one.
     */
    private static final int PERMISSIONS_REQUEST_START = 10333;

    private static String[] s_permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static boolean s_active = false;
    private static IListener s_listener = null;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (s_active) {
            LOG.debug("onRequestPermissionsResult {}", requestCode);
            // The code is mapped back to an index, so 10334 gives 1, the second permission; codes
            // outside the two-entry range are ignored.
            int index = requestCode - PERMISSIONS_REQUEST_START;
            if (index >= 0 && index < 2) {
                // Only the first grant result is checked, because each request asks for one
                // permission; an empty array, as a cancelled request gives, counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    LOG.debug("onRequestPermissionsResult - granted");
                    s_listener.onPermissionGranted(s_permissions[index]);
                } else {
                    LOG.debug("onRequestPermissionsResult - denied");
                    s_listener.onPermissionDenied(s_permissions[index]);
                }
            }
        }
    }

    private Activity m_activity;
    private static String TAG = "PermissionHelper";

    public PermissionsHelper(Activity activity, IListener listener) {
        m_activity = activity;
        s_active = true;
        s_listener = listener;
    }

    /**
     * Returns PERMISSIONS_REQUEST once the system request is sent, or PERMISSION_INVALID for a
     * permission not in the list; the answer arrives later through the listener.
     */
    public int requestPermission(String permission) {
        for (int i = 0; i < 2; i++) {
            if (s_permissions[i].equals(permission)) {
                ActivityCompat.requestPermissions(m_activity, new String[]{permission}, i + PERMISSIONS_REQUEST_START);
                return PERMISSIONS_REQUEST;
            }
        }

        return PERMISSION_INVALID;
    }

    /**
     * Returns PERMISSION_GRANTED without asking when the permission is already granted. Returns
     * PERMISSION_NEED_EXPLANATION when the system says a rationale should be shown first, leaving
     * the caller to explain and then call requestPermission.
     */
    public int requestPermissionWithRationale(String permission) {
        LOG.debug("requestPermission");
        if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission)) {
                LOG.debug("PERMISSION_NEED_EXPLANATION");
                return PERMISSION_NEED_EXPLANATION;
            } else {
                return requestPermission(permission);
            }
        }
        return PERMISSION_GRANTED;
    }

    public interface IListener {
        void onPermissionGranted(String aName);
        void onPermissionDenied(String aName);
    }
}
