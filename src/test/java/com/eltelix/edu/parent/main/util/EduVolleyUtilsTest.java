/*
 * Runs EduVolleyUtils.getData for page 1 against a JDK HttpServer on a free loopback port, where
 * /list answers two items and any other path answers 404 with an empty object. load wires an
 * ArrayAdapter that records whether notifyDataSetChanged ran on the main looper and an UpdateData
 * that records each isOver flag. It then pumps the main looper until the loading view stops being
 * visible or 10 s pass. The tests check the filled list, the paging end and the no-data hint text.
 */
package com.eltelix.edu.parent.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.eltelix.edu.parent.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paged list load over the app's Volley path, answered by a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EduVolleyUtilsTest {

    private HttpServer server;
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<JSONObject> items = new ArrayList<>();
    /**
     * Holds the looper check from the latest notifyDataSetChanged call; it stays false if that
     * method never runs.
     */
    private final boolean[] notifiedOnMain = {false};
    /**
     * One entry per updateInstance call, so a repeated call shows up as a second element.
     */
    private final List<Boolean> updates = new ArrayList<>();
    /**
     * A new LinearLayout starts VISIBLE, so load keeps waiting until getData hides it.
     */
    private final LinearLayout loading = new LinearLayout(context);
    private View noData;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is compared, so the query string on /list?pageNo=1 does not matter.
            boolean found = exchange.getRequestURI().getPath().equals("/list");
            byte[] body = (found ? "{\"msg\":\"ok\",\"code\":200,\"data\":[{\"id\":1},{\"id\":2}]}" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sets up the Volley manager that getData sends through; it must run before any load.
        EduVolleyManager.getInstance().initConfig(context);
        // Inflated here so the tests can read the hint text getData writes into it.
        noData = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
    }

    @After
    public void tearDown() {
        // Delay 0 closes the server at once so the next test binds a fresh one.
        server.stop(0);
    }

    private void load(String url) throws InterruptedException {
        ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, 0, items) {
            @Override
            public void notifyDataSetChanged() {
                notifiedOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                super.notifyDataSetChanged();
            }
        };
        EduVolleyUtils utils = new EduVolleyUtils();
        utils.setmUpdateData(new EduVolleyUtils.UpdateData() {
            @Override
            public void setNoData() {
            }

            @Override
            public void updateInstance(boolean isOver) {
                updates.add(isOver);
            }
        });
        // Page 1 with the list, adapter and views above; "暂无" is the hint given for an empty
        // result.
        utils.getData(url, context, items, 1, new BGARefreshLayout(context), adapter, loading, "EduVolleyUtilsTest",
                noData, "暂无");
        for (long end = System.currentTimeMillis() + 10000;
             loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
            // Volley hands its response to the main looper, so idling runs that delivery; the
            // sleep gives the network thread time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void firstPageFillsTheListOnTheMainLooper() throws Exception {
        load(base + "/list?pageNo=1");
        // Both items from the /list answer are appended in order.
        assertEquals(2, items.size());
        assertEquals(2, items.get(1).getInt("id"));
        assertTrue(notifiedOnMain[0]);
    }

    @Test
    public void notFoundEndsPagingAndShowsFailedToLoad() throws Exception {
        load(base + "/missing");
        // Hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // A single updateInstance(true): the failure ends paging, and it is reported once.
        assertEquals("[true]", updates.toString());
        // On failure the hint shows failed_to_load instead of the "暂无" passed in.
        assertEquals(context.getString(R.string.failed_to_load),
                ((TextView) noData.findViewById(R.id.tv_nodata_hint)).getText().toString());
    }
}
