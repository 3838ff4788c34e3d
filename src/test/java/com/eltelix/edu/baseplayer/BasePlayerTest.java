/*
 * Drives BasePlayer from a launched LoginActivity and checks the PlayerActivity it opens. A single
 * address is set on the VideoView and started. A list advances to the next address each time
 * completion fires and finishes the activity after the last one. Completion is simulated by
 * calling the shadow's listener directly.
 */
package com.eltelix.edu.baseplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.eltelix.edu.parent.main.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import standin.Host;

/** BasePlayer opens PlayerActivity, which plays one address, or a list one after the other and then closes. */
@RunWith(RobolectricTestRunner.class)
public class BasePlayerTest {
    private static final String A = "http://127.0.0.1:8090/file/download/a.mp4";
    private static final String B = "http://127.0.0.1:8090/file/download/b.mp4";

    @Before
    public void host() {
        Host.startServers();
    }

    private static ShadowVideoView video(PlayerActivity player) {
        // The VideoView is taken as the first child of the activity's root layout under the
        // content frame, so the test depends on that layout order.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((VideoView) root.getChildAt(0));
    }

    @Test
    public void playOpensThePlayerOnTheAddress() {
        BasePlayer.with(Host.launch(LoginActivity.class)).play(A);
        PlayerActivity player = Host.until(PlayerActivity.class, 5000);
        assertNotNull(player);
        assertEquals(A, video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
    }

    @Test
    public void playListPlaysEachInTurnThenCloses() {
        BasePlayer.with(Host.launch(LoginActivity.class)).playList(new String[]{A, B});
        PlayerActivity player = Host.until(PlayerActivity.class, 5000);
        assertEquals(A, video(player).getVideoURIString());
        // The first completion must switch the same activity to B rather than open a new one.
        video(player).getOnCompletionListener().onCompletion(null);
        assertEquals(B, video(player).getVideoURIString());
        video(player).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
