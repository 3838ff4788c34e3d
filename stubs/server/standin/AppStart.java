package standin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eltelix.edu.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (stubs/start.sh): starts the stand-ins, then the app from its launcher
 * activity under Robolectric, logs in with the account given (system properties start.account and
 * start.password; by default a seeded parent) and saves a picture of each screen it reaches under
 * target/screens. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startServers();
        // the launcher's part: the activity the manifest names
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Activity login = Host.launch((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        report(Host.snap("login"));
        ((EditText) login.findViewById(R.id.login_account)).setText(System.getProperty("start.account", "parent01"));
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("start.password", "123456"));
        login.findViewById(R.id.login_btn).performClick();
        Host.until(() -> Host.top() != login || login.isFinishing(), 20000);
        Host.run(2000);
        Activity screen = Host.top();
        report(Host.snap(screen.getClass().getSimpleName()));
        int[] tabs = {R.id.main_tab_message, R.id.main_tab_contacts, R.id.main_tab_mine, R.id.main_tab_space};
        if (screen.findViewById(tabs[0]) != null) {
            for (int tab : tabs) {
                screen.findViewById(tab).performClick();
                Host.run(1500);
                report(Host.snap(screen.getResources().getResourceEntryName(tab)));
            }
        }
    }

    private static void report(java.io.File picture) {
        System.out.println("screen: " + picture.getPath());
    }
}
