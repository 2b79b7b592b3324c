/*
 * Landing screen after login: two buttons open MainScannerActivity and LaserScannerActivity. It
 * registers the shared connectivity receiver when no screen holds one yet, and unregisters it in
 * onDestroy only if it did the registering. Its menu offers a location change, account deletion
 * through DeviceApi and a report of how many scanned passes are stored.
 */
package com.privobex.scanning_app.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.privobex.scanning_app.InternetConnectionReceiver;
import com.privobex.scanning_app.R;

import api.DeviceApi;
import app.pass.PassDatabase;
import connectivity.ConnectivityReceiverHolder;

import retrofit2.Response;
import retrofit2.Callback;

import com.android.volley.NoConnectionError;

public class MainActivity extends AppCompatActivity {
    private Button scannerButton;
    private Button laserScannerButton;
    private ConnectivityReceiverHolder connectivityMonitor;
    /**
     * True only when this instance registered the shared receiver.
     */
    private boolean registeredReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        scannerButton = findViewById(R.id.activity_main_scan_button);
        laserScannerButton = findViewById(R.id.activity_main_scan_laser_button);

        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MainScannerActivity.class));
            }
        });

        laserScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LaserScannerActivity.class));
            }
        });

        connectivityMonitor = ConnectivityReceiverHolder.getInstance();
        // If another screen already registered a receiver, this screen only keeps the holder
        // reference and never unregisters anything.
        if(connectivityMonitor.getReceiver() == null)
        {
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            InternetConnectionReceiver receiver = new InternetConnectionReceiver();
            registerReceiver(receiver, f);
            connectivityMonitor.setReceiver(receiver);
            registeredReceiver = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_scanner, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The shared receiver is unregistered here and the holder cleared, only by the screen that
        // registered it, so the next screen created registers a fresh one.
        if(registeredReceiver && connectivityMonitor.getReceiver() != null){
            unregisterReceiver(connectivityMonitor.getReceiver());
            connectivityMonitor.setReceiver(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Dialog dialog;
        int id = item.getItemId();
        switch(id){
            case R.id.menu_main_scanner_change_location_settings:
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                Dialog locationDialog = builder.setMessage("Are you sure you want to change your location settings? You will not be able to scan tickets until an admin approves your location change request.")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Switches to the request screen and closes this one; stored
                                // settings are left as they are.
                                startActivity(new Intent(MainActivity.this, RequestApprovalActivity.class));
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                locationDialog.show();
                break;
            case R.id.menu_main_scanner_delete_account:
                androidx.appcompat.app.AlertDialog.Builder deleteBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                Dialog deleteDialog = deleteBuilder.setMessage("Are you sure you want to delete your account?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only after "Yes"; "No" or cancel just dismiss the dialog.
                                deleteAccount();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                deleteDialog.show();
                break;
            case R.id.options_menu_sync:
                PassDatabase passDatabase = new PassDatabase(this);
                // Only the count of stored scanned passes is read here, and the message below is
                // built from it alone.
                int rowsCount = passDatabase.countScannedPasses();

                String message = "";
                // The text depends on the count: 0 gives "No records to sync.", 1 gives the
                // singular form, and 5 gives "5 records are being synced."
                if(rowsCount == 0)
                    message = "No records to sync.";
                else if(rowsCount == 1)
                    message = "A record is being synced.";
                else
                    message = rowsCount + " records are being synced.";

                androidx.appcompat.app.AlertDialog.Builder syncBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                syncBuilder.setMessage(message)
                        .setCancelable(true)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                dialog = syncBuilder.create();
                dialog.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void deleteAccount() {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Missing email or registration id are sent as empty strings to the delete call.
        String email = prefs.getString("UserEmail", "");
        String regId = prefs.getString("GCMRegId", "");
        Uri uri = Uri.parse("https://tickets.example/scan/DeleteDevice.ashx").buildUpon().build();
        Log.e("delete_account", uri.toString());

        DeviceApi api = new DeviceApi();
        api.deleteDevice(uri.toString(), regId, email, new Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable throwable) {
                // Only a lost connection is logged; other failures give no feedback and the screen
                // stays open.
                if (throwable instanceof NoConnectionError) {
                    Log.e("result check", "No internet access. Please check your internet connection.");
                }
            }

            @Override
            public void onResponse(retrofit2.Call call, Response response) {
                // An HTTP error status means nothing was deleted, so the user stays here.
                if (!response.isSuccessful()) return;
                startActivity(new Intent(MainActivity.this, RequestApprovalActivity.class));
                // Only this screen is finished, so any screens below it in the back stack remain.
                finish();
            }
        });
    }
}
