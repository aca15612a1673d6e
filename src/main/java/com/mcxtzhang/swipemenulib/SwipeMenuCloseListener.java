/*
 * One-method callback interface that receives an int slide position from its caller.
 */
package com.mcxtzhang.swipemenulib;

/**
 * 滑动菜单打开时，滑动其他子项目时自动关闭已打开的滑动菜单
 *
 */

public interface SwipeMenuCloseListener {

    void setCloseListener(int slidePosition);
}
