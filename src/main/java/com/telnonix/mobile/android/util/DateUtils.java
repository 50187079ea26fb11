/*
 * Formats dates for display. formatDate renders a Date with weekday, day, month, year and 12-hour
 * time. newFormatDate turns a date string into a short weekday, month, day and two-digit-year
 * form.
 */
package com.telnonix.mobile.android.util;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");
        return sdf.format(date);
    }

    public static String newFormatDate(String mDate){

        String stringDate = mDate;

        //STRIP THE LAST 10 CHARACTERS
        if (!mDate.equals("Invalid date")){

            // Drops the last ten characters, so a 20-character value keeps its first ten, which
            // are then parsed as yyyy-MM-dd.
            stringDate = (String) mDate.subSequence(0, stringDate.length() - 10);

            //CHANGE FORMAT TO 'EEE, MMM d, ''yy'
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date;

            // If parsing fails, the stripped text is returned as it is.
            try {
                date = formatter.parse(stringDate);
                SimpleDateFormat newFormat = new SimpleDateFormat("EEE, MMM d, ''yy");
                stringDate = newFormat.format(date);
            } catch (ParseException e) {
                //KEEP THE STRIPPED DATE
            }


        }

        return stringDate;
    }
}
