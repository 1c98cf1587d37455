package com.veldatec.bodhiapp.items;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A server timestamp such as "2026-11-03T10:15:30.123Z" turned into a readable local date in
 * date. Text that does not parse is kept as it came.
 */
public class TimestampItem {
    public String date;

    public TimestampItem(Context context, String timestamp) {
        date = timestamp == null ? "" : timestamp;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = format.parse(timestamp);
            date = DateFormat.getMediumDateFormat(context).format(parsed) + " "
                    + DateFormat.getTimeFormat(context).format(parsed);
        } catch (Exception e) {
            // unparsable text is shown as is
        }
    }
}
