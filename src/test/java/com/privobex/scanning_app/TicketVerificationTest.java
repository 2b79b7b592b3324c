/*
 * Checks the admission rules ResultActivity applies to a scanned code passed in as the result
 * extra. TestSupport.ticket builds each code from pipe-separated fields. recordPass seeds earlier
 * entries at times made by daysAgo, so the day-based rules run against the real clock. Each test
 * reads the message text and the status image, then checks what the PassDatabase kept.
 */
package com.privobex.scanning_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.scanning_app.Activities.ResultActivity;

import app.pass.Pass;
import app.pass.PassDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TicketVerificationTest {
    private PassDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        database = new PassDatabase(RuntimeEnvironment.getApplication());
    }

    private ResultActivity scan(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("result", code);
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, intent);
        return controller.setup().get();
    }

    private static String message(ResultActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtMsg)).getText().toString();
    }

    private static int image(ResultActivity screen) {
        // Robolectric records the resource id a drawable was created from, which lets the tests
        // tell the valid image from the error image.
        return shadowOf(((ImageView) screen.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId();
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Keeps the current time of day, only moved back by the given number of days.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
    }

    @Test
    public void validTicketIsShownRecordedAndRefusedAgainToday() throws Exception {
        // In these codes, the second field is the pass id that findPass looks up, the fourth the
        // pass number, the sixth the name, the seventh the expiry date and the eighth a number of
        // days. The last field is a list of location:days pairs.
        String code = TestSupport.ticket("0|501|2|N-501|K-501|Alice Smith|2099-12-31|30|1:1;3:2");
        ResultActivity screen = scan(code);
        assertEquals("Name: Alice Smith\n\nExpiry date: 2099-12-31\n\nالاسم: Alice Smith\n\nتاريخ الانتهاء: 2099-12-31",
                message(screen));
        assertEquals(R.drawable.ic_valid, image(screen));
        // The screen closes by itself after a valid scan, and the stored counts are checked only
        // after that.
        assertTrue(TestSupport.idleUntil(screen::isFinishing));
        assertEquals(1, database.countScannedPasses());
        Pass recorded = (Pass) database.getScannedPasses().get(0);
        assertEquals("N-501", recorded.getPassNumber());
        assertEquals(1, database.findPass(501).getNumberOfScans());

        ResultActivity again = scan(code);
        // The second scan on the same day is refused with the time of the first, and the stored
        // scans stay at one.
        assertTrue(message(again), message(again).startsWith("This ticket was used today on " + database.findPass(501).getScanTime()));
        assertEquals(R.drawable.ic_error, image(again));
        assertEquals(1, database.countScannedPasses());
    }

    @Test
    public void entryOnALaterDayDependsOnTheLocationsDays() throws Exception {
        String yesterday = daysAgo(1);
        // Both passes got one entry yesterday and differ only in the days their location pair
        // allows.
        database.recordPass(601, 2, Long.MAX_VALUE, yesterday);
        database.recordPass(602, 2, Long.MAX_VALUE, yesterday);

        ResultActivity twoDays = scan(TestSupport.ticket("1|601|2|N-601|K-601|Bo|2099-12-31|30|1:2"));
        assertTrue(message(twoDays), message(twoDays).startsWith("Name: Bo"));
        // 1:2 allows entries on two days, so 601 gets in today and its count rises to 2. 602, with
        // 1:1, is refused and shown yesterday's time.
        assertEquals(2, database.findPass(601).getNumberOfScans());

        ResultActivity oneDay = scan(TestSupport.ticket("1|602|2|N-602|K-602|Cy|2099-12-31|30|1:1"));
        assertTrue(message(oneDay), message(oneDay).startsWith("This ticket was used on " + yesterday));
        ResultActivity thirdDay = scan(TestSupport.ticket("1|601|2|N-601|K-601|Bo|2099-12-31|30|1:2"));
        // A third scan of 601 falls on a day already used, so it is refused as used today.
        assertTrue(message(thirdDay), message(thirdDay).startsWith("This ticket was used today on"));
    }

    @Test
    public void refusedTicketsShowTheirMessages() throws Exception {
        // Each refusal gives its reason, then a blank line. The cases are a code that is not a
        // ticket, a missing location list, an impossible expiry date, a non-numeric third field, a
        // past expiry date and a list without location 1.
        assertTrue(message(scan("not a ticket")).startsWith("An error occurred. Try again\n\n"));
        assertTrue(message(scan(TestSupport.ticket("0|1|2|N|K|Al|2099-12-31|30"))).startsWith("The Ticket is invalid\n\n"));
        assertTrue(message(scan(TestSupport.ticket("0|1|2|N|K|Al|2099-13-45|30|1:1"))).startsWith("The Ticket is invalid. Try again\n\n"));
        assertTrue(message(scan(TestSupport.ticket("0|1|x|N|K|Al|2099-12-31|30|1:1"))).startsWith("The Ticket is invalid. Try again\n\n"));
        assertTrue(message(scan(TestSupport.ticket("0|1|2|N|K|Al|2020-01-01|30|1:1"))).startsWith("This ticket has expired on 2020-01-01\n\n"));
        assertTrue(message(scan(TestSupport.ticket("0|1|2|N|K|Al|2099-12-31|30|4:1;7:2"))).startsWith("This ticket cannot be used in this location."));
        ResultActivity empty = scan("");
        assertTrue(message(empty).startsWith("Nothing was scanned"));
        assertEquals(R.drawable.ic_error, image(empty));
        assertEquals(0, database.countScannedPasses());
    }

    @Test
    public void earlierEntriesLimitTheTicket() throws Exception {
        database.recordPass(701, 2, Long.MAX_VALUE, daysAgo(10));
        // The first entry was 10 days ago and the eighth field allows 3 days, so the ticket ran
        // out 10 − 3 = 7 days ago, the day the message must name, though the location pair allows
        // 5 days.
        ResultActivity activationOver = scan(TestSupport.ticket("0|701|2|N|K|Di|2099-12-31|3|1:5"));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, -7);
        String endDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(end.getTime());
        assertEquals("This ticket has expired on " + endDay, message(activationOver).split("\n")[0]);

        String first = daysAgo(3);
        database.recordPass(702, 2, Long.MAX_VALUE, first);
        database.recordPass(702, 2, Long.MAX_VALUE, daysAgo(2));
        // Entries 3 and 2 days ago use up both days that 1:2 allows, so the message names the
        // earlier entry as the first one for the location.
        ResultActivity locationUsedUp = scan(TestSupport.ticket("0|702|2|N|K|Ed|2099-12-31|30|1:2"));
        assertEquals("This ticket can no longer access this location. First entry for this location was on " + first,
                message(locationUsedUp).split("\n")[0]);
        assertNotNull(database.findPass(702));
        // The refused scan adds no scanned pass, and the seeded pass stays.
        assertEquals(0, database.countScannedPasses());
    }
}
