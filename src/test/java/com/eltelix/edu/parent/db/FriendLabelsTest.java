/*
 * Checks how CzingDBDAO.queryfriends groups friends by label and what queryTroop returns for one
 * account. Three troop rows are inserted, and three friends are stored with a comma-separated
 * troopName or the literal "null". The result is flattened to label mapped to the first letters of
 * member accounts, in a TreeMap so the key order is fixed.
 */
package com.eltelix.edu.parent.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Label membership as the friends table keeps it (a friend's roster groups, comma-separated, or "null"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = EleduApplication.class)
public class FriendLabelsTest {

    @Test
    public void friendsAreFiledUnderEachOfTheirLabelsAndTheUnlabelledUnderNull() {
        UserBean user = new UserBean();
        user.setAccount("labels_parent");
        EleduApplication.getInstance().setUserBean(user);
        for (String label : new String[]{"同学家长", "老师", "空标签"}) {
            ContentValues troop = new ContentValues();
            troop.put(DataBaseHelper.troopInfoCloums.name, label);
            CzingDBDAO.insert("troopInfo", troop);
        }
        friend("a@localhost", "同学家长");
        // b carries two labels and must appear under both of them.
        friend("b@localhost", "同学家长,老师");
        friend("c@localhost", "null");

        Map<String, String> shown = new TreeMap<>();
        // Friend type "1" is both the ftype that friend writes and the argument passed here.
        for (Map.Entry<String, List<MemberBean>> label : CzingDBDAO.queryfriends("1").entrySet()) {
            StringBuilder members = new StringBuilder();
            for (MemberBean m : label.getValue()) {
                // Only the first character of each account is kept, so the accounts must start
                // with distinct letters.
                members.append(m.getAccount().charAt(0));
            }
            shown.put(label.getKey(), members.toString());
        }
        // a label nobody carries is dropped
        assertEquals("{null=c, 同学家长=ab, 老师=b}", shown.toString());
        // queryTroop must leave out the unused third label as well.
        assertEquals("[null, 同学家长, 老师]", CzingDBDAO.queryTroop().toString());
    }

    private static void friend(String account, String labels) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.friendsCloums.account, account);
        values.put(DataBaseHelper.friendsCloums.troopName, labels);
        values.put(DataBaseHelper.friendsCloums.ftype, "1");
        CzingDBDAO.insert("friends", values);
    }
}
