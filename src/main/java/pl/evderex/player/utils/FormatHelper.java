/*
 * Formats second counts as clock-style durations and converts date strings from one
 * SimpleDateFormat pattern to another.
 */
package pl.evderex.player.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatHelper {

    public static String secondsToDuration(long seconds) {
        // Example: 3725 gives hours 1, mins 2 and secs 5, so the result is "1:02:05". An input of
        // 125 gives "02:05", because the hour part is left out at zero and is never zero-padded.
        long hours = seconds / 3600;
        long mins = (seconds - hours * 3600) / 60;
        long secs = seconds - hours * 3600 - mins * 60;

        StringBuilder stringBuilder = new StringBuilder();

        if (hours > 0)
            stringBuilder.append(hours).append(":");

        stringBuilder.append(mins < 10 ? "0" : "").append(mins).append(":");
        stringBuilder.append(secs < 10 ? "0" : "").append(secs);

        return stringBuilder.toString();
    }

    public static String parseToDataFormat(String inputPattern, String outputPattern, String inputText) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputPattern);
        // Stays empty when parsing fails, so callers get "" instead of an exception.
        String outputText = "";
        try {
            Date parsedDate = simpleDateFormat.parse(inputText);
            // The same formatter is reused and switches to the output pattern only after the input
            // has been parsed.
            simpleDateFormat.applyPattern(outputPattern);
            outputText = simpleDateFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputText;
    }

}
