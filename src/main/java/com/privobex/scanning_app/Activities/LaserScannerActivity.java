/*
 * Takes codes entered into a focused text field, passes each one through the system clipboard and
 * opens ResultActivity with the code. The field's TextWatcher copies the text to the clipboard and
 * empties the field. The clipboard listener, attached in onResume and removed in onPause, reads
 * the clip and starts the result screen. The screen also takes part in the shared
 * connectivity-receiver scheme and handles local "GCMMessage" broadcasts from onCreate to
 * onDestroy. Its menu offers a location change, account deletion and a sync request.
 */
package com.privobex.scanning_app.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privobex.scanning_app.InternetConnectionReceiver;
import com.privobex.scanning_app.MyAutoSync;
import com.privobex.scanning_app.R;

import api.DeviceApi;
import app.pass.PassDatabase;
import app.pass.UserSettings;
import connectivity.ConnectivityReceiverHolder;

import retrofit2.Response;
import retrofit2.Callback;

import com.android.volley.NoConnectionError;

public class LaserScannerActivity extends AppCompatActivity {
    TextView userNameView;
    TextView locationView;
    TextView versionView;
    EditText codeInput;
    Button scanButton;
    /**
     * Last text copied out of the input field by the watcher.
     */
    private String scannedText;
    ClipboardManager clipboardManager;
    /**
     * Created on the first onResume and reused afterwards, so the add and remove calls in onResume
     * and onPause act on the same instance.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private ConnectivityReceiverHolder connectivityMonitor;
    /**
     * True only if this instance registered the shared connectivity receiver; it gates the
     * unregister in onDestroy.
     */
    private boolean registeredReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_laser_scanner);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        locationView = findViewById(R.id.activity_laser_scanner_location);
        userNameView = findViewById(R.id.activity_laser_scanner_user_name);
        versionView = findViewById(R.id.activity_laser_scanner_version);
        scanButton = findViewById(R.id.activity_laser_scan_button);

        // Attached in onCreate and detached in onDestroy, so denial broadcasts are handled even
        // while another screen covers this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver, new IntentFilter("GCMMessage"));

        versionView.setText("1.6");

        // The connectivity receiver is shared through a singleton holder. Only a screen that finds
        // the holder empty registers one, and only that screen's onDestroy unregisters it and clears
        // the holder.
        connectivityMonitor = ConnectivityReceiverHolder.getInstance();
        if(connectivityMonitor.getReceiver() == null) {
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            InternetConnectionReceiver receiver = new InternetConnectionReceiver();
            // The holder keeps this instance, so another screen that checks the holder at create
            // time skips registering a second receiver.
            registerReceiver(receiver, f);
            connectivityMonitor.setReceiver(receiver);
            registeredReceiver = true;
        }

        try {
            // Reads the same "AppSettings" file the login screen writes; a missing key shows as
            // empty text.
            SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            locationView.setText(prefs.getString("LocationName", ""));
            userNameView.setText(prefs.getString("UserName", ""));
        } catch (Exception ex) { }

        codeInput = findViewById(R.id.activity_scanner_code_input);

        // Focus is given to the field so key input arrives there without a tap.
        codeInput.requestFocus();
        // Scanner input lands in the field; it is moved to the clipboard, whose listener opens the result screen.
        final TextWatcher txwatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("text", codeInput.getText().toString());

                // The watcher removes itself so the setText("") below does not call
                // afterTextChanged again, and reattaches at the end.
                codeInput.removeTextChangedListener(this);
                scannedText = codeInput.getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("q", scannedText);
                // Setting the primary clip fires the listener added in onResume, which opens the
                // result screen; while paused that listener is detached, so nothing opens.
                clipboardManager.setPrimaryClip(clipData);

                Log.e("scannedString", scannedText);
                // Emptying the field readies it for the next code.
                codeInput.setText("");

                codeInput.addTextChangedListener(this);
            }
        };

        codeInput.addTextChangedListener(txwatcher);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainScannerActivity on top of this screen without finishing it.
                startActivity(new Intent(LaserScannerActivity.this, MainScannerActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_scanner, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the screen that registered the shared receiver unregisters it and clears the
        // holder, so the next screen created registers a fresh one.
        if(registeredReceiver && connectivityMonitor.getReceiver() != null) {
            unregisterReceiver(connectivityMonitor.getReceiver());
            connectivityMonitor.setReceiver(null);
        }

        if(gcmReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);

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
                                // Stored settings are cleared before the request screen opens, so
                                // no old approval data carries over.
                                new UserSettings().clearSettings(LaserScannerActivity.this);

                                // finish removes this screen, so Back from the request screen does
                                // not return here.
                                startActivity(new Intent(LaserScannerActivity.this, RequestApprovalActivity.class));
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
                                // Runs only after the user confirms with "Yes"; "No" and cancel
                                // just close the dialog.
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
                int rowsCount = passDatabase.countScannedPasses();
                // A sync is queued only if at least one scanned pass is stored and
                // MyAutoSync.syncRunning is false.
                if(rowsCount > 0 && !MyAutoSync.syncRunning) {
                    Log.i("TestLog", "start");
                    MyAutoSync.enqueue(this, new Intent(this, MyAutoSync.class));
                }

                // The message is chosen from the count whether or not a sync was queued, e.g. 3
                // rows while a sync already runs still gives "3 records are being synced."
                String message = "";
                if(rowsCount == 0)
                    message = "No records to sync.";
                else if(rowsCount == 1)
                    message = "A record is being synced.";
                else
                    message = rowsCount + " records are being synced.";

                androidx.appcompat.app.AlertDialog.Builder syncBuilder = new androidx.appcompat.app.AlertDialog.Builder(LaserScannerActivity.this);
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

    @Override
    public void onPause() {
        super.onPause();

        // Detaching on pause stops clipboard changes made while another screen is in front from
        // opening the result screen here.
        if (clipboardManager != null && clipChangeListener != null)
            clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (clipboardManager != null) {
            // The listener is created only once and kept in the field, so later resumes reuse it.
            if (clipChangeListener == null) {
                clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    public void onPrimaryClipChanged() {
                        // Takes the text of the first item in the new primary clip, which is the
                        // code the watcher just placed there.
                        String scannedString = clipboardManager.getPrimaryClip()
                                .getItemAt(0)
                                .getText()
                                .toString();
                        Log.e("JP", scannedString);

                        Intent resultIntent = new Intent(LaserScannerActivity.this, ResultActivity.class);
                        resultIntent.putExtra("result", scannedString);

                        // The listener detaches itself before starting the result screen, so
                        // further clip changes are ignored until onResume attaches it again.
                        clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
                        startActivity(resultIntent);
                    }
                };
            }
            // Runs on every resume and pairs with the removals in onPause and in the listener
            // itself.
            clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
        }
    }

    private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleResultBroadcast(intent);
        }
    };

    private void handleResultBroadcast(Intent i) {
        // A broadcast with no extras at all is ignored.
        if(i.getExtras() != null) {
            // The default is true, so only an explicit false "result" acts; a broadcast without
            // that key leaves the user here.
            Boolean result = i.getBooleanExtra("result", true);
            if(!result) {
                startActivity(new Intent(LaserScannerActivity.this, RequestApprovalActivity.class));
                // finishAffinity also closes the screens below this one in the task, so Back does
                // not lead back to scanning.
                finishAffinity();
            }
        }
    }

    private void deleteAccount() {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Missing email or registration id are sent as empty strings.
        String email = prefs.getString("UserEmail", "");
        String regId = prefs.getString("GCMRegId", "");
        Uri uri = Uri.parse("https://tickets.example/scan/DeleteDevice.ashx").buildUpon().build();
        Log.e("delete_account", uri.toString());

        DeviceApi api = new DeviceApi();
        api.deleteDevice(uri.toString(), regId, email, new Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable throwable) {
                // Only a lost connection is logged; any other failure is silent and the user stays
                // on this screen.
                if (throwable instanceof NoConnectionError) {
                    Log.e("result check", "No internet access. Please check your internet connection.");
                }
            }

            @Override
            public void onResponse(retrofit2.Call call, Response response) {
                // An HTTP error status means nothing was deleted, so the user stays here.
                if (!response.isSuccessful()) return;
                startActivity(new Intent(LaserScannerActivity.this, RequestApprovalActivity.class));
                // On any successful response, all screens of the task are closed and the request
                // screen is left.
                finishAffinity();
            }
        });
    }
}
