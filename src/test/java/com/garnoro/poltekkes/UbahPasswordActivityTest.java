/*
 * Tests the change-password screen, reached as a petugas from the home menu; send fills both
 * passwords, clears old toasts and taps kirim. Success must finish the screen and change which
 * password logs in; a server error keeps the screen open, and an empty field is stopped before any
 * request.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class UbahPasswordActivityTest extends WithServer {

    /**
     * Opens the screen from the home menu.
     */
    private static UbahPasswordActivity open() {
        MainActivity main = login("petugas", "petugas123");
        // A RoboMenuItem passed straight to onOptionsItemSelected imitates the menu tap without
        // inflating a menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.change_password));
        return next(main, UbahPasswordActivity.class);
    }

    private static UbahPasswordActivity send(UbahPasswordActivity screen, String old, String baru) {
        ((EditText) screen.findViewById(R.id.password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(baru);
        ShadowToast.reset();
        screen.findViewById(R.id.kirim).performClick();
        return screen;
    }

    @Test
    public void theNewPasswordIsTheOneThatLogsIn() {
        UbahPasswordActivity screen = send(open(), "petugas123", "rahasia");
        assertEquals("Password berhasil diubah", toast());
        assertTrue(screen.isFinishing());

        ShadowToast.reset();
        // typeLogin, not login: a refused login starts no MainActivity, so login would time out in
        // next.
        typeLogin("petugas", "petugas123");
        assertEquals("Username atau password salah", toast());
        login("petugas", "rahasia");
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() {
        UbahPasswordActivity screen = send(open(), "salah", "rahasia");
        assertEquals("Password lama salah", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        UbahPasswordActivity screen = open();
        // Counted after open(), whose login and list load make requests of their own.
        int requests = server.requestCount();
        send(screen, "petugas123", "");
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());
        assertFalse(screen.isFinishing());
    }
}
