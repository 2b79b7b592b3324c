/*
 * Checks which screen SplashScreenActivity starts first, judged by the ApprovalStatus stored in
 * AppSettings and by the build tags. nextScreen stores the status when one is given, builds the
 * splash screen and returns the class of the next activity it started.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.privobex.scanning_app.Activities.ApprovalPendingActivity;
import com.privobex.scanning_app.Activities.LaserScannerActivity;
import com.privobex.scanning_app.Activities.RequestApprovalActivity;
import com.privobex.scanning_app.Activities.RootActivity;
import com.privobex.scanning_app.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private String nextScreen(Integer approvalStatus) {
        Application app = RuntimeEnvironment.getApplication();
        // The notification permission is granted before the splash screen is built, so each route
        // is tested with that permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        if (approvalStatus != null) {
            // commit writes at once, so the value is there when the splash screen reads it. A null
            // status leaves the key untouched.
            app.getSharedPreferences("AppSettings", 0).edit().putInt("ApprovalStatus", approvalStatus).commit();
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesByStoredApprovalStatus() {
        // The unset case must come first, because each later call leaves its status stored for the
        // next one.
        assertEquals(RequestApprovalActivity.class.getName(), nextScreen(null));
        assertEquals(LaserScannerActivity.class.getName(), nextScreen(1));
        assertEquals(ApprovalPendingActivity.class.getName(), nextScreen(2));
    }

    @Test
    public void testKeysBuildOpensRootScreen() {
        // With test-keys among the tags, even an approved device with status 1 goes to
        // RootActivity.
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals(RootActivity.class.getName(), nextScreen(1));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertNotNull(root.findViewById(R.id.main));
    }
}
