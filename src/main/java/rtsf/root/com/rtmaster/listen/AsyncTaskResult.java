/*
 * Callback that passes a network request's result string to its caller.
 */
package rtsf.root.com.rtmaster.listen;

public interface AsyncTaskResult {  //自定义接口，
    //网络请求的返回结果
    void httpServiceResult(String result);
}
