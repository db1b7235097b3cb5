/*
 * Checks three rules with fixed inputs and exact expected outputs. IDCardValidate returns an empty
 * string for a valid identity number and any other text for an invalid one. Chinese names are
 * turned into full pinyin and into initials, by two separate helpers. Contact entries are ordered
 * by their sort letter with PinyinComparator.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.utils.IDCardValidate;
import com.elnemex.huibao.utils.PingYinUtil;
import com.elnemex.huibao.view.CharacterParser;
import com.elnemex.huibao.view.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rules the jobs rest on: the ID card check of the profile, the pinyin of the directory search. */
public class RulesTest {

    @Test
    public void idCardCheck() throws Exception {
        // Both numbers are accepted; the second shows that a lowercase x is taken as the final
        // check character.
        assertEquals("", IDCardValidate.IDCardValidate("110101199003071233"));
        assertEquals("", IDCardValidate.IDCardValidate("11010519491231002x"));
        // Each refused case changes one part of the first valid number: the check digit, the date,
        // the area prefix, or the length (17 characters instead of 18).
        assertNotEquals("", IDCardValidate.IDCardValidate("110101199003071235")); // check digit
        assertNotEquals("", IDCardValidate.IDCardValidate("110101199002301233")); // 30 February
        assertNotEquals("", IDCardValidate.IDCardValidate("990101199003071233")); // no such area
        assertNotEquals("", IDCardValidate.IDCardValidate("11010119900307123")); // length
    }

    @Test
    public void pinyinOfNames() {
        assertEquals("liufang", PingYinUtil.getPingYin("刘芳"));
        assertEquals("lf", PingYinUtil.getFirstSpell("刘芳"));
        // Digits after the name pass through unchanged and are appended to the pinyin.
        assertEquals("zhangwei13800", PingYinUtil.getPingYin("张伟13800"));
        assertEquals("chenjing", CharacterParser.getInstance().getSelling("陈静"));
    }

    @Test
    public void contactsSortByLetterWithAtFirstAndHashLast() {
        List<SortModel> contacts = new ArrayList<SortModel>();
        for (String letter : new String[]{"#", "Z", "@", "A", "#", "M"}) {
            SortModel contact = new SortModel();
            contact.setSortLetters(letter);
            contacts.add(contact);
        }
        Collections.sort(contacts, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel contact : contacts) {
            order.append(contact.getSortLetters());
        }
        // '@' sorts before the letters and '#' after them, and the two '#' entries end up side by
        // side at the end.
        assertEquals("@AMZ##", order.toString());
    }
}
