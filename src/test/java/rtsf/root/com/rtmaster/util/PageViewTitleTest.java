/*
 * Checks that PageViewTitle's titles switch pages. With a bare Activity and two titles, tapping
 * title_name_2 inside page 0 must move to page 1, and tapping title_name_0 inside page 1 must move
 * back.
 */
package rtsf.root.com.rtmaster.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.R;

@RunWith(RobolectricTestRunner.class)
public class PageViewTitleTest {

    @Test
    public void tappingTheOtherTitleTurnsThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new PageViewTitle().initTile(activity, new ViewPager(activity, null), new ArrayList<>(Arrays.asList("安装单", "维修单")));
        activity.setContentView(pager);
        // Runs pending main-looper tasks so the pages exist before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();

        pager.getChildAt(0).findViewById(R.id.title_name_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(1).findViewById(R.id.title_name_0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
