/*
 * Exercises the accept and reject buttons on the home list's deposit rows, checking each outcome
 * both in the app's toast and in what the server stored. Every test logs in through
 * WithServer.login, which waits for the first list load, so rows are bound before row() reads
 * them. accept chains the row click, the amount dialog and its OK button, and toastAfter returns
 * the toast produced by the last click.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Verifying deposits from the home list: the newest three seeded deposits (ids 12, 11, 10) are waiting.
 */
public class TransaksiAdapterTest extends WithServer {

    /**
     * findViewHolderForAdapterPosition gives null for a position without a bound view, so this
     * throws unless the list is loaded and laid out.
     */
    private static View row(MainActivity main, int position) {
        RecyclerView data = main.findViewById(R.id.data);
        return data.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String toastAfter(View button) {
        // Clearing first makes toast() wait for this click's toast rather than return an older
        // one.
        ShadowToast.reset();
        button.performClick();
        return toast();
    }

    /**
     * Taps `diterima` on the row, types the amount in the dialog and taps OK.
     */
    private static String accept(View row, String nominal) {
        row.findViewById(R.id.diterima).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_harga)).setText(nominal);
        return toastAfter(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void anAdminAcceptsWithTheAmountAndRejects() {
        MainActivity main = login("admin", "admin123");
        View first = row(main, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_action).getVisibility());
        assertEquals("Setoran diterima", accept(first, "15000"));
        assertEquals("diterima", server.deposit("12").get("status"));
        assertEquals("15000", server.deposit("12").get("nominal"));
        // Position 0 is looked up again on every poll, since the refreshed list may bind it to a
        // different view than first.
        waitFor(() -> status(row(main, 0)).equals("diterima"));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.layout_action).getVisibility());

        assertEquals("Setoran ditolak", toastAfter(row(main, 1).findViewById(R.id.hapus)));
        assertEquals("ditolak", server.deposit("11").get("status"));
        assertEquals("0", server.deposit("11").get("nominal"));
        waitFor(() -> status(row(main, 1)).equals("ditolak"));
    }

    @Test
    public void anEmptyAmountSendsNothing() {
        MainActivity main = login("admin", "admin123");
        int requests = server.requestCount();
        assertEquals("Masukkan nominal", accept(row(main, 0), ""));
        // An unchanged count shows the empty amount was caught in the app without sending any
        // request.
        assertEquals(requests, server.requestCount());
        assertEquals("menunggu", server.deposit("12").get("status"));
    }

    @Test
    public void theServerRefusesAnyoneButAnAdmin() {
        MainActivity main = login("petugas", "petugas123");
        // The request goes out as petugas; the expected toast is the server's refusal text.
        assertEquals("Hanya admin yang dapat memverifikasi setoran", accept(row(main, 0), "15000"));
        assertEquals("menunggu", server.deposit("12").get("status"));
        assertNull(server.deposit("12").get("nominal"));
        assertEquals("menunggu", status(row(main, 0)));
    }
}
