/*
 * Shows the fault categories of one FaultBeans.DataBean as an expandable checkbox list, where each
 * group may also have a free-text field and each child is a checkbox row. Each tap or edit is
 * written back into the bean (selected flag, content) and reported through FaultSelectListener.
 * The adapter never writes the problems map; it only reads it to limit group selections and to
 * decide which child rows look checked. setData or setiProblemsMap must supply a non-null map
 * before a group is checked or a child row is bound, because both read it without a null check.
 * For the bean named "客户", selectedType (-1, 1, 2) together with iCustomList keeps the "正常" group
 * and the other groups from being checked at the same time.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.FaultSelectListener;

public class FaultAdapter extends BaseExpandableListAdapter {

    private Context iContext;
    private FaultBeans.DataBean iDataBean;
    private FaultSelectListener iSelectListener;
    /**
     * Keyed by group name, as getChildView looks values up by group name. Its size limits group
     * selections to three, and its values list the picked children of each group, separated by
     * "、".
     */
    private Map<String, String> iProblemsMap;
    /**
     * Names of the checked non-"正常" groups of the "客户" bean. Each check adds one entry and each
     * uncheck removes one, and selectedType falls back to -1 once the list is empty.
     */
    private List<String> iCustomList;

    public FaultAdapter(Context context, FaultSelectListener faultSelectListener) {
        this.iContext = context;
        this.iSelectListener = faultSelectListener;
        iCustomList = new ArrayList<>();
    }


    /**
     * A null argument keeps the previous value. Only a non-null bean triggers a redraw, so passing
     * a map alone changes nothing on screen.
     */
    public void setData(FaultBeans.DataBean mdataBeans, Map<String, String> iProblemMap) {
        if (iProblemMap != null) {
            this.iProblemsMap = iProblemMap;
        }
        if (mdataBeans != null) {
            this.iDataBean = mdataBeans;
            notifyDataSetChanged();
        }
    }

    /**
     * The problems map is kept. With the bean null, getGroupCount returns 0, so no row is bound
     * until setData supplies a new bean.
     */
    public void resetAdapter() {
        iCustomList.clear(); //清空自定义故障
        iDataBean = null;
        notifyDataSetChanged();
    }


    /**
     * Ignores null and does not redraw; the new map is read on the next bind or tap.
     */
    public void setiProblemsMap(Map<String, String> iProblemsMap) {
        if (iProblemsMap != null) {
            this.iProblemsMap = iProblemsMap;
        }
    }

    @Override
    public int getGroupCount() {
        // Reports zero groups while no bean is set, so the list never calls getGroup, getChild or
        // the view methods, none of which check for null.
        return iDataBean != null ? iDataBean.getCate().size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return iDataBean == null ? 0 : iDataBean.getCate().get(groupPosition).getChild().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return iDataBean.getCate().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return iDataBean.getCate().get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // ExpandableListView combines this with the group id, so it only needs to be unique within
        // its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rebinds a recycled row to this group: arrow, check state, text field, enabled state and
     * fresh listeners that capture this groupPosition.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder iGroupViewHolder;
        if (convertView == null) {
            iGroupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(this.iContext).inflate(R.layout.fault_layout, null);
            iGroupViewHolder.iParentBox = (CheckBox) convertView.findViewById(R.id.item_checkBox);
            iGroupViewHolder.iEditText = (EditText) convertView.findViewById(R.id.edit_explain);
            iGroupViewHolder.iImageView = (ImageView) convertView.findViewById(R.id.direction_img);
            convertView.setTag(iGroupViewHolder);
        } else {
            iGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so leaf groups line up with groups
        // that have children.
        if (iDataBean.getCate().get(groupPosition).isHasChild()) {
            iGroupViewHolder.iImageView.setVisibility(View.VISIBLE);
        } else {
            iGroupViewHolder.iImageView.setVisibility(View.INVISIBLE);
        }

        if (isExpanded) {
            iGroupViewHolder.iImageView.setImageResource(R.mipmap.up1);
        } else {
            iGroupViewHolder.iImageView.setImageResource(R.mipmap.down_unable);
        }

        Log.d("编辑内容", JSON.toJSONString(iDataBean)); //编辑的故障

        // A selected group shows its text field only if isIsNeedEdit. The text is set even when
        // empty, so a recycled row does not keep another group's text.
        if (iDataBean.getCate().get(groupPosition).isSelected()) {
            iGroupViewHolder.iParentBox.setChecked(true);
            if (iDataBean.getCate().get(groupPosition).isIsNeedEdit()) {
                if (TextUtils.isEmpty(iDataBean.getCate().get(groupPosition).getContent())) {
                    iGroupViewHolder.iEditText.setText("");
                } else {
                    iGroupViewHolder.iEditText.setText(iDataBean.getCate().get(groupPosition).getContent());
                }
                iGroupViewHolder.iEditText.setVisibility(View.VISIBLE);
            } else {
                iGroupViewHolder.iEditText.setVisibility(View.GONE);
            }
        } else {
            // Every bind of an unselected group clears its content and sends onUnGroupSelected, so
            // each redraw repeats that notification.
            iGroupViewHolder.iParentBox.setChecked(false);
            iGroupViewHolder.iEditText.setVisibility(View.GONE);
            iDataBean.getCate().get(groupPosition).setContent("");
            iSelectListener.onUnGroupSelected(groupPosition, iDataBean.getCate().get(groupPosition));
        }

        iGroupViewHolder.iParentBox.setText(iDataBean.getCate().get(groupPosition).getName());
        // Only the "客户" bean changes enabled state. -1 means nothing is chosen and all groups are
        // enabled, 1 means "正常" is chosen and only it stays enabled, and 2 means another group is
        // chosen and "正常" is greyed out.
        if (iDataBean.getName().equals("客户")) {
            if (iDataBean.getSelectedType() == -1) {
                iGroupViewHolder.iParentBox.setEnabled(true);
                iGroupViewHolder.iParentBox.setTextColor(iContext.getResources().getColor(R.color.xitong));
            } else if (iDataBean.getSelectedType() == 1) {
                if (iDataBean.getCate().get(groupPosition).getName().equals("正常")) {
                    iGroupViewHolder.iParentBox.setTextColor(iContext.getResources().getColor(R.color.xitong));
                    iGroupViewHolder.iParentBox.setEnabled(true);
                } else {
                    iGroupViewHolder.iParentBox.setEnabled(false);
                    iGroupViewHolder.iParentBox.setTextColor(iContext.getResources().getColor(R.color.c_999999));
                }
            } else if (iDataBean.getSelectedType() == 2) {
                if (iDataBean.getCate().get(groupPosition).getName().equals("正常")) {
                    iGroupViewHolder.iParentBox.setEnabled(false);
                    iGroupViewHolder.iParentBox.setTextColor(iContext.getResources().getColor(R.color.c_999999));
                } else {
                    iGroupViewHolder.iParentBox.setEnabled(true);
                    iGroupViewHolder.iParentBox.setTextColor(iContext.getResources().getColor(R.color.xitong));
                }
            }
        }

        //多级选择框动作选择
        iGroupViewHolder.iParentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked during binding fires the listener left on a recycled view, but with
                // isPressed false, so only real taps get through.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // Limit check: with three entries already in the map, the tap is undone.
                        // The group is marked unselected, the list is redrawn so the checkbox
                        // unticks, and a toast is shown.
                        if (iProblemsMap.size() < 3) {
                            iDataBean.getCate().get(groupPosition).setSelected(true);
                            // Groups with children pass their position to the listener; leaf
                            // groups pass -1 and are redrawn here straight away.
                            if (iDataBean.getCate().get(groupPosition).isHasChild()) {
                                iSelectListener.onGroupSelected(groupPosition, iDataBean.getCate().get(groupPosition));
                            } else {
                                iSelectListener.onGroupSelected(-1, iDataBean.getCate().get(groupPosition));
                                notifyDataSetChanged();
                            }
                            // In the "客户" bean, checking "正常" sets type 1, and checking anything
                            // else sets type 2 and records the name, so the next redraw disables
                            // the opposite side.
                            if (iDataBean.getName().equals("客户")) {
                                if (iDataBean.getCate().get(groupPosition).getName().equals("正常")) {
                                    iDataBean.setSelectedType(1);
                                } else {
                                    iDataBean.setSelectedType(2);
                                    iCustomList.add(iDataBean.getCate().get(groupPosition).getName());
                                }
                            }
                            Log.d("所选的故障", JSON.toJSONString(iProblemsMap));
                        } else {
                            iDataBean.getCate().get(groupPosition).setSelected(false);
                            notifyDataSetChanged();
                            Toast.makeText(iContext, "故障说明类型不能超过3个", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Unchecking mirrors checking: same position-or--1 rule, and the group's
                        // text is cleared.
                        iDataBean.getCate().get(groupPosition).setSelected(false);
                        if (iDataBean.getCate().get(groupPosition).isHasChild()) {
                            iSelectListener.onUnGroupSelected(groupPosition, iDataBean.getCate().get(groupPosition));
                        } else {
                            iSelectListener.onUnGroupSelected(-1, iDataBean.getCate().get(groupPosition));
                            notifyDataSetChanged();
                        }
                        iDataBean.getCate().get(groupPosition).setContent("");
                        // Example: "A" and "B" are checked, so the list is [A, B]. Unchecking A
                        // leaves [B] and the type stays 2. Unchecking B then empties the list and
                        // the type becomes -1, which re-enables "正常".
                        if (iDataBean.getName().equals("客户")) {
                            if (iDataBean.getCate().get(groupPosition).getName().equals("正常")) {
                                iDataBean.setSelectedType(-1);
                            } else {
                                iCustomList.remove(iDataBean.getCate().get(groupPosition).getName());
                                if (iCustomList.size() == 0) {
                                    iDataBean.setSelectedType(-1);
                                } else {
                                    iDataBean.setSelectedType(2);
                                }
                            }
                        }
                    }
                }
            }
        });

        //多级下邦选择框的取值
        iGroupViewHolder.iEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (iDataBean.getCate().get(groupPosition) != null) {
                        Log.d("输入事件", ((EditText) v).getText().toString());
                        iDataBean.getCate().get(groupPosition).setContent(((EditText) v).getText().toString());
                        iSelectListener.onEditTextChanged(iDataBean.getCate().get(groupPosition).getName(), ((EditText) v).getText().toString());
                    }
                } catch (Exception e) {
                    Log.d("异常", "数组越界");
                }
            }
        });
        return convertView;
    }

    /**
     * Rebinds a recycled child row: label, check state taken from the problems map, and listeners
     * that capture this group and child position.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder iChildViewHolder;
        if (convertView == null) {
            iChildViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(this.iContext).inflate(R.layout.child_fault_layout, null);
            iChildViewHolder.iCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkBox);
            iChildViewHolder.iChildEdit = (EditText) convertView.findViewById(R.id.child_edit_explain);
            convertView.setTag(iChildViewHolder);
        } else {
            iChildViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Editable children first get INVISIBLE; the posted runnable below then sets GONE, so a
        // freshly bound row always ends with its field hidden.
        final boolean isNeedEdit = iDataBean.getCate().get(groupPosition).getChild().get(childPosition).isNeedEdit();

        if (isNeedEdit) {
            iChildViewHolder.iChildEdit.setVisibility(View.INVISIBLE);
        } else {
            iChildViewHolder.iChildEdit.setVisibility(View.GONE);
        }
        iChildViewHolder.iCheckBox.setText(iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName());
        // A recycled row shows this child's own state: checked while its group's text lists it,
        // alone or as "name：text".
        String picked = "、" + iProblemsMap.get(iDataBean.getCate().get(groupPosition).getName()) + "、";
        String childName = iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName();
        // Example: the value "A、B：text" becomes "、A、B：text、", so child "A" matches "、A、" and child
        // "B" matches "、B：". With no map entry, the string is "、null、".
        iChildViewHolder.iCheckBox.setChecked(picked.contains("、" + childName + "、") || picked.contains("、" + childName + "："));
        final ChildViewHolder holder = iChildViewHolder;
        iChildViewHolder.iCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("子集菜单", JSON.toJSONString(iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName()));
                final boolean isNeedEdit = iDataBean.getCate().get(groupPosition).getChild().get(childPosition).isNeedEdit();
                // The isPressed check ignores the setChecked call above, which fires the previous
                // binding's listener on a recycled view.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // The boolean tells the listener whether this child takes text; only then
                        // is its field shown.
                        if (isNeedEdit) {
                            iSelectListener.onChildSelected(iDataBean.getCate().get(groupPosition).getName(), iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName(), true);
                            holder.iChildEdit.setVisibility(View.VISIBLE);
                        } else {
                            iSelectListener.onChildSelected(iDataBean.getCate().get(groupPosition).getName(), iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName(), false);
                        }
                    } else {
                        iSelectListener.onUnChildSelected(iDataBean.getCate().get(groupPosition).getName(), iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName());
                        holder.iChildEdit.setVisibility(View.GONE);
                    }

                }
            }
        });


        iChildViewHolder.iChildEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reports the text only when focus leaves the field, naming both the group and the
                // child.
                if (!hasFocus) {
                    String res = ((EditText) v).getText().toString();
                    iSelectListener.onChildEditTextChanged(iDataBean.getCate().get(groupPosition).getName(), iDataBean.getCate().get(groupPosition).getChild().get(childPosition).getName(), res);

                }
            }
        });

        // Hides the field after the current binding pass; the field reappears only when the user
        // checks the box.
        if (isNeedEdit) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    //延后到下一帧再隐藏编辑框
                    holder.iChildEdit.setVisibility(View.GONE);
                }
            });

        }
        return convertView;
    }

    /**
     * Cached in the row's tag, so recycled group rows skip findViewById.
     */
    class GroupViewHolder {
        CheckBox iParentBox;
        EditText iEditText;
        ImageView iImageView;
    }

    /**
     * Cached in the row's tag, so recycled child rows skip findViewById.
     */
    class ChildViewHolder {
        CheckBox iCheckBox;
        EditText iChildEdit;

        public CheckBox getiCheckBox() {
            return iCheckBox;
        }

        public void setiCheckBox(CheckBox iCheckBox) {
            this.iCheckBox = iCheckBox;
        }

        public EditText getiChildEdit() {
            return iChildEdit;
        }

        public void setiChildEdit(EditText iChildEdit) {
            this.iChildEdit = iChildEdit;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }

}
