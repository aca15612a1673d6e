package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.FaultBeans;

/**
 * 选择故障的监听
 */
public interface FaultSelectListener {
    /**
     * 组被选
     */
    void onGroupSelected(int groupPosition, FaultBeans.DataBean.CateBean cateBean);

    /**
     * 组取消
     */
    void onUnGroupSelected(int groupPosition, FaultBeans.DataBean.CateBean cateBean);

    /**
     * 子项被选
     */
    void onChildSelected(String groupName, String childName, boolean isNeedEdit);

    /**
     * 子项取消
     */
    void onUnChildSelected(String groupName, String childName);

    /**
     * 组子项编辑内容变化
     */
    void onChildEditTextChanged(String groupName, String childName, String content);

    /**
     * 组编辑内容变化
     */
    void onEditTextChanged(String groupName, String content);
}
