/*
 * Runs a loop of camera QR scans: each decoded value goes to ResultActivity, and when that
 * activity returns, scanning starts again, until the user cancels a scan. The lastResult field
 * links the two halves of that loop, because handleScanResult writes it and onActivityResult reads
 * it. Camera permission is requested with code 200, and the permission callback launches the
 * scanner. Alongside scanning, the activity listens for local "GCMMessage" broadcasts that can
 * send the user back to RequestApprovalActivity. Its menu offers a location-change reset, a manual
 * sync of stored scans and account deletion through DeviceApi.
 */
package com.privobex.scanning_app.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.ActivityCompat;

import com.privobex.scanning_app.MyAutoSync;
import com.privobex.scanning_app.R;

import api.DeviceApi;

import app.pass.PassDatabase;
import app.pass.UserSettings;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import io.github.g00fy2.quickie.QRResult;
import io.github.g00fy2.quickie.ScanQRCode;

import com.android.volley.NoConnectionError;

public class MainScannerActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * AndroidX requires; each result arrives in handleScanResult.
     */
    private final ActivityResultLauncher scanLauncher = registerForActivityResult(new ScanQRCode(), this::handleScanResult);
    /**
     * Holds the most recent scan outcome, set before any branching in handleScanResult, so
     * onActivityResult can tell whether the scan that just ended was a success.
     */
    public Object lastResult;
    /**
     * Forwards every "GCMMessage" broadcast to handleRevocation; registered in onCreate and
     * unregistered in onDestroy, so it listens for the whole life of the activity, not only while
     * it is visible.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainScannerActivity.this.handleRevocation(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        switch (requestCode) {
            // returned from ResultActivity: scan again after a successful scan
            case 13:
                Log.i("TestLog", "Scanning stopped");

                // The resultCode from ResultActivity is never checked, so any return, including a
                // back press there, restarts scanning as long as the last scan succeeded.
                if (lastResult instanceof QRResult.QRSuccess) {
                    requestCameraAndScan();
                }
                break;
        }
    }


    public MainScannerActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The scan starts immediately; this activity sets no layout of its own.
        requestCameraAndScan();

        // Uses the same action string as RequestApprovalActivity, so both screens react to the
        // same messages, each reading the "result" extra with a different default.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(messageReceiver,
                        new IntentFilter("GCMMessage"));

        Log.i("TestLog", "Scanning started");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    protected void onDestroy() {

        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();

        Log.i("TestLog", "Scanning stopped");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 200 is the code passed by requestCameraAndScan. The scanner is launched without looking
        // at grantResults, so it opens even when the permission was refused.
        switch (requestCode) {
            case 200:
                scanLauncher.launch(null);
                break;

            default:
                break;
        }
    }

    private void requestCameraAndScan() {
        // Before API 23 (M), permissions are granted at install time, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanLauncher.launch(null);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scanner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        AlertDialog dialog;
        switch (item.getItemId()) {
            // On confirmation, stored settings are cleared and the user goes to
            // RequestApprovalActivity; finishing here keeps back navigation from reaching the
            // scanner.
            case R.id.revoke_btn:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to change your location settings? You will not be able to scan tickets until an admin approves your location change request.")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UserSettings settings = new UserSettings();
                                settings.clearSettings(MainScannerActivity.this);

                                MainScannerActivity.this.startActivity(new Intent(MainScannerActivity.this, RequestApprovalActivity.class));
                                MainScannerActivity.this.finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                dialog = builder.create();
                dialog.show();

                return true;

            case R.id.btn_sync:
                PassDatabase passDatabase = new PassDatabase(this);
                // The same count drives both the sync and the message. MyAutoSync.syncRunning
                // prevents a second enqueue, but the message is still shown; for example, n = 5
                // gives "5 records are being synced." even when a sync was already running.
                int n = passDatabase.countScannedPasses();
                if (n > 0) {
                    if (!MyAutoSync.syncRunning) {
                        Log.i("TestLog", "start");
                        MyAutoSync.enqueue(this, new Intent(this, MyAutoSync.class));
                    }
                }
                String message;
                if (n == 0) {
                    message = "No records to sync.";
                } else if (n == 1) {
                    message = "A record is being synced.";
                } else {
                    message = n + " records are being synced.";
                }

                builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setCancelable(true)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });
                dialog = builder.create();
                dialog.show();

                return true;

            case R.id.btn_delete:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to delete your account?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletion happens only after the user confirms; deleteAccount
                                // itself does not ask again.
                                MainScannerActivity.this.deleteAccount();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                dialog = builder.create();
                dialog.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Success passes the raw text as the "result" extra under request code 13, which
     * onActivityResult uses to restart the loop. Cancel finishes the activity, which ends the
     * loop. Error and missing-permission outcomes are only logged, so the activity stays open with
     * no scanner showing.
     */
    private void handleScanResult(Object result) {
        String newMsg = null;

        lastResult = result;
        if (result instanceof QRResult.QRSuccess) {
            QRResult.QRSuccess success = (QRResult.QRSuccess) result;
            String resultString = success.getContent().getRawValue();
            Log.v("TestLog", resultString);

            Intent myIntent = new Intent(this, ResultActivity.class);
            myIntent.putExtra("result", resultString);
            startActivityForResult(myIntent, 13);
        } else if (result instanceof QRResult.QRUserCanceled) {
            // User canceled the scan
            Log.v("TestLog", "User canceled");
            finish();
        } else if (result instanceof QRResult.QRError) {
            // An error occurred
            newMsg = "error";
        } else if (result instanceof QRResult.QRMissingPermission) {
            // User denied or revoked the camera permission
            newMsg = "Missing permission";
        }

        if (null != newMsg) Log.v("TestLog", newMsg);
    }

    private void handleRevocation(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The default is true, so a broadcast whose extras lack "result" counts as approved;
            // only an explicit false sends the user back. finishAffinity also closes the
            // activities below this one in the task, so back cannot return to scanning.
            Boolean isApproved = intent.getBooleanExtra("result", true);
            if (!isApproved) {

                Intent myIntent = new Intent(this, RequestApprovalActivity.class);
                startActivity(myIntent);
                finishAffinity();

            }
        }
    }

    private void deleteAccount() {
        // These are the values RequestApprovalActivity stores: "GCMRegId" from the messaging token
        // and "UserEmail" after an accepted request. A missing key is sent as an empty string.
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        String email = prefs.getString("UserEmail", "");
        String token = prefs.getString("GCMRegId", "");

        DeviceApi api = new DeviceApi();
        // The URI carries no query parameters; token and email go to deleteDevice as separate
        // arguments.
        Uri builtUri = Uri.parse("https://scanner.example/scan/DeleteDevice.ashx")
                .buildUpon()
                .build();
        Log.e("delete_account", builtUri.toString());

        api.deleteDevice(builtUri.toString(), token, email, new Callback() {
            @Override
            public void onResponse(final Call call, Response response) {
                // Any successful response leads back to approval. The response body is not
                // checked. An HTTP error status means nothing was deleted, so the user stays here.
                if (!response.isSuccessful()) return;
                Intent myIntent = new Intent(MainScannerActivity.this, RequestApprovalActivity.class);
                startActivity(myIntent);
                finish();
            }

            @Override
            public void onFailure(final Call call, Throwable error) {
                // Only NoConnectionError failures are logged. On any failure the activity stays
                // open and nothing is shown.
                if (error instanceof NoConnectionError) {

                    Log.e("result check", "No internet access. Please check your internet connection.");
                }

            }
        });


    }


}
