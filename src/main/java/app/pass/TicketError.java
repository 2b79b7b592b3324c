/*
 * Maps each ticket rejection reason to a user-facing message in Arabic and in English, picked by
 * the constant's position in the declaration.
 */
package app.pass;

public enum TicketError{

    /**
     * Declaration order is the lookup key, so the 11 constants line up with the 11 entries of each
     * array; adding or reordering a constant needs the same change in both arrays.
     */
    ENCRYPTION_ERROR, INVALID_TICKET_FORMAT, INVALID_TICKET_FIELD, OTHER, NO_LOCATION_ACCESS,
    TICKET_ALREADY_USED_TODAY, TICKET_ALREADY_USED, TICKET_EXPIRED_FOR_LOCATION,
    TICKET_EXPIRED_SINCE_ACTIVATION, INVALID_TICKET, TICKET_EXPIRED_YEAR;

        private String[] arabicMessages = { "حصل خطأ غير متوقع. حاول مجددا",
                "تذكرة غير صالحة", "تذكرة غير صالحة. حاول مجددا", "حصل خطأ غير متوقع. حاول مجددا",
                "هذه التذكرة غير صالحة لهذا الموقع.", "تم استخدام هذه التذكرة اليوم في %s",
                "تم استخدام هذه التذكرة في %s", "انتهت صلاحية الدخول الى هذا الموقع فقط. أول دخول لهذا الموقع كان بتاريخ %s",
                "انتهت صلاحية هذه التذكرة بتاريخ %s", "تذكرة غير صالحة.", "إنتهت صلاحية هذه التذكرة بتاريخ %s"};
        /**
         * Some entries hold a %s placeholder, so callers must pass the text through String.format,
         * as with TICKET_ALREADY_USED_TODAY at index 5.
         */
        private String[] englishMessages = {"An error occurred. Try again", "The Ticket is invalid",
                "The Ticket is invalid. Try again", "An error occured. Try again",
                "This ticket cannot be used in this location.", "This ticket was used today on %s",
                "This ticket was used on %s", "This ticket can no longer access this location. First entry for this location was on %s",
                "This ticket has expired on %s", "Invalid ticket.", "This ticket has expired on %s"};

        private String arabicMessage;
        private String englishMessage;

        /**
         * Field initializers run before this body, so each constant builds both arrays and keeps
         * its own entry; INVALID_TICKET, ordinal 9, gets "Invalid ticket.".
         */
        TicketError() {
            arabicMessage = arabicMessages[ordinal()];
            englishMessage = englishMessages[ordinal()];
        }

        public String getArabicMessage(){ return arabicMessage;}
        public String getEnglishMessage(){ return englishMessage;}

    }
