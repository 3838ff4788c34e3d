/*
 * Logs in as parent01, waits until the first child's bought services are stored, and checks that
 * the backend saw that request with the parent's userId and the child's studentId and that the
 * registered listener fired. It then opens the child picker, selects the second entry and waits
 * for that child's empty list to be stored as "[]". The listener is registered before login so
 * that no update is missed, and it is removed again in tearDown.
 */
package com.eltelix.edu.parent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.common.ServicePrefs;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.interfaces.OnServiceUpdateListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import standin.Backend;
import standin.Host;

/** The main screen fetches the selected child's bought services, stores them and tells the listeners; again for another child. */
@RunWith(RobolectricTestRunner.class)
public class GetServiceTaskTest {
    private final AtomicInteger updates = new AtomicInteger();
    private final OnServiceUpdateListener listener = () -> updates.incrementAndGet();

    @After
    public void tearDown() {
        ServicePrefs.unRegister(listener);
    }

    @Test
    public void theSelectedChildsServicesAreStoredAndListenersTold() {
        Backend backend = Host.startServers();
        ServicePrefs.register(listener);
        MainActivity main = Host.login("parent01", "123456");
        assertNotNull(main);
        assertTrue(Host.until(() -> ServicePrefs.getServiceBag("30001").contains("平安短信"), 5000));
        // get(0) is the first services request after login, which must be the one for child 30001.
        Backend.Call call = backend.calls("/edu/api/v1/servicesvc/services/bought").get(0);
        assertEquals("10001", call.query("userId"));
        assertEquals("30001", call.query("studentId"));
        assertTrue(updates.get() > 0);

        // another child chosen on the main screen: its services (none) are fetched and stored
        main.findViewById(R.id.main_child).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Index 1 of the dialog's list picks the second child, whose id the next wait expects to
        // be 30002.
        menu.getChildAt(1).performClick();
        assertTrue(Host.until(() -> "[]".equals(ServicePrefs.getServiceBag("30002")), 5000));
        // The first child's stored services are still there after switching children.
        assertTrue(ServicePrefs.getServiceBag("30001").contains("同步课堂"));
    }
}
