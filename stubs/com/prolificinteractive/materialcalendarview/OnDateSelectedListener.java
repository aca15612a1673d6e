package com.prolificinteractive.materialcalendarview;

/**
 * 替身：material-calendarview 的 OnDateSelectedListener，点选某天时被调。
 */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
