package com.telnonix.mobile.android.ui;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import java.util.Calendar;

/** SKELETON: filled by its issue. */
public class ScheduleMonthFragment extends Fragment {

    public interface ScheduleMonthListener {
        void resizeHeight(GridView monthView, Calendar month);

        boolean hasCompletedDraw();

        void setHasCompletedDraw(boolean complete, Calendar month);

        void selectDate(Calendar selectedDate);
    }
}
