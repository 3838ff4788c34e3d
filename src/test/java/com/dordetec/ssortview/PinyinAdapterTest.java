/*
 * Checks that PinyinAdapter groups member names into letter sections. Chinese names go under the
 * first letter of their pinyin and Latin names under their upper-case initial. Names starting with
 * no letter go under "#", placed last, and empty names are left out. The test rebuilds each group
 * as "letter: names", compares the joined rows, and then checks the letter index through
 * getHashList.
 */
package com.dordetec.ssortview;

import static org.junit.Assert.assertEquals;

import com.eltelix.edu.parent.model.MemberBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts' A-Z list: Chinese and Latin names grouped by initial, "#" last, members by pinyin. */
@RunWith(RobolectricTestRunner.class)
public class PinyinAdapterTest {

    @Test
    public void friendsAreGroupedByInitialWithHashLast() {
        Set<MemberBean> friends = new HashSet<MemberBean>();
        for (String name : new String[] { "张伟", "bob", "安娜", "Alice", "李明", "123", "" }) {
            MemberBean m = new MemberBean();
            // Numbering accounts by the set's current size gives each member a different account.
            // An empty name is also added and must not appear in the result.
            m.setAccount("u" + friends.size() + "@localhost");
            m.setRealName(name);
            friends.add(m);
        }
        PinyinAdapter adapter = new PinyinAdapter(RuntimeEnvironment.getApplication(), friends, false);

        List<String> rows = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A group's letter is recovered from its first child's name via getFirstChar, so every
            // listed group must have at least one member.
            StringBuilder row = new StringBuilder(adapter.getAssort().getFirstChar(
                    ((MemberBean) adapter.getChild(g, 0)).getRealName()) + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                row.append(' ').append(((MemberBean) adapter.getChild(g, c)).getRealName());
            }
            rows.add(row.toString());
        }
        // the friend with no name is not listed
        assertEquals("[A: Alice 安娜, B: bob, L: 李明, Z: 张伟, #: 123]", rows.toString());
        // the letter bar jumps to a letter's group, or nowhere
        assertEquals(4, adapter.getAssort().getHashList().indexOfKey("#"));
        assertEquals(-1, adapter.getAssort().getHashList().indexOfKey("C"));
    }
}
