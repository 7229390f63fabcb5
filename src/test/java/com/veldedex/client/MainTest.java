/*
 * Checks the main screen for a signed-in account. It covers the account fields and the round-trip
 * probe of every node, and sign-out five seconds after the server rejects the token. It also
 * covers the kept choice between WSS and TLS, and the side menu, back key and sign-out button.
 * Delayed work is driven by stepping the main looper, and the drawer's slide by calling
 * computeScroll.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainTest extends AppTestBase {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the drawer's slide, which the host would step at each drawn frame. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 10 ms give the slide about one second of looper time.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void mainShowsAccountAndProbesEveryNode() throws Exception {
        // Cleared so that the wait below passes only once the probes have filled in every node id.
        MyApplication.getInstance().getNodeMap().clear();
        MainActivity activity = signedInMain("main@example.com", account("main@example.com", "secret1"));
        assertEquals("Email:main@example.com", text(activity, R.id.textEmail));
        assertEquals("Version:1.1.2", text(activity, R.id.textVersion));
        waitFor(() -> text(activity, R.id.textExpiretime).matches("Expires:\\d{4}-\\d\\d-\\d\\d .*"));
        waitFor(() -> MyApplication.getInstance().getNodeMap().keySet().containsAll(Arrays.asList("1", "2", "3")));
        // Node 2 holds -1, which NodeAdapter shows as "timeout".
        assertEquals(-1, (int) MyApplication.nodeMapGet(false, "2"));
    }

    @Test
    public void rejectedAccountCheckSignsOutAfterFiveSeconds() throws Exception {
        account("stale@example.com", "secret1");
        // The stored token is not one the server issued, so the account check is refused.
        prefs().put("token", "stale");
        signedInMain("stale@example.com", "stale");
        // Waits until the next main-looper task is queued at least 4 s ahead. Nothing may have
        // started before those 5 s are run.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), started());
        assertEquals("", prefs().get("token", "x"));
        assertEquals("", MyApplication.getInstance().getPassword());
    }

    @Test
    public void modeChoiceIsKept() throws Exception {
        MainActivity activity = signedInMain("mode@example.com", "t");
        // WSS is checked when nothing is stored under "wss".
        assertTrue(((RadioButton) activity.findViewById(R.id.radioWSS)).isChecked());
        ((RadioButton) activity.findViewById(R.id.radioTLS)).performClick();
        assertEquals("TLS", prefs().get("wss", ""));
        // A fresh activity has to read the stored choice back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radioTLS)).isChecked());
    }

    @Test
    public void menuOpensAndClosesAndSignOutOpensLogin() throws Exception {
        prefs().put("token", "t");
        MainActivity activity = signedInMain("menu@example.com", "t");
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.clickMenu(null);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.clickMenu(null);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Back does not finish the screen; it starts the home screen instead.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        activity.clickLogout(null);
        assertEquals(LoginActivity.class.getName(), started());
        assertEquals("", prefs().get("token", "x"));
        assertEquals("", prefs().get("password", "x"));
        assertTrue(activity.isFinishing());
    }
}
