/*
 * Checks LoadMenus.getMenu against the app's menu table under Robolectric: a known fragment class
 * name yields its title and menu code, and an unknown name yields an empty map rather than null.
 */
package com.best.six.man.definedview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rtsf.root.com.rtmaster.fragment.SettingFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;

@RunWith(RobolectricTestRunner.class)
public class LoadMenusTest {

    @Test
    public void menuTableGivesTitleAndCode() {
        assertEquals("设置", LoadMenus.getMenu(SettingFragment.class.getName(), RuntimeEnvironment.getApplication()).get("title"));
        assertEquals("15", LoadMenus.getMenu(MyOrderFragment.class.getName(), RuntimeEnvironment.getApplication()).get("menuCode"));
        assertTrue(LoadMenus.getMenu("rtsf.root.com.rtmaster.NoSuchFragment", RuntimeEnvironment.getApplication()).isEmpty());
    }
}
