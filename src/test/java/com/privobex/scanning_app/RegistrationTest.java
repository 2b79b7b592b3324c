/*
 * Drives the registration form of RequestApprovalActivity against the HTTPS server of
 * ServersStandIn and checks what a submission leaves behind. Each test starts that server and
 * Firebase first. openForm waits for the location spinner, and then fill types the three fields
 * and clicks submit. The valid case plants a Firebase token and follows the accepted form through
 * stored preferences, the device record on the server and the pending screen. It then shows that a
 * second form with the same username is refused. The invalid case shows that validation stops each
 * bad form before any device reaches the server.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.privobex.scanning_app.Activities.ApprovalPendingActivity;
import com.privobex.scanning_app.Activities.RequestApprovalActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ServersStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // ServersStandIn.start returns at once when the server already runs, and the devices it
        // keeps are static, so records from earlier tests in the same run stay.
        TestSupport.startServers();
        // Clears any FirebaseApp left from an earlier test and creates the init provider, which
        // keepFirebaseToken needs before it calls FirebaseMessaging.getInstance().
        TestSupport.startFirebase();
        app = RuntimeEnvironment.getApplication();
    }

    private RequestApprovalActivity openForm() throws Exception {
        RequestApprovalActivity form = Robolectric.buildActivity(RequestApprovalActivity.class).setup().get();
        Spinner locations = form.findViewById(R.id.location_spinner);
        // Waits up to the default ten seconds of idleUntil. Asserting here makes a missing adapter
        // fail the test instead of letting fill act on a half-built form.
        assertTrue(TestSupport.idleUntil(() -> locations.getAdapter() != null));
        return form;
    }

    private static void fill(RequestApprovalActivity form, String username, String email, String mobile) {
        ((EditText) form.findViewById(R.id.username_txt)).setText(username);
        ((EditText) form.findViewById(R.id.email_txt)).setText(email);
        ((EditText) form.findViewById(R.id.mobile_txt)).setText(mobile);
        // Submits whatever location the spinner currently holds, so callers select a location
        // before calling fill when the location matters.
        form.findViewById(R.id.submit_btn).performClick();
    }

    /** Keeps a fresh registration token in Firebase's token store, as its server would have handed it out. */
    private void keepFirebaseToken(String token) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        String appVersion = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(messaging, "metadata"), "getAppVersionCode");
        // getStore, saveToken and the metadata field are private Firebase members reached by name,
        // so this helper depends on those names and parameter lists in the Firebase library in
        // use.
        Object store = ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "getStore", ClassParameter.from(Context.class, app));
        ReflectionHelpers.callInstanceMethod(store, "saveToken", ClassParameter.from(String.class, ""),
                ClassParameter.from(String.class, app.getString(R.string.gcm_defaultSenderId)),
                ClassParameter.from(String.class, token), ClassParameter.from(String.class, appVersion));
    }

    @Test
    public void validFormRegistersTheDeviceAndWaitsForApproval() throws Exception {
        // The device record checked below must hold exactly this value as its RegistrationId, the
        // first of its four fields.
        keepFirebaseToken("token-northgate");
        RequestApprovalActivity form = openForm();
        Spinner locations = form.findViewById(R.id.location_spinner);
        assertEquals(5, locations.getAdapter().getCount());
        // Position 2 is the third of the five entries, and the assertions below tie it to
        // LocationId 3, named Hill Fort.
        locations.setSelection(2);
        fill(form, "northgate", "north@tickets.example", "5550101");

        assertTrue(TestSupport.idleUntil(form::isFinishing));
        SharedPreferences prefs = app.getSharedPreferences("AppSettings", 0);
        // Status 2 is the value that SplashRoutingTest routes to ApprovalPendingActivity. The
        // default 0 keeps a missing key from passing.
        assertEquals(2, prefs.getInt("ApprovalStatus", 0));
        assertEquals(3, prefs.getInt("LocationId", 0));
        assertEquals("Hill Fort", prefs.getString("LocationName", ""));
        // The array is ordered RegistrationId, DeviceEmail, DeviceMobile, LocationId, so [0] is
        // the planted token and [1] the email.
        assertEquals("token-northgate", ServersStandIn.devices.get("northgate")[0]);
        assertEquals("north@tickets.example", ServersStandIn.devices.get("northgate")[1]);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ApprovalPendingActivity.class.getName(), next.getComponent().getClassName());

        ApprovalPendingActivity pending = Robolectric.buildActivity(ApprovalPendingActivity.class, next).setup().get();
        TextView description = pending.findViewById(R.id.activity_approval_pending_description);
        assertEquals("northgate\nnorth@tickets.example\nHill Fort", description.getText().toString());

        // Reuses the username just registered. The server still holds it and answers
        // DeviceNameExists, and the check below expects the dialog the form shows for it.
        RequestApprovalActivity again = openForm();
        fill(again, "northgate", "other@tickets.example", "5550102");
        assertTrue(TestSupport.idleUntil(() -> "The username is already used, Please try something else.".equals(TestSupport.latestDialogMessage())));
    }

    @Test
    public void incompleteOrInvalidFormsAreNotSent() throws Exception {
        RequestApprovalActivity form = openForm();
        fill(form, "southgate", "", "5550103");
        assertEquals("Please make sure to fill all fields.", TestSupport.latestDialogMessage());

        fill(form, "sou", "south@tickets.example", "5550103");
        assertNotNull(((EditText) form.findViewById(R.id.username_txt)).getError());
        fill(form, "southgate", "not-an-email", "5550103");
        assertNotNull(((EditText) form.findViewById(R.id.email_txt)).getError());
        fill(form, "southgate", "south@tickets.example", "555");
        assertNotNull(((EditText) form.findViewById(R.id.mobile_txt)).getError());
        // Gives any request that slipped past validation half a second to arrive before checking
        // that no southgate device was kept.
        Thread.sleep(500);
        assertNull(ServersStandIn.devices.get("southgate"));

        // HttpServer sends each request to the context with the longest matching path, so this
        // handler answers Locations.ashx with an empty item list until it is removed in finally.
        HttpContext noLocations = TestSupport.serve("/scan/Locations.ashx", 200, "{\"item\":[]}");
        try {
            fill(openForm(), "southgate", "south@tickets.example", "5550103");
        } finally {
            noLocations.getServer().removeContext(noLocations);
        }
        // With no location to pick, a complete form gets the same dialog as one with an empty
        // field.
        assertEquals("Please make sure to fill all fields.", TestSupport.latestDialogMessage());
    }
}
