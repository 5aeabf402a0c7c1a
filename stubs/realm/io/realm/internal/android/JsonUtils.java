// Stand-in for io.realm.internal.android.JsonUtils (Realm Java 0.8x): turns a JSON date string
// into a Date, either milliseconds since the epoch ("1000") or ISO 8601 ("2017-05-01T10:00:00Z").
package io.realm.internal.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonUtils {

    public static Date stringToDate(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        if (date.matches("-?\\d+")) {
            return new Date(Long.parseLong(date));
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + date, e);
        }
    }
}
