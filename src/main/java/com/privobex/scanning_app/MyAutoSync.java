/*
 * Uploads locally stored scans and error logs to one of two servers, chosen for each record by its
 * isMota flag. onHandleWork waits briefly for connectivity, removes expired passes, sends error
 * logs and then starts a chain of scan uploads. sendScan posts the pass at the head of
 * pendingScans. Each reply or final failure calls processNextScan, which drops that head and sends
 * the next pass, and finishSync reports the totals once the list is empty. The Volley listeners
 * share this instance's retry counters, tallies, sending flag and scanRequest field, so the chain
 * keeps one scan in flight at a time.
 */
package com.privobex.scanning_app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.pass.ErrorLog;
import app.pass.Pass;
import app.pass.PassDatabase;
import app.pass.TicketVerifier;
import app.pass.UserSettings;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class MyAutoSync extends JobIntentService {
    /**
     * Passes still to upload, in order. Index 0 is the pass whose request is in flight, and
     * processNextScan removes it once that request ends.
     */
    List pendingScans;
    PassDatabase database;
    /**
     * sendScan and sendErrorLogs overwrite this with 5000 before any retry reads it. The scan
     * error listener doubles it after each retry.
     */
    int retryDelay = 2000;
    /**
     * Retries made for the current scan. It is reset to 0 whenever a scan starts, is delivered or
     * is given up.
     */
    int retryCount = 0;
    /**
     * Counts the two-second connectivity waits in onHandleWork and is reset at the start of each
     * work item.
     */
    int connectionChecks = 0;
    /**
     * Set when the work starts and cleared in finishSync, once the last upload has ended, since the
     * service is destroyed as soon as onHandleWork returns. The connectivity receiver reads it to
     * avoid queueing a second sync.
     */
    public static Boolean syncRunning = false;
    /**
     * True while an error log upload is outstanding. onHandleWork skips log sending while it is
     * set, and it is cleared by whichever log listener, of either host, responds or fails.
     */
    boolean sending = false;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * Per-run tallies that finishSync reads to choose the notification text and then resets to
     * zero.
     */
    private int successCount = 0;
    private int failureCount = 0;

    JsonObjectRequest logRequest;
    /**
     * Latest scan request built by sendScan. The error listener re-adds this same object to retry,
     * so it must belong to the pass at the head of pendingScans.
     */
    StringRequest scanRequest;

    /**
     * Picks the final text from the tallies. With both at zero it keeps "completed", and with 2
     * delivered and 1 failed it gives the mixed message with both counts. The text only replaces
     * the progress notification under id 12 if showSyncNotification built it, but syncRunning is
     * cleared either way so the receiver can queue the next run.
     */
    private void finishSync(){
        if(notificationBuilder != null && notificationManager != null){
            String notificationText = "completed";
            if(successCount == 0 && failureCount > 0){
                notificationText = "failed to sync tickets";
            } else if(successCount > 0 && failureCount == 0){
                notificationText = "completed successfully";
            } else if(successCount > 0 && failureCount > 0){
                notificationText = "completed with "+ successCount +" tickets successfully synced and "+failureCount+" tickets failed";
            }
            successCount = 0;
            failureCount = 0;
            // Removes the progress bar
            notificationBuilder.setContentText(notificationText)
                    .setProgress(0,0,false);
            notificationManager.notify(12, notificationBuilder.build());
        }
        syncRunning = false;
        stopSelf();
    }

    /**
     * Every enqueue uses job id 1, which JobIntentService expects to stay constant for one service
     * class.
     */
    public static void enqueue(Context context, Intent work) {
        JobIntentService.enqueueWork(context, MyAutoSync.class, 1, work);
    }

    /**
     * Uses a DNS lookup as a connectivity probe: true when the name resolves, false on
     * UnknownHostException. The lookup blocks, and it is called only from onHandleWork's
     * background thread.
     */
    private boolean hasInternet() {
        try {
            // Resolving the host only succeeds with a working connection
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            return !ipAddr.equals("");
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Keeps the builder and manager in fields so finishSync can later post the result under the
     * same id 12. The channel id "213" is also used by the messaging service's notifications.
     */
    private void showSyncNotification(){
        notificationManager = NotificationManagerCompat.from(this);
        notificationBuilder = new NotificationCompat.Builder(MyAutoSync.this, "213");
        notificationBuilder.setContentTitle("Sync Records")
                .setContentText("Syncing...")
                .setSmallIcon(R.drawable.scan)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // For API >= Oreo we need to create a notification channel first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "213";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Ticketing",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Max 100 with indeterminate true shows a moving bar, because the number of scans is not
        // reported as progress.
        notificationBuilder.setProgress(100, 0, true);
        notificationManager.notify(12, notificationBuilder.build());
    }


    /**
     * Posts the logs without the isMota flag as a "logItems" array, with credential headers, on a
     * new request queue that either listener stops. The sent logs are deleted only when the
     * reply's "result" is true. After an error, a false result or a reply without a boolean
     * "result", they stay stored for the next sync.
     */
    private void sendPrivoBexLogs(JSONArray errorLogs, List<ErrorLog> sentLogs){
        RequestQueue queue = Volley.newRequestQueue(this);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Send Error!
                queue.stop();
                sending = false;
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("logItems", errorLogs);

            Response.Listener responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    queue.stop();
                    try {
                        // getBoolean throws when "result" is missing or is not a boolean. The
                        // catch below still clears sending, so the next run can try again.
                        Boolean booleanValue = object.getBoolean("result");
                        Log.e("LOGERROR", String.valueOf(booleanValue));
                        if (booleanValue) database.deleteErrorLogs(sentLogs); //delete the sent logs once taken
                        retryDelay = 5000;
                        retryCount = 0;
                        sending = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sending = false;
                    }
                }
            };
            String URL = "https://scanportal.example/scan/Logger.ashx";
            logRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonRequest, responseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("username", "YOUR_USERNAME");
                    headers.put("password", "YOUR_PASSWORD");
                    return headers;
                }
            };
            queue.add(logRequest);
        } catch (JSONException e){
            e.printStackTrace();

        }
    }

    /**
     * Uploads the stored error logs. The retry counters are reset, and sending stays true until a
     * log request responds or fails.
     */
    private void sendErrorLogs(){
        // Log uploads never retry, but these counters are shared with sendScan, which resets them
        // again itself.
        retryDelay = 5000;
        retryCount = 0;
        sending = true;
        String deviceName;
        UserSettings settings = new UserSettings();
        deviceName = settings.getUserName(getApplicationContext());

        // Each stored log becomes one JSON object carrying this device's user name as DeviceName,
        // plus its own id, date, location and extra info.
        List<ErrorLog> localErrorLog = database.getErrorLogs();
        try {
            JSONArray motaErrorLogs = new JSONArray();
            JSONArray privoBexErrorLogs = new JSONArray();
            List<ErrorLog> motaLogs = new ArrayList<>(), privoBexLogs = new ArrayList<>();
            for (ErrorLog errorLog : localErrorLog){
                JSONObject object = new JSONObject();
                object.put("DeviceName", deviceName);
                object.put("errorId", errorLog.getErrorId());
                object.put("errorDate", errorLog.getErrorDate());
                object.put("locationId", errorLog.getLocationId());
                object.put("extraInfo", errorLog.getExtraInfo());
                // Logs flagged with isMota == 1 go to sendMotaLogs and all others to
                // sendPrivoBexLogs. sendScan splits scans between the two hosts in the same way.
                if(errorLog.getIsMota() == 1){
                    motaErrorLogs.put(object);
                    motaLogs.add(errorLog);
                } else {
                    privoBexErrorLogs.put(object);
                    privoBexLogs.add(errorLog);
                }
            }
            // A host is contacted only when it has at least one log, so a device with only one
            // kind of log sends a single request.
            if(motaErrorLogs.length()>0){
                sendMotaLogs(motaErrorLogs, motaLogs);
            }
            if(privoBexErrorLogs.length()>0){
                sendPrivoBexLogs(privoBexErrorLogs, privoBexLogs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as sendPrivoBexLogs, but against the second log host and for logs
     * flagged isMota == 1. Deletion again waits for a true "result".
     */
    private void sendMotaLogs(JSONArray errorLogs, List<ErrorLog> sentLogs){
        RequestQueue queue = Volley.newRequestQueue(this);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Send Error!
                queue.stop();
                sending = false;
            }
        };
        TicketVerifier.setCredentials("YOUR_USERNAME", "YOUR_PASSWORD");

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("logItems", errorLogs);

            Response.Listener responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    queue.stop();
                    try {
                        Boolean booleanValue = object.getBoolean("result");
                        Log.e("LOGERROR", String.valueOf(booleanValue));
                        if (booleanValue) database.deleteErrorLogs(sentLogs); //delete the sent logs once taken
                        retryDelay = 5000;
                        retryCount = 0;
                        sending = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sending = false;
                    }
                }
            };
            String URL = "https://statehub.example/scanticket/logger";
            logRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonRequest, responseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("username", "YOUR_USERNAME");
                    headers.put("password", "YOUR_PASSWORD");
                    return headers;
                }
            };
            queue.add(logRequest);
        } catch (JSONException e){
            e.printStackTrace();

        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // If the first probe fails, checks 1 to 3 each sleep two seconds before probing again.
        // Check 4 sets retry and the loop ends, so the work goes on after about six seconds
        // whether or not the connection returned.
        connectionChecks = 0;
        syncRunning = true;

        database = new PassDatabase(this);
        try {
            boolean retry = false;
            if(!hasInternet()){
                do {
                    connectionChecks++;
                    Log.i("TestLog", "Sleep 2 sec");
                    Log.i("TestLog", "Check Connection Num = " + connectionChecks);
                    if(connectionChecks >= 4){
                        retry = true;
                    }
                    else {
                        Thread.sleep(2000);
                    }
                } while(!hasInternet()&& !retry);

            }
        } catch (InterruptedException e) {
            // An interrupted wait also falls through to the upload steps below.
            e.printStackTrace();
        }
        Log.i("TestLog", "after sleep");
        pendingScans = new ArrayList();
        // Runs before the scanned passes are counted, so a pass it removes is neither counted nor
        // uploaded.
        database.deleteExpiredPasses();
        // Skips the log upload while an earlier one is still awaiting its reply.
        if(!sending){
            int pendingErrorLogs = database.countErrorLogs();
            if(pendingErrorLogs>0){
                sendErrorLogs();
            }
        }
        // Only the first scan is sent here, and the rest follow one at a time through
        // processNextScan. With nothing to send, finishSync runs at once and, with no notification
        // built, only clears syncRunning and stops the service.
        if (database.countScannedPasses() > 0) {
            showSyncNotification();

            pendingScans.addAll(database.getScannedPasses());
            sendScan((Pass) pendingScans.get(0));
        } else {
            finishSync();
        }
    }

    /**
     * Posts one pass as a form body and moves the chain on through processNextScan. That happens
     * when the server replies, whether or not the reply is recognised, or when the retries run
     * out.
     */
    public void sendScan(Pass pass) {
        retryDelay = 5000;
        retryCount = 0;

        RequestQueue queue = Volley.newRequestQueue(this);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Try Again in 5 seconds

                if (retryCount < 3) {
                    try {
                        Thread.sleep(retryDelay);
                    } catch (
                            InterruptedException e) {
                        e.printStackTrace();
                        Log.e("ScanSync", e.getMessage());
                    }
                    retryDelay *= 2;
                    retryCount++;
                    // Re-queues the same request on the same queue, which keeps running until the
                    // final failure stops it.
                    queue.add(scanRequest);
                }else {
                    failureCount++;
                    retryDelay = 5000;
                    retryCount = 0;
                    queue.stop();
                    processNextScan();
                }
            }
        };
        Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                try {
                    // A "Status" of "True" or of "False" both count as delivered and remove the
                    // pass. A missing or other status, or a body that is not JSON, leaves the pass
                    // stored for a later sync and changes neither tally.
                    JSONObject object = new JSONObject(string);
                    String status = "";
                    if (object.has("Status")) {
                        status = object.getString("Status");
                    }
                    if (status.equals("True") || status.equals("False")) {
                        successCount++;
                        database.deleteScannedPass(pass);
                        retryDelay = 5000;
                        retryCount = 0;
                    }
                } catch (JSONException e) {

                }
                // The queue is stopped in every reply case before the next pass gets a queue of
                // its own.
                queue.stop();
                processNextScan();
            }
        };

        String URL = "https://scanportal.example/scan/OfflineScan.ashx";
        // Passes flagged isMota == 1 go to the second host, matching how sendErrorLogs splits the
        // logs.
        if(pass.getIsMota() == 1) {
            URL = "https://statehub.example/scanticket/offlinescan";
        }
        final UserSettings settings = new UserSettings();
        final String locationId = settings.getLocationId(getApplicationContext());
        String deviceName = settings.getUserName(getApplicationContext());

        // Rebuilding the URL adds no parameters, because the pass fields travel in the body.
        Uri builtUri = Uri.parse(URL).buildUpon()
                .build();
        String correctedUrl = builtUri.toString();
        Log.e("offline_scan", correctedUrl+"\n numberOfScans: "+pass.getNumberOfScans());
        TicketVerifier.setCredentials("YOUR_USERNAME", "YOUR_PASSWORD");


        scanRequest = new StringRequest(Request.Method.POST, builtUri.toString(), responseListener, errorListener) {
            @Override
            public byte[] getBody() {
                String requestBody = null;
                try {
                    // getEncodedQuery joins percent-encoded key=value pairs with "&", for example
                    // PassId=7&PassTypeId=2 and so on. PassLocationDate is the stored scan time
                    // with ".000" appended.
                    requestBody = new Uri.Builder()
                    .appendQueryParameter("PassId",String.valueOf(pass.getPassId()))
                    .appendQueryParameter("PassTypeId",String.valueOf(pass.getPassType()))
                    .appendQueryParameter("LocationId", String.valueOf(locationId))
                    .appendQueryParameter("PassNu", String.valueOf(pass.getPassNumber()))
                    .appendQueryParameter("PassKey", String.valueOf(pass.getPassKey()))
                    .appendQueryParameter("PassLocationDate", pass.getScanTime() + ".000")
                    .appendQueryParameter("DeviceName", deviceName)
                    .build().getEncodedQuery();

                    return requestBody != null ? requestBody.getBytes("utf-8") : null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("username", "YOUR_USERNAME");
                headers.put("password", "YOUR_PASSWORD");
                return headers;
            }
        };
        queue.add(scanRequest);
    }

    /**
     * Drops the pass just handled from the head, then sends the next pass or ends the run. The
     * size check before remove keeps an empty list from throwing.
     */
    protected void processNextScan() {
        if (pendingScans.size() > 0) {
            pendingScans.remove(0);
        }
        if (pendingScans.size() > 0) {
            sendScan((Pass) pendingScans.get(0));
        } else {
            finishSync();
        }
    }
}
