/*
 * Starts a background upload when a network or Wi-Fi state change arrives, the active network is
 * connected, the pass database holds scanned passes and no sync is already running.
 */
package com.privobex.scanning_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.pass.PassDatabase;

public class InternetConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both broadcast actions lead to the same check, and any other action is ignored.
        if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( cm == null ) {
                return;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()) {
                PassDatabase db = new PassDatabase(context);
                int pendingScans = db.countScannedPasses();
                // Checking syncRunning keeps a burst of connectivity broadcasts from queuing a
                // second sync while one is still uploading.
                if(pendingScans > 0 && !MyAutoSync.syncRunning){
                    Intent syncIntent = new Intent(context, MyAutoSync.class);
                    MyAutoSync.enqueue(context,syncIntent);
                }
            }
        }
    }
}
