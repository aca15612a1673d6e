package rtsf.root.com.rtmaster.listen;

/**
 * The parameter is typed Object, so implementers must cast it to the type the fragment sends
 * themselves.
 */
public interface FragmentCaLLBack {
    /**
     * Fragment 执行销毁的回调接口
     * @param result fragment 交回的结果
     */
    void onDestroyCall(Object result);
}
