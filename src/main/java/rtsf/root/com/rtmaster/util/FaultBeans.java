/*
 * Gson-bound model tree: a status plus a list of DataBean groups, each holding CateBean categories
 * that may hold ChildBean sub-items. Names and flags come from the JSON; selectedType, selected
 * and content are set by the page as the user chooses, so the same objects carry both the fetched
 * list and the user's answers.
 */
package rtsf.root.com.rtmaster.util;

import java.util.List;

/**
 * "/mobile/workSheet/getMechanicAbstract"的返回（Gson解析）：
 * data是制造商、经销商、客户三类，每类有故障分类cate，分类下有子项child。
 * selectedType、selected、content是页面上的选择状态，不是服务器给的。
 */
public class FaultBeans {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        /**
         * Categories of this group, or null if the JSON has none.
         */
        private List<CateBean> cate;
        /** -1 未选，1 选了"正常"，2 选了其他 */
        private int selectedType = -1;

        public String getName() {
            return name;
        }

        public List<CateBean> getCate() {
            return cate;
        }

        public int getSelectedType() {
            return selectedType;
        }

        public void setSelectedType(int selectedType) {
            this.selectedType = selectedType;
        }

        public static class CateBean {
            private String name;
            private boolean hasChild;
            private boolean isNeedEdit;
            /**
             * Sub-items of this category, or null if the JSON has none.
             */
            private List<ChildBean> child;
            /**
             * The user's choice for this category, changed through setSelected.
             */
            private boolean selected;
            /** 输入的说明 */
            private String content;

            public String getName() {
                return name;
            }

            public boolean isHasChild() {
                return hasChild;
            }

            public boolean isIsNeedEdit() {
                return isNeedEdit;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public static class ChildBean {
                private String name;
                private boolean needEdit;

                public String getName() {
                    return name;
                }

                public boolean isNeedEdit() {
                    return needEdit;
                }
            }
        }
    }
}
