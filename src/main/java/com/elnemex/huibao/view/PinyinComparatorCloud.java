/*
 * Orders CloudContact items by sort letters: equal letters tie, "@" sorts before every other value
 * and "#" after, and all other values follow String.compareTo.
 */
package com.elnemex.huibao.view;

import com.elnemex.huibao.bean.CloudContact;

import java.util.Comparator;

public class PinyinComparatorCloud implements Comparator<CloudContact>  {

	public int compare(CloudContact o1, CloudContact o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
