/*
 * Orders SortModel entries by their sort letters, placing "@" first, "#" last, and everything else
 * in string order.
 */
package com.elnemex.huibao.view;

import com.elnemex.huibao.bean.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序, "@" 在最前, "#" 在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        // Equal letters are checked first, so two "@" or two "#" entries compare as 0. A null sort
        // letter throws NullPointerException.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            // Uses plain String order, so "A" comes before "B".
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
