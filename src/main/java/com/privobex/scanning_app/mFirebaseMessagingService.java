/*
 * Handles data messages from Firebase Cloud Messaging. The payload can set the device's approval
 * status, store or clear the registration id, and wipe stored passes. Settings go to the
 * "AppSettings" preferences and passes to the pass database. An approval message also sends a
 * local "GCMMessage" broadcast carrying the result and posts a notification. A new token is saved
 * under the same "GCMRegId" key as a registration id.
 */
package com.privobex.scanning_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.pass.PassDatabase;

public class mFirebaseMessagingService extends FirebaseMessagingService {
    private final String logTag = "debugLog";
    /**
     * Sends the local broadcast first, so in-app listeners get the "result" extra even if the
     * notification step fails. Any exception while building or posting the notification is
     * swallowed.
     */
    private void showNotification(String title, String msg, boolean registered) {
        try {
            // Create an Intent for the activity you want to start. In this case for refresh the data.
            Intent resultIntent = new Intent("GCMMessage");
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("result", registered);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
            // The same "GCMMessage" intent becomes the tap action, so tapping opens whatever
            // activity handles that action. FLAG_UPDATE_CURRENT replaces the extras of an earlier
            // pending intent with request code 1.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String CHANNEL_ID = "213";

            NotificationManagerCompat manager = NotificationManagerCompat.from(this);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // For API >= Oreo we need to create a notification channel first
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Ticketing Channel";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan);
            builder.setLargeIcon(bitmap).setSmallIcon(R.drawable.scan).setContentTitle(title)
                    .setContentText(msg).setSubText(getResources().getString(R.string.app_name)).setContentIntent(resultPendingIntent).setAutoCancel(true)
                    .setNumber(0);
            Notification notification = builder.build();
            // A fixed id 213 means a newer approval message replaces the previous notification
            // instead of stacking.
            manager.notify(213, notification);
        } catch (Exception ignored) {

        }

    }

    private void saveRegId(String gcmRegId) {
        SharedPreferences.Editor editor = getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putString("GCMRegId", gcmRegId);
        editor.apply();
    }
    /**
     * Stores an empty string rather than removing the key, so readers see "" instead of a missing
     * value.
     */
    private void clearRegId() {
        SharedPreferences.Editor editor = getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putString("GCMRegId", "");
        editor.apply();
    }
    private void handleCommandData(Map<String, String> commandData) {

        SharedPreferences.Editor editor = getSharedPreferences("AppSettings", MODE_PRIVATE).edit();


        boolean isRegistered = true;
        if (commandData.containsKey("registered")) {
            int approvalStatus = 0;
            // parseBoolean returns true only for "true" in any letter case. Any other value, null
            // included, counts as denied and stores approval status 0.
            isRegistered = Boolean.parseBoolean(commandData.get("registered"));
            String msg = "Your device has been approved.";
            if (isRegistered) {
                approvalStatus = 1;
            } else {
                msg = "Your device has been denied approval.";
            }
            editor.putInt("ApprovalStatus", approvalStatus);
            editor.apply();
            showNotification(getApplicationContext().getString(R.string.app_name), msg, isRegistered);
        }

        // When a message carries both keys, "registration_id" wins and "unregistered" is ignored.
        if (commandData.containsKey("registration_id")) {
            saveRegId(commandData.get("registration_id"));
        } else if (commandData.containsKey("unregistered")) {
            if (commandData.get("unregistered") != null) {
                clearRegId();
            }
        }

        if (commandData.containsKey("command")) {
            // Integer.parseInt throws on a missing or non-numeric value, and that exception leaves
            // onMessageReceived. Command 0 clears all passes, 1 clears only scanned passes, and
            // other numbers do nothing.
            int command = Integer.parseInt(commandData.get("command"));

            PassDatabase database = new PassDatabase(mFirebaseMessagingService.this);
            switch (command) {
                case 0:
                    database.clearAllPasses();
                    break;
                case 1:
                    database.clearScannedPasses();
                    break;
            }
        }


    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData() != null) {
            handleCommandData(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        // A null or empty token is ignored, which leaves the previously stored id in place.
        if (token == null || token.isEmpty())
            return;
        SharedPreferences.Editor editor = getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putString("GCMRegId", token);
        editor.apply();
    }
}
