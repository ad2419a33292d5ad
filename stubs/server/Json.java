// Stand-in for the app's REST server (stubs/server): JSON output and the date formats the app
// sends and reads.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Json {
    /** Nulls are kept: the driver screens need keys such as started_at present even when unset. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** The app shows and sends local times in GMT+8. */
    static final ZoneOffset GMT8 = ZoneOffset.ofHours(8);
    /** What the app parses: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC. */
    private static final DateTimeFormatter ISO_MS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter COMPACT_OFFSET =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX");

    private Json() {
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String toJson(Object o) {
        return GSON.toJson(o);
    }

    static String iso(Instant t) {
        return t == null ? null : ISO_MS.format(t);
    }

    /** Whole amounts print as integers (120, not 120.0). */
    static Object num(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Object) (long) v : (Object) v;
    }

    /**
     * Reads the times the app sends: java.util.Date.toString() ("EEE MMM dd HH:mm:ss zzz yyyy"),
     * ISO with a zone ("...Z", "+08:00", "+0800"), or ISO without a zone, taken as GMT+8. A '+'
     * that a query string turned into a space is put back. Returns null when nothing fits.
     */
    static Instant parseTime(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.matches("\\d{4}-\\d\\d-\\d\\dT.* \\d\\d:?\\d\\d")) {
            s = s.substring(0, s.lastIndexOf(' ')) + "+" + s.substring(s.lastIndexOf(' ') + 1);
        }
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return OffsetDateTime.parse(s, COMPACT_OFFSET).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s).toInstant(GMT8);
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDate.parse(s).atStartOfDay(GMT8).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            // SimpleDateFormat resolves a short zone name ("CST") by the JVM's own zone first,
            // as Date.toString() printed it.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s).toInstant();
        } catch (Exception ignored) {
        }
        return null;
    }
}
