/*
 * Holds a tab's title and two icon strings. Only the title has a getter, and LiwyIndicator uses it
 * as the tab text.
 */
package com.elnemex.huibao.fragment.tabindicator;

/**
 * 一个tab: 标题和(可为空的)默认/选中图标
 */
public class TabBean {
    private String title;
    private String defIcon;
    private String selectedIcon;

    public TabBean(String title, String defIcon, String selectedIcon) {
        this.title = title;
        this.defIcon = defIcon;
        this.selectedIcon = selectedIcon;
    }

    public String getTitle() {
        return title;
    }
}
