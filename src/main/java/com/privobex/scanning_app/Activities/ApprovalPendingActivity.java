/*
 * Shows the stored user name, email and location while an approval request waits, and leaves this
 * screen when the user cancels or when a local "GCMMessage" broadcast arrives. Cancel resets the
 * stored approval status to 0 and opens the request screen. The broadcast's boolean "result" extra
 * opens the laser scanner screen on true and the request screen on false. The receiver is attached
 * only between onResume and onPause, so a broadcast sent while this screen is paused is not
 * handled here.
 */
package com.privobex.scanning_app.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privobex.scanning_app.R;

public class ApprovalPendingActivity extends AppCompatActivity {
    private Button cancelButton;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approval_pending);

        prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

        TextView description = findViewById(R.id.activity_approval_pending_description);
        cancelButton = findViewById(R.id.activity_approval_pending_cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ApprovalStatus", 0);
                // commit writes synchronously, so the status is already 0 when the request screen
                // starts.
                editor.commit();

                startActivity(new Intent(ApprovalPendingActivity.this, RequestApprovalActivity.class));
                finish();
            }
        });

        // Missing keys read as empty strings, so with nothing stored the text is just "\n\n",
        // three blank lines.
        String info = prefs.getString("UserName", "") + "\n" +
                prefs.getString("UserEmail", "") + "\n" + prefs.getString("LocationName", "");
        description.setText(info);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "result" extra counts as false and sends the user back to the request
            // screen.
            Boolean result = intent.getBooleanExtra("result", false);

            if(result)
                startActivity(new Intent(ApprovalPendingActivity.this, LaserScannerActivity.class));
            else
                startActivity(new Intent(ApprovalPendingActivity.this, RequestApprovalActivity.class));

            finish();
        }
    };

    @Override
    protected void onPause() {
        // Paired with the registration in onResume so the receiver is attached once per visible
        // period.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiver, new IntentFilter("GCMMessage"));
    }
}
