/*
 * A dialog that lays out one month as a flat list of strings in a GridView: seven weekday headers,
 * then blank cells, then the day numbers. month always holds the first day of the month on screen.
 * The previous and next buttons shift it and rebuild the grid, and a tap on a day cell turns the
 * cell's position back into a date for the listener. The listener also keeps a per-month drawn
 * flag: showMonth clears it, and the first layout after that lets the listener resize the grid and
 * set the flag again.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.telnonix.mobile.android.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month grid in a dialog: the user steps between months and picks a day, which goes to the
 * ScheduleMonthListener before the dialog closes.
 */
public class ScheduleMonthFragment extends DialogFragment {

    public interface ScheduleMonthListener {
        void resizeHeight(GridView monthView, Calendar month);

        boolean hasCompletedDraw();

        void setHasCompletedDraw(boolean complete, Calendar month);

        void selectDate(Calendar selectedDate);
    }

    /**
     * Optional; every call on it is guarded, so without a listener the dialog only browses months
     * and a day tap does nothing.
     */
    private ScheduleMonthListener listener;
    // The first day of the month shown
    private Calendar month;
    // Grid cells before day 1: the weekday names and the blanks
    private int leadingCells;
    private GridView monthView;
    private TextView monthTitle;

    public void setScheduleMonthListener(ScheduleMonthListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schedule_month, container, false);
        monthTitle = (TextView) root.findViewById(R.id.month_title);
        monthView = (GridView) root.findViewById(R.id.month_grid);
        root.findViewById(R.id.month_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        root.findViewById(R.id.month_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        monthView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below leadingCells are weekday names or blanks and are ignored.
                // Example: with leadingCells at 13, position 13 gives day 13 - 13 + 1 = 1.
                if (position >= leadingCells && listener != null) {
                    // Cloned so that setting the day leaves month on day 1, which the month steps
                    // rely on.
                    Calendar selectedDate = (Calendar) month.clone();
                    selectedDate.set(Calendar.DAY_OF_MONTH, position - leadingCells + 1);
                    listener.selectDate(selectedDate);
                    // The dialog closes only after the listener has received the date.
                    dismiss();
                }
            }
        });
        // Once a month's grid is laid out, the listener may fit its height to it, once per month.
        monthView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listener != null && !listener.hasCompletedDraw()) {
                    listener.resizeHeight(monthView, month);
                    listener.setHasCompletedDraw(true, month);
                }
            }
        });
        // Starts on day 1 of the current month; the layout listener is already attached, so the
        // first layout after showMonth(0) triggers the resize.
        month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // A delta of 0 fills the grid for the current month without moving.
        showMonth(0);
        return root;
    }

    /**
     * Moves by monthDelta months and fills the grid: a row of weekday names from the locale's
     * first day of the week, blanks up to day 1, then the days.
     */
    private void showMonth(int monthDelta) {
        // Because month is always on day 1, adding months never spills over into the following
        // month the way a day 31 could.
        month.add(Calendar.MONTH, monthDelta);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));

        ArrayList<String> cells = new ArrayList<>();
        // getShortWeekdays is indexed by Calendar's day constants, 1 (SUNDAY) to 7, and index 0 is
        // unused.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Rotates the names to start from the locale's first day of the week. Example: with
            // Monday first (2), i = 0 gives (2 - 1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives (1 +
            // 6) % 7 + 1 = 1, Sunday.
            cells.add(weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
        }
        // Counts the days between the week's first day and day 1. Example: with Monday first (2)
        // and day 1 on a Sunday (1), (1 - 2 + 7) % 7 = 6 blanks; the + 7 keeps the result from
        // going negative.
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            cells.add("");
        }
        // Taken after the headers and blanks, so it equals 7 plus the blanks, which is the offset
        // the click handler subtracts.
        leadingCells = cells.size();
        // getActualMaximum gives this month's length, for example 29 for a leap-year February.
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            cells.add(String.valueOf(day));
        }
        monthView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.month_cell, cells));
        if (listener != null) {
            // Clearing the drawn flag lets the next global layout resize the grid for the new
            // month.
            listener.setHasCompletedDraw(false, month);
        }
    }
}
