package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 替身：material-calendarview 的 MaterialCalendarView。显示一个月的日子（标题两侧可翻月），
 * 点某天就选中它并告诉 OnDateSelectedListener。
 */
public class MaterialCalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView title;
    private final LinearLayout days;
    private final Calendar month = Calendar.getInstance();
    private CalendarDay selected;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout head = new LinearLayout(context);
        // Months change only through these arrows, unlike the library, whose month pager can also
        // be swiped.
        head.addView(cell("<", new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                draw();
            }
        }));
        title = cell("", null);
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        head.addView(cell(">", new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                draw();
            }
        }));
        addView(head);
        LinearLayout week = new LinearLayout(context);
        for (String name : WEEK) {
            week.addView(cell(name, null));
        }
        addView(week);
        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);
        draw();
    }

    private TextView cell(String text, OnClickListener click) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cell.setOnClickListener(click);
        return cell;
    }

    /**
     * 按当前月重画日子：每周一行，月初前空出星期几的格子。
     */
    private void draw() {
        final int year = month.get(Calendar.YEAR);
        final int m = month.get(Calendar.MONTH);
        title.setText(year + "年" + (m + 1) + "月");
        days.removeAllViews();
        int blank = month.get(Calendar.DAY_OF_WEEK) - 1;
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < blank + count; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(7);
                days.addView(row);
            }
            if (i < blank) {
                row.addView(cell("", null));
                continue;
            }
            final int day = i - blank + 1;
            TextView cell = cell(String.valueOf(day), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = new CalendarDay(year, m, day);
                    draw();
                    if (listener != null) {
                        listener.onDateSelected(MaterialCalendarView.this, selected, true);
                    }
                }
            });
            if (selected != null && selected.getYear() == year && selected.getMonth() == m && selected.getDay() == day) {
                cell.setBackgroundColor(Color.rgb(0x50, 0x93, 0xf0));
                cell.setTextColor(Color.WHITE);
            }
            row.addView(cell);
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    /**
     * 选中这一天并翻到它所在的月，不通知监听者。
     */
    public void setSelectedDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        selected = new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /**
     * 库里的设置要 commit() 才生效；调用处不调 commit()，所以这里的设置不起作用。
     */
    public class StateBuilder {
        public StateBuilder setMinimumDate(Date date) {
            return this;
        }
    }
}
