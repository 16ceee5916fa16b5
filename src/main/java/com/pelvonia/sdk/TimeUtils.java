/*
 * Converts between Date and UTC timestamp strings of the form yyyy-MM-ddTHH:mm:ss followed by Z or
 * a numeric offset, using one shared formatter.
 */
package com.pelvonia.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	private final static String ISO8061_Pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
	private final static SimpleDateFormat ISO8061_DATE_FORMAT = new SimpleDateFormat(ISO8061_Pattern,
			Locale.US);

	public static String DateToISO8061(Date date) {
		ISO8061_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		// In UTC the Z pattern prints "+0000", which is rewritten to the literal "Z".
		return ISO8061_DATE_FORMAT.format(date).replace("+0000", "Z");
	}

	public static Date ISO8061ToDate(String date) {
		Date parsed = null;
		try {
			String iso8061 = date.replace("Z", "+00:00");
			// drop the colon of the offset so it matches the "Z" pattern
			iso8061 = iso8061.substring(0, 22) + iso8061.substring(23);
			parsed = ISO8061_DATE_FORMAT.parse(iso8061);
		} catch (Exception e) {
		}

		return parsed;
	}

}
