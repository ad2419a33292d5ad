package com.prisania.easiwaycommon.util;

/**
 * The one table of server paths, parameter names and intent-extra keys of the newer screens.
 * Some screens read a key as a constant, others call it; the keys read both ways are both.
 */
public class ApiConstants {

    public static class ApiKeys {
        // intent extras
        public static final String ticketKey = "ticket";
        public static final String fromStopKey = "from_stop";
        public static final String toStopKey = "to_stop";
        public static final String timeKey = "time";

        public static String ticketKey() { return ticketKey; }
        public static String fromStopKey() { return fromStopKey; }
        public static String toStopKey() { return toStopKey; }
        public static String stopKey() { return "stop"; }
        public static String selectModeKey() { return "select_mode"; }

        // the customer's tickets, newest first, paged by the last id shown: users/my/shuttle_tickets
        public static final String apiBase = "users";
        public static final String tripsSegment = "my";
        public static final String tripsSuffix = "shuttle_tickets";
        public static final String lastTripIdKey = "last_id";

        // shown times
        public static final String dateFormat = "yyyy / MM / dd EEE hh:mm a";

        // stops and departure times
        public static String stopsPath() { return "shuttle/stops"; }
        public static String stopDetailPath() { return "detail"; }
        public static String cityParam() { return "city"; }
        public static String hongKongCity() { return "HK"; }
        public static String shenzhenCity() { return "SZ"; }
        public static String timesPath() { return "times"; }
        public static String dateParam() { return "date"; }
        public static String fromLocationParam() { return "from_stop_id"; }
        public static String toLocationParam() { return "to_stop_id"; }
        public static String busParam() { return "is_bus"; }
        public static String bcPath() { return "shuttle/times"; }
        public static String bcCheckPath() { return "seats"; }
        public static String bcIdParam() { return "bcid"; }

        // fare of an itinerary: {bookingUrl}/{from id}/{to id}
        public static final String bookingUrl = "shuttle/fares";

        // tickets: book, pay ({id}/pay), one ticket ({id})
        public static String shuttleTicketsPath() { return "shuttle/tickets"; }
        public static String payPath() { return "pay"; }
        public static String paramFromStopId() { return "from_stop_id"; }
        public static String paramToStopId() { return "to_stop_id"; }
        public static String paramBookedAt() { return "booked_at"; }
        public static String paramCount() { return "count"; }
        public static String paramNotVan() { return "is_bus"; }
        public static String paramBcid() { return "bcid"; }
        public static String paramIsRound() { return "isRound"; }
        public static String paramPaymentMethod() { return "type"; }

        // a scanned card, stored as the app's add_payment does
        public static String creditCardBasePath() { return "users"; }
        public static String creditCardActionPath() { return "add_payment"; }
        public static String paymentMethodCreditCard() { return "creditcard"; }
        public static String paramCardNumber() { return "card_number"; }
        public static String paramCvv() { return "card_cvv"; }
        public static String paramExpiryYear() { return "card_expire_year"; }
        public static String paramExpiryMonth() { return "card_expire_month"; }

        // the Ping++ payment screen's answer
        public static String paymentResultKey() { return "pay_result"; }
        public static String paymentResultSuccess() { return "success"; }
        public static String paymentResultCancel() { return "cancel"; }
        public static String paymentResultFail() { return "fail"; }
    }
}
