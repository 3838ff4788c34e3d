package com.eltelix.edu.parent.common;

import static org.junit.Assert.assertEquals;

import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.UserBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each parent account remembers its own last selected child (read back at the next login). */
@RunWith(RobolectricTestRunner.class)
@Config(application = EleduApplication.class)
public class UserLastSelectedChildPrefsTest {

    @Test
    public void selectionIsKeptPerAccount() throws Exception {
        EleduApplication app = EleduApplication.getInstance();
        select(app, "parent_a", "kid_a2");
        select(app, "parent_b", "kid_b1");

        assertEquals("kid_a2", UserLastSelectedChildPrefs.getSelectedChild("parent_a"));
        assertEquals("kid_b1", UserLastSelectedChildPrefs.getSelectedChild("parent_b"));
        assertEquals("", UserLastSelectedChildPrefs.getSelectedChild("parent_c"));
    }

    private static void select(EleduApplication app, String account, String child) throws Exception {
        UserBean user = new UserBean();
        user.setAccount(account);
        app.setUserBean(user);
        app.setSelectChildrenJsonObject(new JSONObject().put("account", child));
    }
}
