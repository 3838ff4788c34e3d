/*
 * Checks that the activity the package manager resolves for the launcher intent is the login
 * screen, and that tapping the login button with only a password typed stops at validation. The
 * launcher class is looked up at run time from the manifest instead of being named, so the check
 * follows whichever activity the manifest marks as launcher. The activity is then driven through
 * its whole lifecycle with setup(), and its views are read by resource id.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.eltelix.edu.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app starts on the manifest's launcher: the login screen, which refuses an empty account on the spot. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginAndRefusesAnEmptyAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class the manifest names, so this confirms
        // EleduApplication is in place before any screen starts.
        assertTrue(app instanceof EleduApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving with no flags gives the single best match in this package; null means no
        // launcher activity, which the next assertion catches.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(launcher);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        EditText account = (EditText) activity.findViewById(R.id.login_account);
        EditText password = (EditText) activity.findViewById(R.id.login_password);
        assertTrue(account.isShown() && password.isShown());
        assertTrue(activity.findViewById(R.id.login_remember).isShown());
        assertTrue(activity.findViewById(R.id.login_auto).isShown());

        password.setText("secret");
        activity.findViewById(R.id.login_btn).performClick();
        // Runs the posted main-thread work, so any error, activity start or finish caused by the
        // click has happened before the checks.
        ShadowLooper.idleMainLooper();

        // String.valueOf turns a missing error into the text "null", so the comparison fails
        // instead of throwing.
        assertEquals(activity.getString(R.string.login_account_empty), String.valueOf(account.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // no login ran: nothing saved, and the button was never held for a running login
        assertFalse(app.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).contains("USER_NAME"));
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
    }
}
