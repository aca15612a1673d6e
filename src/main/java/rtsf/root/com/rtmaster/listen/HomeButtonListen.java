/*
 * Callback with one method that passes a single View to its implementer.
 */
package rtsf.root.com.rtmaster.listen;

import android.view.View;

public interface HomeButtonListen {  //自定义接口，
    void setButtonCode(View view);  //用户定义一个参数将监听时间得到的值传入Activity
}
