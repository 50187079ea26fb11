/*
 * Checks the display texts DateUtils makes under a fixed US locale, so that day and month names
 * and AM/PM match the expected strings. setUp saves the default locale before replacing it, and
 * tearDown restores it afterwards.
 */
package com.telnonix.mobile.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/** Dates for display. */
public class DateUtilsTest {

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void formatsDatesAndStrippedIsoTexts() {
        Calendar date = Calendar.getInstance();
        date.set(2017, Calendar.MARCH, 5, 14, 7);
        assertEquals("Sun 05 Mar 2017 02:07 PM", DateUtils.formatDate(date.getTime()));

        assertEquals("Sun, Mar 5, '17", DateUtils.newFormatDate("2017-03-05T10:20:30Z"));
        assertEquals("Invalid date", DateUtils.newFormatDate("Invalid date"));
        // A text that does not parse is expected back shortened, while "Invalid date" is expected
        // back whole.
        assertEquals("not a d", DateUtils.newFormatDate("not a date at all"));
    }
}
