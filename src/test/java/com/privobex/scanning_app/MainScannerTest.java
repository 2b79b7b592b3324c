/*
 * Robolectric tests of MainScannerActivity with camera permission granted. They check the options
 * menu and the sync that schedules MyAutoSync for stored scans. They follow a camera scan that
 * returns a code through ResultActivity and back to another scan. They also check that only
 * RESULT_CANCELED from the scan closes the screen.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.Menu;

import com.privobex.scanning_app.Activities.MainScannerActivity;
import com.privobex.scanning_app.Activities.ResultActivity;

import app.pass.Pass;
import app.pass.PassDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScannerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void menuShowsItsItemsAndSyncEnqueuesStoredScans() {
        PassDatabase database = new PassDatabase(app);
        database.insertScannedPass(new Pass(1, 2, "2099-12-31", "2026-01-01 10:00:00", false, "N1", "K1"));
        // Two stored scans give the count of two in the sync message.
        database.insertScannedPass(new Pass(2, 2, "2099-12-31", "2026-01-01 10:01:00", true, "N2", "K2"));
        // Taken before the screen opens so the test can read the pending jobs after sync.
        JobScheduler jobs = TestSupport.jobScheduler(app);
        MainScannerActivity screen = Robolectric.buildActivity(MainScannerActivity.class).setup().get();

        Menu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        // The menu holds three items: revoke, delete and sync.
        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.revoke_btn));
        assertNotNull(menu.findItem(R.id.btn_delete));

        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.btn_sync)));
        assertEquals("2 records are being synced.", TestSupport.latestDialogMessage());
        // The first pending job must run the MyAutoSync service.
        assertEquals(MyAutoSync.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    /**
     * Asserts that a camera scan was launched for a result, and consumes it so the next call sees
     * only a later launch.
     */
    private static ShadowActivity.IntentForResult scannerLaunch(ShadowActivity screen) {
        ShadowActivity.IntentForResult launch = screen.getNextStartedActivityForResult();
        assertNotNull("the camera scan was not launched", launch);
        return launch;
    }

    @Test
    public void scannedCodeOpensResultAndItsReturnScansAgain() {
        MainScannerActivity screen = Robolectric.buildActivity(MainScannerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The code arrives in the "quickie-value" extra, and the screen forwards it to
        // ResultActivity as "result".
        shadow.receiveResult(scannerLaunch(shadow).intent, Activity.RESULT_OK, new Intent().putExtra("quickie-value", "CODE-1"));

        ShadowActivity.IntentForResult result = shadow.getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals("CODE-1", result.intent.getStringExtra("result"));
        // Returning from ResultActivity must launch the camera scan again and leave the screen
        // open.
        shadow.receiveResult(result.intent, Activity.RESULT_OK, null);
        scannerLaunch(shadow);
        assertFalse(screen.isFinishing());
    }

    /** A new scanner screen whose camera scan ends with the given result code. */
    private static MainScannerActivity scanEndingWith(int resultCode) {
        MainScannerActivity screen = Robolectric.buildActivity(MainScannerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(scannerLaunch(shadow).intent, resultCode, null);
        return screen;
    }

    @Test
    public void scannerOutcomesOtherThanACode() {
        assertFalse(scanEndingWith(3).isFinishing());
        assertFalse(scanEndingWith(2).isFinishing());
        // Of the three codes tried, only RESULT_CANCELED (0) finishes the screen; 2 and 3 leave it
        // open.
        assertTrue(scanEndingWith(Activity.RESULT_CANCELED).isFinishing());
    }
}
