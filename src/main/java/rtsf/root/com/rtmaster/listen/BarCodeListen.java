/*
 * Callback with one method that receives a single int key code.
 */
package rtsf.root.com.rtmaster.listen;

public interface BarCodeListen {  //自定义接口，
    //keyCode
    void setBarCodeListen(int keyCode);
}
