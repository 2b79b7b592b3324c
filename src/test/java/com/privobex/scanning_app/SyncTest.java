/*
 * Tests how MyAutoSync uploads stored scans and error logs, and the ways that upload gets started,
 * against ServersStandIn and a PassDatabase on the Robolectric application. setUp names the device
 * Gate One at location 1 in AppSettings, and both values show up in what the server keeps. runSync
 * calls onHandleWork directly and watches notification 12 until its text gives the outcome. Other
 * tests inspect the JobScheduler to see whether a broadcast or a menu queued the sync. A further
 * test covers ResultActivity's error logs for refused tickets, which are either sent at once or
 * kept in the database.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.privobex.scanning_app.Activities.LaserScannerActivity;
import com.privobex.scanning_app.Activities.MainActivity;
import com.privobex.scanning_app.Activities.ResultActivity;

import app.pass.ErrorLog;
import app.pass.Pass;
import app.pass.PassDatabase;
import connectivity.ConnectivityReceiverHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.ServersStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Application app;
    private PassDatabase database;
    private JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        database = new PassDatabase(app);
        jobs = TestSupport.jobScheduler(app);
        app.getSharedPreferences("AppSettings", 0).edit().putString("UserName", "Gate One").putInt("LocationId", 1).commit();
    }

    private String syncNotificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(12);
        // Gives null until notification 12 has been posted.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Runs the sync as JobScheduler would, until its notification gives the outcome. */
    private String runSync(int seconds) throws Exception {
        ServiceController<MyAutoSync> controller = Robolectric.buildService(MyAutoSync.class).create();
        // onHandleWork runs on the created service without JobScheduler, and its outcome is posted
        // later, hence the wait on the notification text.
        controller.get().onHandleWork(new Intent());
        // Stops on a completed or failed text or after the given seconds. The result of idleUntil
        // is ignored, so a timeout shows up only in the text returned below.
        TestSupport.idleUntil(() -> syncNotificationText().startsWith("completed") || syncNotificationText().startsWith("failed"), seconds);
        controller.destroy();
        return syncNotificationText();
    }

    @Test
    public void syncUploadsScansAndLogsAndDropsExpiredPasses() throws Exception {
        database.insertErrorLog(new ErrorLog(7, 1, "mota log", 1));
        database.insertErrorLog(new ErrorLog(5, 1, "plain log", 0));
        // The fifth Pass argument is true for 801 and false for 802. Their scans are expected at
        // /scanticket/offlinescan and /scan/OfflineScan.ashx respectively.
        database.insertScannedPass(new Pass(801, 2, "2099-12-31", "2026-03-01 09:00:00", true, "N-801", "K-801"));
        database.insertScannedPass(new Pass(802, 2, "2099-12-31", "2026-03-01 09:05:00", false, "N-802", "K-802"));
        // Pass 803, with 1000 as its third value, is expected to be dropped by the sync, while
        // 804, with Long.MAX_VALUE, stays.
        database.recordPass(803, 2, 1000L, "2020-01-01 10:00:00");
        database.recordPass(804, 2, Long.MAX_VALUE, "2026-03-01 09:05:00");
        // The count taken before the sync lets the test wait below until the Volley network
        // threads started during the sync have ended.
        long threads = TestSupport.volleyThreads();

        assertEquals("completed successfully", runSync(10));
        assertTrue(TestSupport.idleUntil(() -> database.countErrorLogs() == 0));
        assertTrue(TestSupport.idleUntil(() -> TestSupport.volleyThreads() <= threads));
        assertEquals(0, database.countScannedPasses());
        assertNull(database.findPass(803));
        assertNotNull(database.findPass(804));
        // Each kept scan carries LocationId 1 from setUp rather than the pass's own 2, and its
        // time gains .000 milliseconds.
        assertTrue(ServersStandIn.scans.contains("801|1|2026-03-01 09:00:00.000 at statehub.example/scanticket/offlinescan"));
        assertTrue(ServersStandIn.scans.contains("802|1|2026-03-01 09:05:00.000 at scanportal.example/scan/OfflineScan.ashx"));
        String logs = String.join("\n", ServersStandIn.logs);
        // The log item starts with the DeviceName from setUp followed by the errorId, and the
        // message text comes later in the item.
        assertTrue(logs, logs.matches("(?s).*statehub.example/scanticket/logger \\{\"DeviceName\":\"Gate One\",\"errorId\":7,.*mota log.*"));
        assertTrue(logs, logs.matches("(?s).*scanportal.example/scan/Logger.ashx \\{\"DeviceName\":\"Gate One\",\"errorId\":5,.*plain log.*"));
    }

    @Test
    public void scanThatCannotBeUploadedStaysStored() throws Exception {
        database.insertScannedPass(new Pass(811, 2, "2099-12-31", "2026-03-02 09:00:00", false, "N-811", "K-811"));
        // With the server stopped, every upload fails. start() in finally brings it back for later
        // tests, and 60 seconds are allowed for the failure to be reported.
        ServersStandIn.stop();
        try {
            assertEquals("failed to sync tickets", runSync(60));
        } finally {
            ServersStandIn.start();
        }
        // A scan that could not be uploaded stays in the database for a later sync.
        assertEquals(1, database.countScannedPasses());
    }

    @Test
    public void syncInFlightKeepsLaterLogsAndBlocksASecondSync() throws Exception {
        database.insertErrorLog(new ErrorLog(7, 1, "sent log", 1));
        database.insertScannedPass(new Pass(851, 2, "2099-12-31", "2026-03-05 09:00:00", false, "N-851", "K-851"));
        ServiceController<MyAutoSync> controller = Robolectric.buildService(MyAutoSync.class).create();
        // The service is destroyed without waiting, so the first sync is still in flight when the
        // later log is added.
        controller.get().onHandleWork(new Intent());
        controller.destroy();
        database.insertErrorLog(new ErrorLog(5, 1, "later log", 0));

        new InternetConnectionReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Although a scan is stored, the broadcast queues no job while the first sync still runs.
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertTrue(TestSupport.idleUntil(() -> !MyAutoSync.syncRunning && database.countErrorLogs() < 2));
        // The sync deleted only the log it had sent, and the log added during it remains.
        assertEquals(1, database.countErrorLogs());
        assertEquals("later log", ((ErrorLog) database.getErrorLogs().get(0)).getExtraInfo());
    }

    @Test
    public void sharedConnectivityReceiverStaysWithTheScreenThatRegisteredIt() {
        ConnectivityReceiverHolder holder = ConnectivityReceiverHolder.getInstance();
        // Starting from an empty holder makes MainActivity the screen that registers the shared
        // receiver.
        holder.setReceiver(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BroadcastReceiver shared = holder.getReceiver();
        // A second screen built and destroyed must neither replace the held receiver nor
        // unregister it from the application.
        Robolectric.buildActivity(LaserScannerActivity.class).setup().destroy();
        assertSame(shared, holder.getReceiver());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == shared));
        main.destroy();
        // Destroying the screen that registered the receiver clears the holder.
        assertNull(holder.getReceiver());
    }

    @Test
    public void connectivityBroadcastStartsSyncOnlyWithStoredScans() {
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new InternetConnectionReceiver().onReceive(app, connected);
        // No job is queued without stored scans. After one scan is inserted, the same broadcast
        // queues MyAutoSync.
        assertEquals(0, jobs.getAllPendingJobs().size());
        database.insertScannedPass(new Pass(821, 2, "2099-12-31", "2026-03-03 09:00:00", false, "N", "K"));
        new InternetConnectionReceiver().onReceive(app, connected);
        assertEquals(MyAutoSync.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void refusedTicketIsLoggedOrKeptWhenTheLogCannotBeSent() throws Exception {
        // The code lists only location 4, so it is refused at location 1, and the log posted for
        // it must reach /scanner/logger with errorId 5.
        String motaElsewhere = TestSupport.ticket("1|831|2|N|K|Fay|2099-12-31|30|4:1");
        long threads = TestSupport.volleyThreads();
        Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class).putExtra("result", motaElsewhere)).setup();
        assertTrue(TestSupport.idleUntil(() -> String.join("\n", ServersStandIn.logs)
                .contains("logs-a.example/scanner/logger {\"DeviceName\":\"Gate One\",\"errorId\":5,")));
        assertTrue(TestSupport.idleUntil(() -> TestSupport.volleyThreads() <= threads));

        ServersStandIn.stop();
        try {
            // With the server down, the refusal's log cannot be sent. It is kept in the database
            // instead, with the shown message as its extra info.
            Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class).putExtra("result", "not a ticket")).setup();
            assertTrue(TestSupport.idleUntil(() -> database.countErrorLogs() == 1));
        } finally {
            ServersStandIn.start();
        }
        assertEquals("An error occurred. Try again", ((ErrorLog) database.getErrorLogs().get(0)).getExtraInfo());
    }

    private static String syncMenuMessage(Class<? extends android.app.Activity> screenClass) {
        android.app.Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        // Makes a missing sync menu item fail here rather than at the dialog read.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.options_menu_sync));
        return TestSupport.latestDialogMessage();
    }

    @Test
    public void syncMenusCountStoredScans() {
        assertEquals("No records to sync.", syncMenuMessage(MainActivity.class));
        assertEquals(0, jobs.getAllPendingJobs().size());
        database.insertScannedPass(new Pass(841, 2, "2099-12-31", "2026-03-04 09:00:00", false, "N", "K"));
        // With one stored scan, both screens show the same message, but only LaserScannerActivity
        // queues MyAutoSync, while MainActivity leaves the scheduler empty.
        assertEquals("A record is being synced.", syncMenuMessage(MainActivity.class));
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertEquals("A record is being synced.", syncMenuMessage(LaserScannerActivity.class));
        assertEquals(MyAutoSync.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }
}
