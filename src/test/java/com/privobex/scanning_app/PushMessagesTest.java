/*
 * Robolectric tests of mFirebaseMessagingService. Each message is built with one data pair and
 * passed straight to onMessageReceived, after which the main looper is idled. Approval stores
 * status 1, posts notification 213 and moves waiting screens to LaserScannerActivity. Denial
 * stores status 0 and sends scanner screens back to RequestApprovalActivity. Token and command
 * messages set or clear GCMRegId and clear stored scans or pass records.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.privobex.scanning_app.Activities.ApprovalPendingActivity;
import com.privobex.scanning_app.Activities.LaserScannerActivity;
import com.privobex.scanning_app.Activities.MainScannerActivity;
import com.privobex.scanning_app.Activities.RequestApprovalActivity;

import app.pass.Pass;
import app.pass.PassDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    private SharedPreferences prefs;
    private mFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        prefs = app.getSharedPreferences("AppSettings", 0);
        // create() runs the service's onCreate before any message arrives.
        service = Robolectric.buildService(mFirebaseMessagingService.class).create().get();
    }

    private void receive(String key, String value) {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData(key, value).build());
        // Runs work the service posted to the main thread, such as screen changes, before the
        // assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String nextScreen(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void approvalTakesWaitingScreensToTheScanner() {
        Activity pending = Robolectric.buildActivity(ApprovalPendingActivity.class).setup().get();
        Activity request = Robolectric.buildActivity(RequestApprovalActivity.class).setup().get();
        // Drains the screen the request activity starts on creation, so nextScreen sees the one
        // caused by approval.
        shadowOf(request).getNextStartedActivity();
        receive("registered", "true");

        assertEquals(1, prefs.getInt("ApprovalStatus", 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your device has been approved.", shadowOf(notifications).getNotification(213)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(LaserScannerActivity.class.getName(), nextScreen(pending));
        assertEquals(LaserScannerActivity.class.getName(), nextScreen(request));
        assertTrue(pending.isFinishing());
    }

    @Test
    public void denialTakesScreensBackToTheRequest() {
        Activity pending = Robolectric.buildActivity(ApprovalPendingActivity.class).setup().get();
        Activity laser = Robolectric.buildActivity(LaserScannerActivity.class).setup().get();
        Activity camera = Robolectric.buildActivity(MainScannerActivity.class).setup().get();
        // Drains the camera scan launch so nextScreen sees the move to RequestApprovalActivity.
        shadowOf(camera).getNextStartedActivity();
        // Starts from approved so the reset to 0 is visible.
        prefs.edit().putInt("ApprovalStatus", 1).commit();
        receive("registered", "false");

        // Reading with default 1 means a removed key would fail; the value must be stored as 0.
        assertEquals(0, prefs.getInt("ApprovalStatus", 1));
        assertEquals(RequestApprovalActivity.class.getName(), nextScreen(pending));
        assertEquals(RequestApprovalActivity.class.getName(), nextScreen(laser));
        assertEquals(RequestApprovalActivity.class.getName(), nextScreen(camera));
        assertTrue(laser.isFinishing() && camera.isFinishing());
    }

    @Test
    public void registrationIdsAndCommands() {
        service.onNewToken("token-1");
        assertEquals("token-1", prefs.getString("GCMRegId", ""));
        receive("registration_id", "token-2");
        assertEquals("token-2", prefs.getString("GCMRegId", ""));
        receive("unregistered", "yes");
        // Reading with default null shows that GCMRegId is set to an empty string, not removed.
        assertEquals("", prefs.getString("GCMRegId", null));

        PassDatabase database = new PassDatabase(app);
        database.insertScannedPass(new Pass(901, 2, "2099-12-31", "2026-03-05 09:00:00", false, "N", "K"));
        // An expiry of Long.MAX_VALUE keeps this record from lapsing during the test.
        database.recordPass(901, 2, Long.MAX_VALUE, "2026-03-05 09:00:00");
        receive("command", "1");
        // Command 1 removes the scanned-pass rows but keeps the pass record, which command 0 then
        // removes.
        assertEquals(0, database.countScannedPasses());
        assertEquals(901, database.findPass(901).getPassId());
        receive("command", "0");
        assertNull(database.findPass(901));
    }
}
