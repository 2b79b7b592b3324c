/*
 * Registers this device with the server. A username, email, mobile number and location are
 * collected and posted, then the app waits for an admin's approval. onCreate fetches the location
 * list with a Volley GET into two parallel lists that feed the spinner. The submit button checks
 * for blank fields, then runs validateInputs, then DeviceRegistration.submit. That method fetches
 * the Firebase messaging token, stores it in "AppSettings", and only after that task completes
 * posts the AddDevice form. A "true" reply stores the user details and opens
 * ApprovalPendingActivity. A "GCMMessage" local broadcast whose "result" is true moves on to
 * LaserScannerActivity. Both requests share the progressDialog field.
 */
package com.privobex.scanning_app.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privobex.scanning_app.R;

import app.pass.TagLogger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RequestApprovalActivity extends AppCompatActivity {

    EditText usernameField, emailField, mobileField, extraFieldOne, extraFieldTwo;
    Spinner locationSpinner;
    Button submitButton;
    /**
     * Parallel lists, where the same index is the same location: names are Strings and ids are
     * Integers. They are appended together, in server order, by the fetch callback.
     */
    List locationNames, locationIds;
    /**
     * Holds first the location-fetch dialog, then the submission dialog. Each Volley callback
     * dismisses whichever dialog is current at that moment.
     */
    ProgressDialog progressDialog;
    DeviceRegistration registrar;
    TagLogger logger;
    /**
     * Forwards "GCMMessage" broadcasts to handleApprovalGranted; unregistered in onDestroy.
     */
    private BroadcastReceiver approvalReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RequestApprovalActivity.this.handleApprovalGranted(intent);
        }
    };

    public static boolean isValidEmail(String target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * The default here is false, the opposite of the scanner screen's handling, so only an
     * explicit true moves on. An intent with no extras at all is ignored.
     */
    private void handleApprovalGranted(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Boolean isApproved = intent.getBooleanExtra("result", false);
            if (isApproved) {
                Intent myIntent = new Intent(this, LaserScannerActivity.class);
                this.startActivity(myIntent);
                finish();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. Lengths count any characters: "abc" fails the 4-character username minimum, and
     * "12-34-" passes the 6-character mobile minimum.
     */
    private boolean validateInputs() {
        String username = usernameField.getText().toString();
        String email = emailField.getText().toString();
        String mobile = mobileField.getText().toString();

        if (username.length() < 4) {
            usernameField.setError("username should be at least 4 characters");
            return false;
        }

        if (!isValidEmail(email)) {
            emailField.setError("please enter a valid email");
            return false;
        }

        if (mobile.length() < 6) {
            mobileField.setError("please enter a valid mobile number");
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_approval);

        // Created before the request is queued, because both the fetch callback and the submit
        // listener use them.
        locationNames = new ArrayList();
        locationIds = new ArrayList();

        usernameField = findViewById(R.id.username_txt);
        emailField = findViewById(R.id.email_txt);
        mobileField = findViewById(R.id.mobile_txt);
        extraFieldOne = findViewById(R.id.extra_field_one);
        extraFieldTwo = findViewById(R.id.extra_field_two);

        extraFieldOne.setVisibility(View.GONE);
        extraFieldTwo.setVisibility(View.GONE);

        locationSpinner = findViewById(R.id.location_spinner);
        submitButton = findViewById(R.id.submit_btn);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(approvalReceiver,
                        new IntentFilter("GCMMessage"));
        // The arguments are indeterminate = true and cancelable = false, so the user is blocked
        // until one of the two fetch callbacks dismisses the dialog.
        progressDialog = ProgressDialog.show(RequestApprovalActivity.this, "Fetching Locations", "Please wait...", true,false);


        // Without locations the form cannot be completed, so OK on this non-cancelable dialog
        // closes the activity.
        Response.ErrorListener errorCallback=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {

                    logger.logError("fetch locations request failed: No internet access. Please check your internet connection.");
                }

                else
                {

                    // logger is assigned later in onCreate, but Volley delivers callbacks on the
                    // main thread, which onCreate occupies until it returns.
                    logger.logError("fetch locations request failed: Error= " + error.getMessage());
                }
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RequestApprovalActivity.this);
                builder.setMessage("Failed to fetch locations. Please check your internet connectivity.")
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                RequestApprovalActivity.this.finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };



        Response.Listener<String> callback =  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // strip line breaks and trailing commas before parsing
                String cleanedResponse = response.replace("\n","").replace("\r","").replace(",}","}").replace(",]","]");

                try {
                    JSONObject obj = new JSONObject(cleanedResponse);
                    // Expects a top-level object whose "item" array holds objects with string
                    // fields "Name" and "id"; each id is parsed into an int.
                    JSONArray json= obj.getJSONArray("item");
                    int i=0;


                    // If parsing fails partway, the entries already added stay in both lists.
                    for (i=0;i<json.length();i++){

                        locationNames.add(json.getJSONObject(i).getString("Name"));
                        locationIds.add(Integer.parseInt(json.getJSONObject(i).getString("id")));

                    }

                } catch (JSONException e) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(RequestApprovalActivity.this);
                    builder.setMessage("Failed to fetch locations. Please check your internet connectivity.")
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    RequestApprovalActivity.this.finish();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    e.printStackTrace();
                }

                // Runs after both success and JSON failure. An empty list leaves the spinner
                // without a selection (position -1), which the submit listener treats as a blank
                // field.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestApprovalActivity.this, android.R.layout.simple_spinner_item, locationNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                locationSpinner.setAdapter(adapter);

                progressDialog.dismiss();
            }
        };


        // The server credentials go in request headers on the GET, not in the URL.
        StringRequest locationsRequest = new StringRequest(Request.Method.GET, "https://scanner.example/scan/Locations.ashx",
                callback, errorCallback) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("username", "API_USERNAME");
                params.put("password", "API_PASSWORD");

                return params;
            }

        };



        Volley.newRequestQueue(this)
                .add(locationsRequest);

        // Created only after the request is queued; this is safe because no Volley callback can
        // run before onCreate returns on the main thread.
        registrar = new DeviceRegistration();
        logger = new TagLogger("RequestApproval");


        // add button listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = usernameField.getText().toString();
                String email = emailField.getText().toString();
                String mobile = mobileField.getText().toString();

                // One spinner position reads both parallel lists, keeping the name and id of the
                // same location together. An empty list selects no position (-1) and counts as a
                // blank field.
                int position = locationSpinner.getSelectedItemPosition();
                String locationName = position < 0 ? null : (String) locationNames.get(position);
                Integer locationId = position < 0 ? null : (Integer) locationIds.get(position);

                // Blank fields are caught first with a dialog; only filled-in input reaches
                // validateInputs. For example, username "abc" passes this check but then fails
                // there.
                if (username.isEmpty() || email.isEmpty() || mobile.isEmpty() || position < 0) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(RequestApprovalActivity.this);
                    builder1.setMessage("Please make sure to fill all fields.")
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                }
                            });
                    AlertDialog dialog1 = builder1.create();
                    dialog1.show();
                } else {
                    if (validateInputs() == true) {
                        // locationId and locationName come from the same spinner position, so they
                        // always describe the same location.
                        registrar.submit(username, email, mobile, locationId, locationName);
                    }
                }


            }

        });



    }


    /**
     * Pairs with the registration in onCreate, so no broadcast reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if(approvalReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(approvalReceiver);
        }
        super.onDestroy();
    }


    /**
     * An inner class so it can reach the activity's progressDialog, logger and usernameField;
     * submit only starts asynchronous work and returns at once.
     */
    private class DeviceRegistration {
        public void submit( String username, String email, String mobile, Integer locationId,String locationName){

            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            tokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // When the token fetch fails, nothing is stored, and the post that is queued
                    // later sends whatever token was stored before.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = task.getResult().toString();

                    SharedPreferences prefs = RequestApprovalActivity.this.getSharedPreferences(
                            "AppSettings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // apply updates the in-memory preferences immediately, so getBody, which reads
                    // prefs when Volley builds the request, sees the new token.
                    editor.putString("GCMRegId", token);
                    editor.apply();

                }
            });
            // Replaces the fetch dialog in the shared field; only the callbacks below dismiss this
            // one.
            progressDialog = ProgressDialog.show(RequestApprovalActivity.this, "Submitting Request", "Please wait...", true,false);

            Response.Listener<String> callback = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // "DeviceNameExists" must match exactly, while "true" matches in any case, so
                    // "TRUE" also succeeds. Any other reply shows the generic failure dialog.
                    if (response.equals("DeviceNameExists")){
                        progressDialog.dismiss();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(RequestApprovalActivity.this);
                        builder1.setMessage("The username is already used, Please try something else.")
                                .setCancelable(false)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (usernameField != null) {
                                            // The error is set only after OK, which points the
                                            // user to the field to change.
                                            usernameField.setError("Please try something else");
                                        }

                                    }
                                });
                        AlertDialog dialog = builder1.create();
                        dialog.show();
                    }
                    else if (response.equalsIgnoreCase("true")) {

                        SharedPreferences prefs = RequestApprovalActivity.this.getSharedPreferences(
                                "AppSettings", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ApprovalStatus", 2);
                        // Auto-unboxing cannot fail here, because submit is called only when a
                        // spinner position is selected, which makes locationId non-null.
                        editor.putInt("LocationId", locationId);
                        editor.putString("LocationName", locationName);
                        editor.putString("UserName", username);
                        editor.putString("UserEmail", email);
                        editor.apply();
                        progressDialog.dismiss();
                        Intent myIntent = new Intent(RequestApprovalActivity.this, ApprovalPendingActivity.class);
                        RequestApprovalActivity.this.startActivity(myIntent);
                        // Finishing keeps back navigation from returning to the filled-in form.
                        finish();
                    } else {
                        progressDialog.dismiss();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(RequestApprovalActivity.this);
                        builder1.setMessage("Request failed. Try again later or contact support.")
                                .setCancelable(false)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button
                                    }
                                });
                        AlertDialog dialog = builder1.create();
                        dialog.show();
                    }
                }
            };

            Response.ErrorListener errorCallback=new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {

                        logger.logError("No internet access. Please check your internet connection.");
                    }

                    else
                    {

                        logger.logError("Request failed: Error= " + error.getMessage());
                    }

                    // Unlike a failed location fetch, this dialog leaves the form open so the user
                    // can submit again.
                    progressDialog.dismiss();
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(RequestApprovalActivity.this);
                    builder1.setMessage("Unable to connect to server. Please check your internet connectivity and try again.")
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                }
                            });
                    AlertDialog dialog = builder1.create();
                    dialog.show();

                }
            };

            // Captured here but read only inside getBody, after the token listener has had its
            // chance to store a token.
            SharedPreferences prefs = RequestApprovalActivity.this.getSharedPreferences(
                    "AppSettings", MODE_PRIVATE);

            // A new queue is created on every submit.
            RequestQueue queue = Volley.newRequestQueue(RequestApprovalActivity.this);
            Uri builtUri = Uri.parse("https://scanner.example/scan/AddDevice.ashx")
                    .buildUpon()
                    .build();

            StringRequest postRequest = new StringRequest(Request.Method.POST, builtUri.toString(),
                    callback, errorCallback) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", "API_USERNAME");
                    params.put("password", "API_PASSWORD");

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    // The token stored by the listener above, or the one stored before when that
                    // task failed; empty if none has been stored.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("RegistrationId", prefs.getString("GCMRegId", ""))
                            .appendQueryParameter("DeviceName", username)
                            .appendQueryParameter("DeviceEmail", email)
                            .appendQueryParameter("DeviceMobile", mobile)
                            .appendQueryParameter("LocationId", String.valueOf(locationId));

                    byte[] body = null;

                    // The builder holds only query parameters, so this yields the percent-encoded
                    // form body; for example, username "jo ann" becomes DeviceName=jo%20ann.
                    String query = builder.build().getEncodedQuery();

                    try {
                        if (query != null) {
                            body = query.getBytes("utf-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Stays null when there is no query; the body is encoded as UTF-8, matching
                    // the declared content type.
                    return body;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Sent once the token task completes, after its first listener has stored the token.
            tokenTask.addOnCompleteListener(task -> queue.add(postRequest));
        }
    }



}
