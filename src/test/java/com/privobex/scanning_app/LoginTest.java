/*
 * Robolectric tests of logging in and loading locations against the servers started by
 * TestSupport. logIn first checks that the launcher lists exactly the splash and login screens. It
 * then opens the login screen with that launcher intent, waits until its location list has loaded,
 * fills both fields and clicks login. The tests cover a known account, which stores its settings
 * and opens MainActivity. They cover refusals, which show a toast or a dialog and store nothing.
 * They also check LocationRepository's loading and lookups.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.privobex.scanning_app.Activities.LoginActivity;
import com.privobex.scanning_app.Activities.MainActivity;
import com.privobex.scanning_app.Activities.SplashScreenActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import locations.LocationRepository;
import model.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the login screen from its launcher entry, as the package manager resolves it, and logs in. */
    private LoginActivity logIn(String email, String password) throws Exception {
        // setPackage limits the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Set<String> entries = new HashSet<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) entries.add(entry.activityInfo.name);
        // The set comparison ignores order and fails on a missing or extra entry.
        assertEquals(Set.of(SplashScreenActivity.class.getName(), LoginActivity.class.getName()), entries);
        launcher.setClassName(app, LoginActivity.class.getName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // Reads the private fields locationService and locations by name, so renaming either
        // breaks this helper.
        LocationRepository repository = ReflectionHelpers.getField(screen, "locationService");
        // Waits for the locations to load before clicking login.
        assertTrue(TestSupport.idleUntil(() -> !((ArrayList) ReflectionHelpers.getField(repository, "locations")).isEmpty()));
        ((EditText) screen.findViewById(R.id.activity_login_email_input)).setText(email);
        ((EditText) screen.findViewById(R.id.activity_login_password_input)).setText(password);
        screen.findViewById(R.id.activity_login_login_button).performClick();
        return screen;
    }

    @Test
    public void knownAccountIsStoredAndOpensMain() throws Exception {
        LoginActivity screen = logIn("staff@tickets.example", "gate-pass-1");
        assertTrue(TestSupport.idleUntil(screen::isFinishing));
        SharedPreferences prefs = app.getSharedPreferences("AppSettings", 0);
        assertEquals(1, prefs.getInt("ApprovalStatus", 0));
        assertEquals(1, prefs.getInt("LocationId", 0));
        assertEquals("Gate One", prefs.getString("UserName", ""));
        assertEquals("DEV-001", prefs.getString("DeviceId", ""));
        // LocationName is the location's title, a space and its name: "(Museum)" and "Citadel".
        assertEquals("(Museum) Citadel", prefs.getString("LocationName", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedLogins() throws Exception {
        logIn("staff@tickets.example", "wrong-pass");
        // The refusal arrives asynchronously, so the test waits for the toast text.
        assertTrue(TestSupport.idleUntil(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast())));

        // "tour" has four characters, one short of the minimum, so a dialog refuses it.
        LoginActivity shortPassword = logIn("guide@tickets.example", "tour");
        assertEquals("The password must be at least 5 characters", TestSupport.latestDialogMessage());
        // Sleeping and then idling lets any delayed main-thread work run, so a late navigation
        // would still be caught.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(shortPassword).getNextStartedActivity());
        // Defaults to 0, so the key must be absent or still 0 after both refused logins.
        assertEquals(0, app.getSharedPreferences("AppSettings", 0).getInt("ApprovalStatus", 0));
    }

    @Test
    public void repositoryFindsLoadedLocations() throws Exception {
        LocationRepository repository = new LocationRepository(app);
        ArrayList<ArrayList> loaded = new ArrayList<>();
        ArrayList list = repository.loadLocations(loaded::add);
        // Waits until the callback has added five values to loaded.
        assertTrue(TestSupport.idleUntil(() -> loaded.size() == 5));
        // The returned list must not grow past five within the short wait.
        assertFalse(TestSupport.idleUntil(() -> list.size() > 5, 1));
        Location fort = repository.getLocation("3");
        assertEquals("Hill Fort", fort.getName());
        assertEquals("(Archaeological Site)", fort.getTitle());
        // An unknown id gives null.
        assertNull(repository.getLocation("99"));

        // A lookup on a fresh repository returns a Location whose fields fill in once loading
        // completes, which the wait checks.
        Location early = new LocationRepository(app).getLocation("1");
        assertTrue(TestSupport.idleUntil(() -> "Citadel".equals(early.getName())));
        assertEquals("(Museum)", early.getTitle());
    }
}
