/*
 * Drives the home list against the test server. It covers paging up to the server's total, where
 * pull-to-refresh restarts from the first page. It also covers the empty and failed views, and
 * logging out. Scrolling and refreshing are simulated directly and then awaited, so each assertion
 * sees the finished load.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;

public class MainActivityTest extends WithServer {

    /**
     * Scrolls to the last row, as a user's fling does, and waits for what it loads.
     */
    private static void scrollToEnd(MainActivity main) {
        RecyclerView data = main.findViewById(R.id.data);
        // Scrolling to the last adapter position fires the adapter's scroll listener. That
        // listener posts the page request to the main looper.
        data.scrollToPosition(data.getAdapter().getItemCount() - 1);
        // Advancing the paused main looper's clock by 100 ms runs the posted request and anything
        // else that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitLoaded(main);
    }

    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        // SwipeRefreshLayout keeps its refresh listener in the private field "mListener". Reading
        // it by reflection lets the test call the screen's refresh without a swipe gesture, and
        // ties the test to that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitLoaded(main);
    }

    @Test
    public void pagesToTheTotalAndRefreshStartsAgain() throws Exception {
        MainActivity main = login("petugas", "petugas123");
        assertEquals(10, main.pAdapter.getItemCount());
        scrollToEnd(main);
        // Two more rows after the first 10 means the next page arrived and the loading row was
        // removed.
        assertEquals(12, main.pAdapter.getItemCount());
        int requests = server.requestCount();
        scrollToEnd(main);
        assertEquals(12, main.pAdapter.getItemCount());
        // An unchanged request count means no page is asked for once the total is held.
        assertEquals(requests, server.requestCount());

        pullToRefresh(main);
        // Refresh drops the extra rows and loads only the first page again.
        assertEquals(10, main.pAdapter.getItemCount());
    }

    @Test
    public void noRowsAndNoServerShowTheirViews() throws Exception {
        MainActivity main = login("baru", "baru123");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_no_item_home).getVisibility());

        // Nothing listens on port 1, so the connection fails and the call ends in onFailure.
        // RestAdapter reads this property on every call, so the change applies to the next
        // request.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        pullToRefresh(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_failed_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyt_no_item_home).getVisibility());
    }

    @Test
    public void logOutEndsTheSession() {
        MainActivity main = login("petugas", "petugas123");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        next(main, LoginActivity.class);
        assertFalse(new Preferences(RuntimeEnvironment.getApplication()).isLogin());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh home screen with no session goes straight to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
