/*
 * Robolectric tests of deleting the device's account from the three scanner screens, run against
 * ServersStandIn. confirmDelete adds a device to ServersStandIn.devices and stores its
 * registration id and email in AppSettings for the screen to send. It then opens the screen and
 * confirms the delete dialog. deleteFrom expects the screen to finish, open
 * RequestApprovalActivity and remove the device. The error test answers the delete endpoint with
 * 503 and expects every screen to stay open and start nothing.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.privobex.scanning_app.Activities.LaserScannerActivity;
import com.privobex.scanning_app.Activities.MainActivity;
import com.privobex.scanning_app.Activities.MainScannerActivity;
import com.privobex.scanning_app.Activities.RequestApprovalActivity;
import com.sun.net.httpserver.HttpContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ServersStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Registers a device on the stand-in, stores it as this device's, and confirms its deletion in the screen's menu. */
    private Activity confirmDelete(Class<? extends Activity> screenClass, int menuItem) {
        // Named per screen class, e.g. device-MainActivity, so each call works on its own device
        // entry.
        String name = "device-" + screenClass.getSimpleName();
        ServersStandIn.devices.put(name, new String[]{"reg-" + name, name + "@tickets.example", "5550100", "1"});
        app.getSharedPreferences("AppSettings", 0).edit().putString("GCMRegId", "reg-" + name)
                .putString("UserEmail", name + "@tickets.example").commit();
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        // Drains whatever the screen starts on creation, so later checks see only what the
        // deletion starts.
        shadowOf(screen).getNextStartedActivity();

        assertTrue(shadowOf(screen).clickMenuItem(menuItem));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    private void deleteFrom(Class<? extends Activity> screenClass, int menuItem) throws Exception {
        String name = "device-" + screenClass.getSimpleName();
        Activity screen = confirmDelete(screenClass, menuItem);
        // The server answers asynchronously, so the test waits for the screen to finish before
        // reading its next activity.
        assertTrue(TestSupport.idleUntil(screen::isFinishing));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RequestApprovalActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ServersStandIn.devices.containsKey(name));
    }

    @Test
    public void deleteAccountFromEachScreen() throws Exception {
        deleteFrom(MainActivity.class, R.id.menu_main_scanner_delete_account);
        deleteFrom(LaserScannerActivity.class, R.id.menu_main_scanner_delete_account);
        deleteFrom(MainScannerActivity.class, R.id.btn_delete);
    }

    @Test
    public void errorStatusFromTheDeleteEndpointLeavesEachScreenOpen() throws Exception {
        // Every confirmDelete in the loop then gets a 503 from the delete endpoint.
        HttpContext failing = TestSupport.serve("/scan/DeleteDevice.ashx", 503, "Service Unavailable");
        try {
            for (Activity screen : new Activity[]{confirmDelete(MainActivity.class, R.id.menu_main_scanner_delete_account),
                    confirmDelete(LaserScannerActivity.class, R.id.menu_main_scanner_delete_account),
                    confirmDelete(MainScannerActivity.class, R.id.btn_delete)}) {
                // The bounded wait must end without the screen finishing.
                assertFalse(TestSupport.idleUntil(screen::isFinishing, 1));
                assertNull(shadowOf(screen).getNextStartedActivity());
            }
        } finally {
            // Removes the failing context so it does not outlive this test.
            failing.getServer().removeContext(failing);
        }
    }
}
