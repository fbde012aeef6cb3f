/*
 * Tests PermissionsHelper, AlertHelper and the push BroadcastReceiver on the launcher activity.
 * Permission answers are fed back through onRequestPermissionsResult and collected by a listener.
 * Alert buttons and close are checked through the engine's recorded calls. Pushes are sent as
 * broadcasts with a JSON payload and checked through the posted notifications.
 */
package com.brararia.sige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brararia.common.BroadcastReceiver;
import com.brararia.common.ExtendNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Engine;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAlertPushTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The push receiver acts on this action; a push with any other action posts nothing.
     */
    private static final String PUSH = "com.brararia.alienshooter.lostcity.event";

    private ExtendNativeActivity activity;
    /**
     * Each listener answer is recorded as "granted" or "denied" followed by the permission name,
     * in arrival order.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() {
        Engine.reset();
        activity = Robolectric.buildActivity(ExtendNativeActivity.class).setup().get();
    }

    private PermissionsHelper permissions() {
        return new PermissionsHelper(activity, new PermissionsHelper.IListener() {
            public void onPermissionGranted(String aName) { answers.add("granted " + aName); }
            public void onPermissionDenied(String aName) { answers.add("denied " + aName); }
        });
    }

    @Test
    public void permissionRequestAndAnswersReachTheListener() {
        PermissionsHelper helper = permissions();
        assertEquals(PermissionsHelper.PERMISSIONS_REQUEST, helper.requestPermission(READ));
        // 10333 is the helper's request code; answers under any other code are ignored.
        assertEquals(10333, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(10333, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(10333, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty answer counts as denied.
        activity.onRequestPermissionsResult(10333, new String[0], new int[0]);
        activity.onRequestPermissionsResult(10335, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer sent under 10335 added nothing.
        assertEquals(List.of("granted " + READ, "denied " + READ, "denied " + READ), answers);
    }

    @Test
    public void unknownPermissionAndRationale() {
        PermissionsHelper helper = permissions();
        // CAMERA is rejected as invalid, and no request is made.
        assertEquals(PermissionsHelper.PERMISSION_INVALID, helper.requestPermission(Manifest.permission.CAMERA));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        // When a rationale should be shown, the helper returns PERMISSION_NEED_EXPLANATION instead
        // of making a request.
        assertEquals(PermissionsHelper.PERMISSION_NEED_EXPLANATION, helper.requestPermissionWithRationale(READ));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(READ);
        // Once the permission is granted, the rationale path returns PERMISSION_GRANTED.
        assertEquals(PermissionsHelper.PERMISSION_GRANTED, helper.requestPermissionWithRationale(READ));
    }

    @Test
    public void alertButtonAndCloseReachTheEngine() {
        AlertHelper alerts = new AlertHelper(activity);
        alerts.show("Title", "Text");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        // The positive button is labelled with the sg_dismiss string.
        assertEquals(activity.getString(R.string.sg_dismiss), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissed call is posted, so the looper is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismissed()"), Engine.calls());

        alerts.show("Again", "Text");
        // Closing from code also reports dismissed, just as a button press does.
        alerts.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismissed()", "dismissed()"), Engine.calls());

        alerts.toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    private Notification push(Context context, String data) {
        // The payload goes under the com.parse.Data extra, and the receiver runs once the looper
        // is drained.
        context.sendBroadcast(new Intent(PUSH).putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Returns the last of all notifications posted so far, or null if none has ever been
        // posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void pushPostsANotificationThatOpensTheGame() {
        Context context = activity.getApplicationContext();
        Notification n = push(context, "{\"title\":\"T\",\"message\":\"M\",\"unique_id\":7}");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // unique_id becomes the notification id, here 7.
        assertEquals(n, shadowOf(manager).getNotification(7));
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("M", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is the launcher icon. Auto-cancel is set, and the tap opens the launcher
        // activity.
        assertEquals(com.brararia.alienshooter.lostcity.R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(ExtendNativeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification untitled = push(context, "{\"message\":\"M2\"}");
        // Without a title, the app name is used as the title.
        assertEquals(context.getString(R.string.app_name), untitled.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void pushWithoutMessageOtherActionOrBadJsonPostsNothing() {
        Context context = activity.getApplicationContext();
        // An empty message posts nothing.
        assertNull(push(context, "{\"title\":\"T\",\"message\":\"\"}"));
        assertNull(push(context, "{not json"));
        // Called directly, so only the action check can stop it; another action posts nothing.
        new BroadcastReceiver().onReceive(context, new Intent("other.action").putExtra("com.parse.Data", "{\"message\":\"M\"}"));
        // Null here means that none of this test's pushes posted anything, because push returns
        // the last of all notifications.
        assertNull(push(context, "{}"));
    }
}
