package app.pass;

/**
 * A class representing a single pass that was scanned
 */
public class Pass {
    /**
     * Which fields are filled depends on the constructor used. The rest keep Java defaults: 0,
     * null, or 0L.
     */
    int passId, passType, locationId, numberOfScans;
    String expiryDate, scanTime, firstScanTime, passNumber, passKey;

    long expiryDateMillis;
    int isMota = 0; // 0: Not a Mota ticket, 1 : Mota Ticket

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFirstScanTime() {
        return firstScanTime;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getNumberOfScans() {
        return numberOfScans;
    }

    public int getPassId() {
        return passId;
    }

    public int getPassType() {
        return passType;
    }

    public String getScanTime() {
        return scanTime;
    }

    public int getIsMota() {
        return isMota;
    }

    public String getPassKey() {
        return passKey;
    }

    public String getPassNumber() {
        return passNumber;
    }

    /**
     * Creates a Pass instance
     *
     * @param passId
     * @param passType
     * @param expiryDate
     * @param scanTime
     * @param locationId
     * @param isMota     Whether the ticket is a Mota ticket.
     * @param passNumber The pass serial number
     * @param passKey    The pass key
     */
    public Pass(int passId, int passType, String expiryDate, String scanTime, int locationId, int isMota, String passNumber, String passKey) {
        this.passId = passId;
        this.passType = passType;
        this.expiryDate = expiryDate;
        this.scanTime = scanTime;
        this.locationId = locationId;
        // Constructors for scanned passes always start the scan count at 1.
        this.numberOfScans = 1;
        this.isMota = isMota;
        this.passNumber = passNumber;
        this.passKey = passKey;
    }

    /**
     * Creates a Pass instance
     *
     * @param passId
     * @param passType
     * @param expiryDate
     * @param scanTime
     * @param isMota
     * @param passNumber The pass serial number
     * @param passKey
     */
    public Pass(int passId, int passType, String expiryDate, String scanTime, boolean isMota, String passNumber, String passKey) {
        // This constructor never sets locationId, so it stays 0.
        this.passId = passId;
        this.passType = passType;
        this.expiryDate = expiryDate;
        this.scanTime = scanTime;
        this.numberOfScans = 1;
        // The boolean is mapped to the 0/1 integer stored in the IsMota column.
        if (isMota) this.isMota = 1;
        this.passNumber = passNumber;
        this.passKey = passKey;
    }

    /**
     * Used for AllPasses rows. The expiry is kept only as milliseconds, so getExpiryDate returns
     * null. locationId, isMota, passNumber and passKey stay at their defaults.
     */
    public Pass(int passId, int passType, long expiryDateMillis, String scanTime, String firstScanTime, int numberOfScans) {
        this.passId = passId;
        this.passType = passType;
        this.expiryDateMillis = expiryDateMillis;
        this.scanTime = scanTime;
        this.numberOfScans = numberOfScans;
        this.firstScanTime = firstScanTime;
    }


}
