/*
 * Gives each test a new server on a free loopback port, publishes its address in the api.url
 * property before the test body runs and clears it before shutdown, so changes such as new
 * passwords or verified deposits do not carry over between tests. The helpers all rest on waitFor,
 * which lets queued main-thread work run until a condition holds: toast and next wait for a
 * result, and login chains typeLogin, next and waitLoaded into the path from the login screen to a
 * loaded home list.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BankSampahServer;

/**
 * Starts the stand-in API server for each test and points the app at it (api.url); helpers drive the
 * activities as a user would and wait for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    protected BankSampahServer server;

    @Before
    public void startServer() throws IOException {
        server = new BankSampahServer();
        // Port 0 lets the system pick a free port, so url() is only read after start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("api.url", server.url());
    }

    @After
    public void stopServer() throws IOException {
        System.clearProperty("api.url");
        server.stop();
    }

    /**
     * Checks the condition before each step, so one that already holds returns at once; otherwise
     * advances the main looper 10 ms at a time and fails with "timed out" once 10 s of real time
     * have passed.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Waits for a toast; its text.
     */
    static String toast() {
        // Any earlier toast also satisfies this, so callers reset ShadowToast before the action
        // that should raise one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent; building from that same intent passes its
        // extras on to the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static LoginActivity typeLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Logs in from LoginActivity and waits for the home list's first answer.
     */
    static MainActivity login(String username, String password) {
        MainActivity main = next(typeLogin(username, password), MainActivity.class);
        waitLoaded(main);
        return main;
    }

    static void waitLoaded(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        waitFor(() -> !swipe.isRefreshing());
    }
}
