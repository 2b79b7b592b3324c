package com.privobex.scanning_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.privobex.scanning_app.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServersStandIn;

/**
 * The start command (see README): starts the servers' stand-in, launches the splash screen (the
 * first launcher entry) under Robolectric and prints the screen it opens. -Dapproval.status sets the stored
 * ApprovalStatus first; the notification permission is granted as the user would grant it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ServersStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String status = System.getProperty("approval.status", "");
        if (!status.isEmpty()) {
            app.getSharedPreferences("AppSettings", 0).edit().putInt("ApprovalStatus", Integer.parseInt(status)).commit();
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreenActivity opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }
}
