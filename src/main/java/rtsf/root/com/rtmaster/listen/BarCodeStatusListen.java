/*
 * Callback that reports an int action code together with one string.
 */
package rtsf.root.com.rtmaster.listen;

public interface BarCodeStatusListen {  //自定义接口，
    void setBarCodeStatusListen(int ActionCode, String EditStr);
}
