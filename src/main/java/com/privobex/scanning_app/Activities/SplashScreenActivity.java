/*
 * Entry screen that sets the English locale and sends devices showing test keys or an su binary to
 * RootActivity. Other devices are routed by the stored approval status. On Android 13 and later it
 * first asks for the notification permission, and only a grant lets it move on; after a denial it
 * stays open until onRestart checks again. A "first time" flag in the AppSettings preferences
 * decides whether a denied permission is requested again or the user is offered the system
 * settings screen.
 */
package com.privobex.scanning_app.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privobex.scanning_app.R;

import utils.LocaleHelper;
import utils.RootDetector;

public class SplashScreenActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Registered as a field initializer, which runs before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            val -> SplashScreenActivity.this.handlePermissionResult(val));

    /**
     * A denial does nothing and leaves the splash screen open.
     */
    private void handlePermissionResult(Boolean bool) {
        if (bool) {
            try {
                navigateNext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void navigateNext() {
        Intent intent;
        // Status 1 opens the scanner, 0 (also the default when nothing is stored) opens the
        // approval request, and 2 opens the pending screen; any other value returns without
        // navigating or finishing.
        int int_status = this.prefs.getInt("ApprovalStatus", 0);
        if (int_status == 1) {
            intent = new Intent(this, LaserScannerActivity.class);
        } else if (0 == int_status)
            intent = new Intent(this, RequestApprovalActivity.class);
        else if (2 == int_status)
            intent = new Intent(this, ApprovalPendingActivity.class);
        else
            return;

        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", "com.privobex.scanning_app", null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)
            navigateNext();
        else {
            // The launcher is used when Android suggests a rationale or the flag is not yet set;
            // otherwise a dialog offers this app's system settings page, where the permission can
            // be granted by hand.
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS");
            if (shouldShowRationale || !this.prefs.getBoolean("first time", false)) {
                if (!shouldShowRationale) {
                    // Remember that the permission was requested once, so a later denial leads to the settings dialog
                    SharedPreferences.Editor edit = this.prefs.edit();
                    edit.putBoolean("first time", true);
                    edit.commit();
                }
                this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }
            else
                new AlertDialog.Builder(this).setTitle(R.string.PermissionAccreditation_allow_camera)
                        .setMessage(R.string.PermissionAccreditation_allow_camera_msg)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                        .show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.setLocale(this, "en");
        // LocaleHelper runs before super.onCreate and setContentView, ahead of any view inflation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh_screen);
        this.prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);

        // Devices that look rooted are sent to a blocking screen
        RootDetector detector = new RootDetector();
        if (!detector.hasTestKeys() && !detector.hasSuBinary()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestNotificationPermission();
            else navigateNext();
        } else {
            startActivity(new Intent(this, RootActivity.class));
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-runs the permission check when the user comes back, for example from the settings
        // page, so a grant made there continues to the next screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestNotificationPermission();
    }
}
