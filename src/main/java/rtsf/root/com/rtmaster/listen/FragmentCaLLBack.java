package rtsf.root.com.rtmaster.listen;

/**
 * The parameter is typed Object, so implementers must cast it to the cached fragment type
 * themselves.
 */
public interface FragmentCaLLBack {
    /**
     * Fragment 执行销毁的回调接口
     * @param cacheFragmentList 当前的fragment
     */
    void onDestroyCall(Object cacheFragmentList);
}
