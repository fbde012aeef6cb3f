/*
 * Turns push broadcasts into status-bar notifications: onReceive checks the intent's action
 * against the subclass's, parses the JSON payload and passes it to createNotification. Subclasses
 * supply the action, target activity, icon and default title.
 */
package com.brararia.sige;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for writing a broadcast receiver that turns push messages into notifications.
 */
public abstract class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!getAction().equals(intent.getAction())) {
                Log.w(TAG, "Skipped unhandled action: " + intent.getAction());
            } else {
                // The payload is a JSON string in the "com.parse.Data" extra; malformed JSON is
                // caught below and only logged.
                JSONObject pushNotification = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                createNotification(context, pushNotification);
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }

    protected void createNotification(Context context, JSONObject pushNotification)
    {
        if (pushNotification == null) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing "title" falls back to the application title, while a missing or empty
        // "message" ends without any notification.
        String title = pushNotification.optString("title", getApplicationTitle(context));
        String message = pushNotification.optString("message", "");
        // The same id serves as PendingIntent request code and notification id, so a push reusing
        // an id replaces the earlier notification; pushes without one all share id 0.
        int uniqueId = pushNotification.optInt("unique_id", 0);
        if (message.equals("")) return;

        Intent intent = new Intent(context, getActivityClass());
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueId, intent, 0);
        Notification notification = new Notification(getNotificationIcon(), message, System.currentTimeMillis());
        notification = Notification.Builder.recoverBuilder(context, notification)
                .setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
        // Removes the notification once tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(uniqueId, notification);
    }

    protected abstract String getAction();
    protected abstract Class<?> getActivityClass();
    protected abstract int getNotificationIcon();
    protected abstract String getApplicationTitle(Context context);

    private static final String TAG = "PushBroadcastReceiver";
}
