/*
 * Shows the outcome of checking the value passed in the launching Intent's "result" extra.
 * onCreate hides everything but a progress bar, reads the stored location id, and starts a
 * TicketVerifier whose callbacks replace the spinner with either an error text and icon or the
 * holder's name and expiry date. Error outcomes are also posted as a JSON log entry over Volley,
 * and the entry goes to the local PassDatabase when the post fails. A valid ticket closes the
 * screen by itself after half a second, and the close button ends it with RESULT_OK.
 */
package com.privobex.scanning_app.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pass.ErrorLog;
import app.pass.PassDatabase;
import app.pass.TagLogger;
import app.pass.TicketError;
import app.pass.TicketVerifier;
import app.pass.UserSettings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privobex.scanning_app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends Activity {
    Button     closeButton;
    TextView   messageView;
    ImageView  statusImage;
    ProgressBar progressBar;
    UserSettings deviceInfo;
    TicketVerifier checker;
    /**
     * Starts as "INVALID", but onCreate replaces it with the Intent extra, which is null when the
     * extra is absent.
     */
    String result = "INVALID";
    String locationId;
    TagLogger logger;

    /**
     * Sends one ErrorLog as a single-item array under "logItems"; the endpoint is picked by the
     * log's isMota value, where 1 selects the first one. If the request errors, or the reply has
     * no boolean "result", the log is stored in PassDatabase instead so it is kept on the device.
     */
    private void sendLog(ErrorLog log) {
        PassDatabase db = new PassDatabase(this);
        RequestQueue queue = Volley.newRequestQueue(this);
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                db.insertErrorLog(log);
            }
        };
        String deviceName = new UserSettings().getUserName(getApplicationContext());
        String requestUrl = log.getIsMota() == 1 ? "https://logs-a.example/scanner/logger" : "https://logs-b.example/scan/Logger.ashx";
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();

            object.put("DeviceName", deviceName);
            object.put("errorId", log.getErrorId());
            object.put("errorDate", log.getErrorDate());
            object.put("locationId", log.getLocationId());
            object.put("extraInfo", log.getExtraInfo());
            array.put(object);

            JSONObject payload = new JSONObject();
            payload.put("logItems", array);

            Response.Listener handleResponse = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // Stopping the queue here, as in the error listener, ends the queue made for
                    // this call once its only request has answered.
                    queue.stop();
                    handleResponse((JSONObject)response);
                }

                public void handleResponse(JSONObject response)
                {
                    try {
                        Log.e("LOGERROR", String.valueOf(response.getBoolean("result")));
                    } catch (JSONException e) { e.printStackTrace(); db.insertErrorLog(log); }
                }
            };

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, requestUrl, payload,
                    handleResponse,
                    onError
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("username", "YOUR_USERNAME");
                    headers.put("password", "YOUR_PASSWORD");
                    return headers;
                }};

            // A new queue is made on every call and stopped by whichever listener answers. The
            // request runs asynchronously, so both listeners fire after this method has returned.
            queue.add(request);
        } catch (JSONException e) { e.printStackTrace(); }
    }


    /**
     * Used by all three failure callbacks: it reveals the close button, message and error icon and
     * hides the progress bar.
     */
    private void showMessage(String message) {
        closeButton.setVisibility(View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_error);
        statusImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        closeButton = findViewById(R.id.button);
        messageView = findViewById(R.id.txtMsg);
        statusImage = findViewById(R.id.imgStatus);
        progressBar = findViewById(R.id.progressBar);

        // Only the progress bar is visible until one of the verifier callbacks replaces it.
        closeButton.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        deviceInfo = new UserSettings();
        locationId = deviceInfo.getLocationId(getApplicationContext());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        logger = new TagLogger("ResultActivity");
        logger.logError(locationId);

        result = getIntent().getStringExtra("result");

        int locationIdInt;
        // A missing or non-numeric stored id, for example null or "abc", makes parseInt throw, and
        // the verifier then receives 0.
        try { locationIdInt = Integer.parseInt(locationId); }
        catch (NumberFormatException nfe) { locationIdInt = 0; }

        checker = new TicketVerifier(result, locationIdInt, this) {
            @Override
            public void onTicketResult(boolean isMota, TicketError error) {
                String english = error.getEnglishMessage();
                String arabic = error.getArabicMessage();
                String msg = english + "\n\n" + arabic;

                showMessage(msg);

                // The ErrorLog gets the enum position plus one, so the first TicketError constant
                // gives 1, along with the location id parsed again from the stored string, the
                // English text and isMota as 0 or 1.
                int isMotaInt = isMota ? 1 : 0;
                sendLog(new ErrorLog(error.ordinal() + 1, Integer.parseInt(locationId), english, isMotaInt));
            }

            @Override
            public void onTicketResultWithArgs(boolean isMota, TicketError error, String[] args) {
                // Both templates are filled with the same args; only INVALID_TICKET also appends
                // args[0] to the Arabic text, using an empty string when it is null.
                String english = String.format(error.getEnglishMessage(), args);
                String arabic = String.format(error.getArabicMessage(), args);
                if (error == TicketError.INVALID_TICKET)
                    arabic += "\n\n" + (args[0] != null ? args[0] : "");
                String msg = english + "\n\n" + arabic;

                showMessage(msg);

                int isMotaInt = isMota ? 1 : 0;
                sendLog(new ErrorLog(error.ordinal() + 1, Integer.parseInt(locationId), english, isMotaInt));
            }

            @Override
            public void onTicketInfo(TicketInfo info, boolean animate) {
                String englishMessage = "Name: " + info.getName() + "\n\n";
                englishMessage += "Expiry date: " + info.getExpiryDate();
                // The second block repeats the name and expiry date with labels from the app's
                // string resources, shown under the English lines.
                String localizedMessage = getResources().getString(R.string.activation_name) + " " + info.getName() + "\n\n";
                localizedMessage += getResources().getString(R.string.expiry_title) + " " + info.getExpiryDate();
                messageView.setText(englishMessage + "\n\n" + localizedMessage);
                messageView.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.ic_valid);
                statusImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The close button stays hidden here, but the delayed performClick still runs its
                // listener, so a valid result finishes with RESULT_OK 500 ms after it is shown.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.performClick();
                    }
                }, 500);
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }
        };

        // Verification starts only after all views and listeners above are set, because the
        // callbacks write to those fields.
        checker.start();
    }
}
