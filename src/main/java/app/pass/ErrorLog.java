package app.pass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

//each single error log to be stored locally
public class ErrorLog {

    private String errorDate;
    /**
     * isMota holds 0 or 1, the same flag Pass keeps for Mota tickets.
     */
    private int errorId, locationId, isMota = 0;
    private String extraInfo;

    /***
     * Used when creating an Error log for the app
     *
     * @param errorId
     * @param locationId
     * @param extraInfo
     * @param isMota     Whether the ticket involved is a Mota ticket
     */
    public ErrorLog(int errorId, int locationId, String extraInfo, int isMota) {
        // Stamps creation time in the device time zone as "yyyy-MM-dd HH:mm:ss". Locale.ENGLISH
        // keeps the digits ASCII on any device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        errorDate = dateFormat.format(calendar.getTime());
        this.errorId = errorId;
        this.locationId = locationId;
        this.extraInfo = extraInfo;
        this.isMota = isMota;

    }


    public String getErrorDate() {
        return errorDate;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getIsMota() {
        return isMota;
    }

    public int getLocationId() {
        return locationId;
    }

    /**
     * Using in the database operations
     *
     * @param errorId
     * @param locationId
     * @param errorDate
     * @param extraInfo
     * @param isMota     Whether the ticket involved is a Mota ticket
     */
    public ErrorLog(int errorId, int locationId, String errorDate, String extraInfo, int isMota) {
        // Used when reading rows back, so the stored errorDate is kept instead of being restamped.
        this.errorDate = errorDate;
        this.errorId = errorId;
        this.locationId = locationId;
        this.extraInfo = extraInfo;
        this.isMota = isMota;
    }

}
