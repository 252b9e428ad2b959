/*
 * Checks the login screen against the test server. A right username and password store the session
 * and show the name on the home screen. A wrong password shows the server's message, stores
 * nothing and opens nothing. Empty fields are refused before any request is made.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends WithServer {

    @Test
    public void goodCredentialsSaveTheSessionAndOpenHome() {
        MainActivity main = login("petugas", "petugas123");
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        assertTrue(pref.isLogin());
        assertEquals("Budi Santoso", pref.getNama());
        // Only presence is checked, because the session value is whatever the server issues.
        assertNotNull(pref.getSession());
        assertEquals("Budi Santoso", ((TextView) main.findViewById(R.id.username)).getText().toString());

        // Logged in already: the launcher goes straight on to the home screen.
        next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void wrongPasswordToastsTheServersMessage() {
        LoginActivity login = typeLogin("petugas", "salah");
        assertEquals("Username atau password salah", toast());
        // A failed login leaves Preferences logged out and starts no other screen.
        assertFalse(new Preferences(login).isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAskForThemWithoutARequest() {
        typeLogin("", "");
        assertEquals("Masukkan username dan password anda", ShadowToast.getTextOfLatestToast());
        // A request count of zero shows that the empty check runs before any call to the server.
        assertEquals(0, server.requestCount());
    }
}
