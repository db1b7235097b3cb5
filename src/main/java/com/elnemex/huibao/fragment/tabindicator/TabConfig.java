/*
 * Mutable static tab-bar sizes and colours shared across the process.
 */
package com.elnemex.huibao.fragment.tabindicator;

/**
 * tab配置文件
 */

public class TabConfig {

    /*************父容器*******************/
    public static int parentHeight = 50;

    /*************tab单项属性*****************/
    public static int tabWidth = 25;
    public static int tabHeight = 25;
    public static int textSize = 12;

    /*************tab颜色*****************/
    public static int selectedTextColor;
    public static int defTextColor;
    public static int selectedTabColor;

    public static int defTabColor;
}
