package rtsf.root.com.rtmaster.listen;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Ties the order list and the phone-change list to two calendar widgets that are passed in
 * together.
 */
public interface MyOrderCalendarInterface {
    /**
     * 点击日历控件
     */
    void openCalendar(MaterialCalendarView myOrderCalendar, MaterialCalendarView changeTelCalendar);

    /**
     * 刷新数据
     */
    void refreshData();

    /**
     * 改变日历选中日期的回调
     * @param time 当前所选中的年月日
     * @param v 0表示选中的是 这个月以前的日期   1表示this月  2 表示 这个月以后的月份
     */
    void onChangeDate(String time, int v);

    /**
     * 清空日历的日期信息
     */
    void clearCalendar();

}
