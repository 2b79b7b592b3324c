/*
 * Decrypts one scanned ticket, checks it offline and hands one outcome to a subclass. start guards
 * against empty input, runs verify and maps its result. A null result is a valid entry and yields
 * TicketInfo. An error whose English message has a %s placeholder goes out with args, and any
 * other error goes out alone. verify leaves isMota, args, info and firstEntry in fields that start
 * reads right after it returns. The checks run in order: decryption, field count, field parsing,
 * calendar expiry and location access. A pass already in PassDatabase is then checked for same-day
 * reuse, days since its first scan and scan count, and only a ticket passing every check is
 * written to the database.
 */
package app.pass;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verifies one scanned ticket offline against the local PassDatabase and reports the outcome
 * through exactly one of the callbacks.
 *
 * The scanned text is Base64 of AES/ECB/PKCS5Padding ciphertext of nine fields separated by "|":
 * isMota|passId|passType|passNumber|passKey|name|expiryDate|validDays|locations, where locations
 * holds "locationId:days" pairs joined by ";".
 */
public abstract class TicketVerifier {
    /**
     * AES takes a 16, 24 or 32 byte key; a ticket encrypted under another key fails in doFinal or
     * yields text that fails the field checks.
     */
    private static final byte[] KEY = "ScanTicketKey#16".getBytes(StandardCharsets.US_ASCII);
    private static String username, password;

    private final String scanned;
    private final int locationId;
    private final PassDatabase database;

    /**
     * Stays false when decryption fails or field 0 is not a number, so those errors report a
     * non-Mota ticket.
     */
    private boolean isMota = false;
    /**
     * Filled only by the refusals that format a value into their message.
     */
    private String[] args;
    private TicketInfo info;
    /**
     * True when PassDatabase had no earlier record of this pass; passed to onTicketInfo as
     * animate.
     */
    private boolean firstEntry;

    public TicketVerifier(String scanned, int locationId, Context context) {
        this.scanned = scanned;
        this.locationId = locationId;
        this.database = new PassDatabase(context);
    }

    /**
     * Keeps the credentials of the ticket servers.
     */
    public static void setCredentials(String username, String password) {
        TicketVerifier.username = username;
        TicketVerifier.password = password;
    }

    public abstract void onTicketResult(boolean isMota, TicketError error);

    public abstract void onTicketResultWithArgs(boolean isMota, TicketError error, String[] args);

    public abstract void onTicketInfo(TicketInfo info, boolean animate);

    public abstract void onError(String message);

    public void start() {
        // A null or empty scan goes to onError, and verify never runs.
        if (scanned == null || scanned.isEmpty()) {
            onError("Nothing was scanned. Try again");
            return;
        }
        TicketError error;
        try {
            error = verify();
        } catch (Exception e) {
            // Any exception that verify does not handle itself is reported as OTHER.
            error = TicketError.OTHER;
        }
        if (error == null) {
            onTicketInfo(info, firstEntry);
        } else if (error.getEnglishMessage().contains("%s")) {
            onTicketResultWithArgs(isMota, error, args);
        } else {
            onTicketResult(isMota, error);
        }
    }

    /**
     * @return the reason the ticket is refused, or null when the entry was valid and recorded
     */
    private TicketError verify() {
        String[] fields;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Malformed Base64, a wrong block size or bad padding all throw here and end as
            // ENCRYPTION_ERROR.
            byte[] plain = cipher.doFinal(Base64.decode(scanned, Base64.DEFAULT));
            // Limit -1 keeps trailing empty fields, so "a|b|" gives three fields; a valid ticket
            // has exactly eight separators.
            fields = new String(plain, StandardCharsets.UTF_8).split("\\|", -1);
        } catch (Exception e) {
            return TicketError.ENCRYPTION_ERROR;
        }
        if (fields.length != 9) return TicketError.INVALID_TICKET_FORMAT;

        DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Only dayFormat is strict, so an expiry of 2026-02-30 is rejected instead of rolling over
        // to March 2.
        dayFormat.setLenient(false);
        int passId, passType, validDays;
        Date expiry;
        Map<Integer, Integer> locationDays = new HashMap<>();
        try {
            isMota = Integer.parseInt(fields[0]) == 1;
            passId = Integer.parseInt(fields[1]);
            passType = Integer.parseInt(fields[2]);
            expiry = dayFormat.parse(fields[6]);
            validDays = Integer.parseInt(fields[7]);
            // "4:1;7:3" becomes {4=1, 7=3}; an empty field fails in parseInt and gives
            // INVALID_TICKET_FIELD, and a repeated id keeps its last count.
            for (String pair : fields[8].split(";")) {
                String[] parts = pair.split(":");
                locationDays.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
        } catch (NumberFormatException | ParseException | ArrayIndexOutOfBoundsException e) {
            return TicketError.INVALID_TICKET_FIELD;
        }
        String expiryDate = fields[6];

        Calendar now = Calendar.getInstance();
        String today = dayFormat.format(now.getTime());
        // This is a text comparison of yyyy-MM-dd strings, e.g. a today of 2026-03-05 sorts after
        // an expiry of 2026-03-04, giving TICKET_EXPIRED_YEAR.
        if (today.compareTo(expiryDate) > 0) {
            args = new String[]{expiryDate};
            return TicketError.TICKET_EXPIRED_YEAR;
        }
        // The number of scans the ticket allows at this scanner's location.
        Integer days = locationDays.get(locationId);
        if (days == null) return TicketError.NO_LOCATION_ACCESS;

        Pass earlier = database.findPass(passId);
        if (earlier != null) {
            // Scan times are yyyy-MM-dd HH:mm:ss, so the date prefix tells whether the last scan
            // was today.
            if (earlier.getScanTime().startsWith(today)) {
                args = new String[]{earlier.getScanTime()};
                return TicketError.TICKET_ALREADY_USED_TODAY;
            }
            Calendar activationEnd = Calendar.getInstance();
            try {
                activationEnd.setTime(timeFormat.parse(earlier.getFirstScanTime()));
            } catch (ParseException e) {
                return TicketError.OTHER;
            }
            // With a first scan at 2026-03-01 10:00:00 and validDays 3, entries end at 2026-03-04
            // 10:00:00, which is what args reports.
            activationEnd.add(Calendar.DAY_OF_MONTH, validDays);
            if (activationEnd.before(now)) {
                args = new String[]{dayFormat.format(activationEnd.getTime())};
                return TicketError.TICKET_EXPIRED_SINCE_ACTIVATION;
            }
            // With days 3, a pass already scanned three times is refused; a single-entry ticket
            // reports its last scan, any other its first.
            if (earlier.getNumberOfScans() >= days) {
                if (days == 1) {
                    args = new String[]{earlier.getScanTime()};
                    return TicketError.TICKET_ALREADY_USED;
                }
                args = new String[]{earlier.getFirstScanTime()};
                return TicketError.TICKET_EXPIRED_FOR_LOCATION;
            }
        }

        // The ticket stays in AllPasses until the end of its last valid day.
        Calendar expiryEnd = Calendar.getInstance();
        expiryEnd.setTime(expiry);
        // Adding one day and then subtracting 1 ms turns an expiry of 2026-03-04 into 23:59:59.999
        // on 2026-03-04, local time.
        expiryEnd.add(Calendar.DAY_OF_MONTH, 1);
        String scanTime = timeFormat.format(now.getTime());
        database.recordPass(passId, passType, expiryEnd.getTimeInMillis() - 1, scanTime);
        // Adds this scan to the scanned-pass rows, kept apart from the per-pass record that
        // recordPass writes.
        database.insertScannedPass(new Pass(passId, passType, expiryDate, scanTime, isMota, fields[3], fields[4]));
        info = new TicketInfo(fields[5], expiryDate);
        firstEntry = earlier == null;
        return null;
    }

    /**
     * What the screen shows of a valid ticket.
     */
    public static class TicketInfo {
        private final String name;
        private final String expiryDate;

        public TicketInfo(String name, String expiryDate) {
            this.name = name;
            this.expiryDate = expiryDate;
        }

        public String getName() {
            return name;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }
}
