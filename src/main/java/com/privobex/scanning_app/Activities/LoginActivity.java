/*
 * Checks the email and password on the device, then POSTs them with Volley. On a "success" reply
 * it stores the location id, name and device code and sets approval status 1 in "AppSettings". It
 * also adds a location name from LocationRepository when one is found, then opens MainActivity. A
 * "failed" reply shows the server's message as a toast when one is present. The text link opens
 * the approval request screen instead.
 */
package com.privobex.scanning_app.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privobex.scanning_app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import locations.LocationRepository;
import model.Location;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class LoginActivity extends AppCompatActivity {
    private EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;
    private LocationRepository locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        emailInput = findViewById(R.id.activity_login_email_input);
        passwordInput = findViewById(R.id.activity_login_password_input);
        TextView sendRequestButton = findViewById(R.id.activity_login_send_request);
        loginButton = findViewById(R.id.activity_login_login_button);

        try {
            // A constructor failure is swallowed and leaves the field null; the later lookup sits
            // in its own catch, so login still succeeds without a location name.
            locationService = new LocationRepository(this);
        }catch (Exception ex){ }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Checks run in order, empty fields first, then length: "abcd" (4 characters) gets
                // the length message, and "abcde" is sent.
                if(email.isEmpty() || password.isEmpty())
                    showErrorDialog("Please make sure to fill all fields.");
                else if(password.length() < 5)
                    showErrorDialog("The password must be at least 5 characters");
                else
                    sendLoginRequest(email, password);
            }
        });

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RequestApprovalActivity.class));
            }
        });
    }

    private void sendLoginRequest(String email, String password) {
        String url = "https://tickets.example/scan/Login.ashx";

        Response.ErrorListener failListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a NoConnectionError shows a dialog; other failures give the user no
                // feedback.
                if(error instanceof NoConnectionError){
                    showErrorDialog("Unable to connect to server. Please check your internet connectivity.");
                }
            }
        };

        // A new request queue is built for each login attempt.
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);

                    // A status other than "success" or "failed" does nothing, and a reply without
                    // "status" throws a JSONException, which is only printed.
                    if(res.getString("status").equals("success")) {
                        String locationId = res.getString("locationid");
                        String name = res.getString("name");
                        String deviceid = res.getString("devicecode");

                        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        // The server's locationid string must parse as an int, e.g. "12" is stored
                        // as 12.
                        editor.putInt("LocationId", Integer.parseInt(locationId));
                        editor.putString("UserName", name);
                        editor.putString("DeviceId", deviceid);
                        editor.putInt("ApprovalStatus", 1);

                        try {
                            Location loc = locationService.getLocation(locationId);
                            // A name is stored only when both the location and its name are
                            // non-null, as title, a space, then name: title "Gate" and name "A"
                            // give "Gate A".
                            if(loc != null)
                                if(loc.getName() != null)
                                    editor.putString("LocationName", loc.getTitle() + " " + loc.getName());
                        }catch (Exception ex){ }

                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so MainActivity already sees the new values.
                        editor.apply();

                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish();
                    } else if(res.getString("status").equals("failed")){
                        if(res.has("message") && !res.isNull("message")){
                            String message = res.getString("message");
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, failListener)
        {
            @Override
            public Map getHeaders() {
                // Fixed header values go with every login request, separate from the user's form
                // fields in getParams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", "API_USERNAME");
                params.put("password", "API_PASSWORD");

                return params;
            }

            @Override
            protected Map getParams() {
                // The form body of the POST; email and password are the values passed to this
                // method.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);

                return params;
            }
        };

        // Uses Volley's default timeout, retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    private void showErrorDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        Dialog dialog = builder.setMessage(message)
                .setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        dialog.show();
    }
}
