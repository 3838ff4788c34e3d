package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part of running the app under Robolectric, which starts nothing by itself: it runs
 * the main looper, brings up each activity and service the app starts, closes the activities the
 * app finishes, hands results back to the activity that asked for them, and saves pictures of
 * screens. Used by the tests and by the start command ({@link AppStart}).
 */
public class Host {
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<Service> services = new ArrayList<>();
    private static int pictures;
    private static final List<String> gallery = new ArrayList<>();

    /** Starts the backend and XMPP stand-ins; the screens and services of an earlier run stop receiving the app's events. */
    public static Backend startServers() {
        // (screens are left alive: late callbacks of the last run may still reach them)
        for (ActivityController<? extends Activity> c : activities) {
            quiet(c.get());
            List<?> fragments = c.get() instanceof android.support.v4.app.FragmentActivity
                    ? ((android.support.v4.app.FragmentActivity) c.get()).getSupportFragmentManager().getFragments() : null;
            for (Object f : fragments == null ? new ArrayList<>() : fragments) {
                quiet(f);
            }
        }
        for (Service s : services) {
            s.onDestroy();
        }
        // a worker of the earlier run still waiting for a Volley answer whose delivery the looper's reset dropped
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().equals("com.android.volley.toolbox.RequestFuture") && f.getMethodName().equals("get")) {
                    t.getKey().interrupt();
                }
            }
        }
        activities.clear();
        services.clear();
        gallery.clear();
        // as in a new process: no listeners of screens the host did not bring up either
        com.eltelix.edu.parent.main.NetBroadcastReceiver.mListeners.clear();
        restartEventBus();
        Xmpp.start();
        return Backend.start();
    }

    /**
     * EventBus's default instance outlives a test. When a test ends with its main-thread poster's message
     * still queued, the looper's reset drops it and the poster waits for it for good: no later test would
     * get main-thread events. Its stale events are dropped and the poster made ready again.
     */
    private static void restartEventBus() {
        try {
            Object poster = field(de.greenrobot.event.EventBus.class, "mainThreadPoster").get(de.greenrobot.event.EventBus.getDefault());
            Object queue = field(poster.getClass(), "queue").get(poster);
            java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            synchronized (poster) {
                while (poll.invoke(queue) != null) {
                    // a stale event of an earlier test
                }
                field(poster.getClass(), "handlerActive").setBoolean(poster, false);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void quiet(Object o) {
        if (o != null && de.greenrobot.event.EventBus.getDefault().isRegistered(o)) {
            de.greenrobot.event.EventBus.getDefault().unregister(o);
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The device's part before the app starts: its external storage is mounted (Robolectric's starts unmounted). */
    public static class Device implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        }
    }

    /** Starts an activity as the launcher would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = bringUp(type, intent);
        activities.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the app from its login screen and logs in as a user would; returns the main screen, or null. */
    public static com.eltelix.edu.parent.main.MainActivity login(String account, String password) {
        Activity login = launch(com.eltelix.edu.parent.main.LoginActivity.class);
        ((android.widget.EditText) login.findViewById(com.eltelix.edu.parent.R.id.login_account)).setText(account);
        ((android.widget.EditText) login.findViewById(com.eltelix.edu.parent.R.id.login_password)).setText(password);
        login.findViewById(com.eltelix.edu.parent.R.id.login_btn).performClick();
        return until(com.eltelix.edu.parent.main.MainActivity.class, 20000);
    }

    /** The device turned: the screen in front is made again from its saved state, as Android does. */
    public static Activity rotate() {
        ActivityController<? extends Activity> front = activities.get(activities.size() - 1);
        front.recreate();
        return front.get();
    }

    /** The activity in front, or null. */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The activity in front if it is of the type, else null. */
    public static <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        return type.isInstance(top) ? type.cast(top) : null;
    }

    /** A running service of the type, or null. */
    public static <T extends Service> T service(Class<T> type) {
        for (Service s : services) {
            if (type.isInstance(s)) {
                return type.cast(s);
            }
        }
        return null;
    }

    /** Lets the app run (main looper and host duties) until the condition holds or the time is up. */
    public static boolean until(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                serve();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until an activity of the type is in front; returns it, or null after the time. */
    public static <T extends Activity> T until(final Class<T> type, long millis) {
        until(() -> top(type) != null, millis);
        return top(type);
    }

    /** Lets the app run for the given time. */
    public static void run(long millis) {
        until(() -> false, millis);
    }

    /** One round of the host's duties. */
    @SuppressWarnings("unchecked")
    private static void serve() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        startServices(app);
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity caller = top();
            if (caller != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // the running one of the type and every activity above it
                boolean above = false;
                for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                    above |= c.get().getClass() == type;
                    if (above) {
                        c.get().finish();
                    }
                }
            }
            if (caller != null && caller.getClass() == type && !caller.isFinishing()
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || singleTop(caller))) {
                activities.get(activities.size() - 1).newIntent(intent);
                continue;
            }
            ActivityController<? extends Activity> controller = bringUp(type, intent);
            activities.add(controller);
            if (caller != null && !caller.isFinishing()) {
                activities.get(activities.size() - 2).pause().stop();
            }
        }
        startServices(app);
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing()) {
                activities.remove(i);
                int code = shadowOf(c.get()).getResultCode();
                Intent data = shadowOf(c.get()).getResultIntent();
                if (i > 0 && i == activities.size()) {
                    Activity below = activities.get(i - 1).get();
                    try {
                        shadowOf(below).receiveResult(c.getIntent(), code, data);
                    } catch (RuntimeException notForResult) {
                        // it was started without asking for a result
                    }
                    activities.get(i - 1).restart().resume();
                }
                c.pause().stop().destroy();
            }
        }
    }

    /** Creates the activity, then the services it started there (as Android queues them first), then shows it. */
    private static <T extends Activity> ActivityController<T> bringUp(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        try {
            startServices(shadowOf(RuntimeEnvironment.getApplication()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return controller.start().postCreate(null).resume().visible();
    }

    @SuppressWarnings("unchecked")
    private static void startServices(ShadowApplication app) throws Exception {
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (service(type) != null) {  // a running service gets the command, as on a device
                service(type).onStartCommand(intent, 0, services.size());
                continue;
            }
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size()).get());
        }
    }

    private static boolean singleTop(Activity activity) throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
    }

    /** Puts a picture (a square of one colour) into the device's gallery: a PNG on external storage, listed by MediaStore. */
    public static String addPicture(String name, int color) {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        gallery.add(0, file.getPath());
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
                new android.content.ContentProvider() {
                    @Override
                    public boolean onCreate() {
                        return true;
                    }

                    @Override
                    public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
                        android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
                        for (String path : gallery) {
                            c.addRow(new Object[]{path});
                        }
                        return c;
                    }

                    @Override
                    public String getType(android.net.Uri uri) {
                        return "image/png";
                    }

                    @Override
                    public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                        return null;
                    }

                    @Override
                    public int delete(android.net.Uri uri, String where, String[] args) {
                        return 0;
                    }

                    @Override
                    public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
                        return 0;
                    }
                });
        return file.getPath();
    }

    /** Saves a picture of the activity in front under target/screens (real pixels in native graphics mode). */
    public static File snap(String name) {
        View root = top().getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++pictures, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
