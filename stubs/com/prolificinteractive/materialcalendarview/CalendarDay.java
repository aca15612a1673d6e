package com.prolificinteractive.materialcalendarview;

/**
 * 替身：material-calendarview 的 CalendarDay，一天（月份从 0 起）。
 */
public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    /**
     * Has no equals; the library's CalendarDay compares year, month and day.
     */
    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
