/*
 * Tests the barcode page inside MenuActivity without a server. The open helper builds the launch
 * intent: the fragment class name in a bundle under key, and the caller's existing codes under
 * code. The tests edit the code list with the page's own buttons, tap choose, and read the result
 * intent that finishing leaves for the caller.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class BarCodeFragmentTest {

    /** MenuClick 打开扫码页的 intent，code 是调用方输入框里已有的码 */
    private MenuActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", BarCodeFragment.class.getName());
        intent.putExtra("key", bundle);
        intent.putExtra("code", code);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /** 调用方（InstallDetailCheckFragment 等）读结果的方式：code 1 时把 array 用逗号连起来 */
    private static String asCallerReads(Intent data) {
        // Joins each element's toString with commas and cuts off the trailing comma. A null list
        // or an empty one throws, so this is used only when code is 1.
        ArrayList<?> arr = data.getParcelableArrayListExtra("array");
        StringBuilder sb = new StringBuilder();
        for (Object num : arr) {
            sb.append(num).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Test
    public void typedCodesComeBackAsTheCallersReadThem() {
        // The input A1,B2 is split at the comma into two rows.
        MenuActivity activity = open("A1,B2");
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.barcode_list);
        assertEquals(2, list.getChildCount());

        activity.findViewById(R.id.Imageview_input).performClick();
        ((EditText) activity.findViewById(R.id.barcode_input)).setText(" C3 ");
        activity.findViewById(R.id.barcode_add).performClick();
        ((EditText) activity.findViewById(R.id.barcode_input)).setText("B2");
        activity.findViewById(R.id.barcode_add).performClick();
        list.getChildAt(0).findViewById(R.id.barcode_item_delete).performClick();
        activity.findViewById(R.id.Imageview_choose).performClick();

        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        // The codes come back only as the array under code 1, with no result extra set.
        assertFalse(data.hasExtra("result"));
        assertEquals(1, data.getIntExtra("code", 99));
        assertEquals("B2,C3", asCallerReads(data));
    }

    @Test
    public void anEmptyListClearsTheCallersField() {
        MenuActivity activity = open("");
        // Choosing with an empty list returns code 0 and no array or result, which is the signal
        // for the caller to clear its field.
        activity.findViewById(R.id.Imageview_choose).performClick();

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(0, data.getIntExtra("code", 99));
        assertFalse(data.hasExtra("result"));
    }
}
