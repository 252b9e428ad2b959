/*
 * Tests the deposit form against the test server and a fake media store. open logs in and waits
 * for the students and places to load. pick taps a photo option and returns the intent it starts,
 * and each result is fed back with receiveResult. The tests cover a full camera deposit checked on
 * the server, incomplete forms that send nothing, the retry offered when the server cannot be
 * reached, and counting gallery picks that give a file path.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PosMenabungActivityTest extends WithServer {

    /**
     * Stands in for the phone's media store: the row of a picked image gives its file path.
     */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path under /cloud returns a cursor with a column but no rows, so no file path can
            // be read from it.
            if (uri.getPath().startsWith("/cloud")) return new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Logs in, taps `add` and waits for the students and places.
     */
    private static PosMenabungActivity open() {
        // Granting both permissions up front keeps the form from stopping to ask for them at
        // runtime.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = login("petugas", "petugas123");
        main.findViewById(R.id.add).performClick();
        PosMenabungActivity post = next(main, PosMenabungActivity.class);
        RecyclerView students = post.findViewById(R.id.recyclerView);
        AutoCompleteTextView bank = post.findViewById(R.id.select_bank);
        // Polls until three student rows are laid out and the place field has an adapter, which
        // means both loads have been answered.
        waitFor(() -> students.getChildCount() == 3 && bank.getAdapter() != null);
        return post;
    }

    /**
     * Taps the photo and an option of the chooser (0 camera, 1 gallery); returns the intent that it starts.
     */
    private static Intent pick(PosMenabungActivity post, int option) {
        // The item click on the chooser's list picks the option; its view argument can be null.
        // The intent may start only after the click returns, so the next line waits for it.
        post.findViewById(R.id.gambar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        waitFor(() -> shadowOf(post).peekNextStartedActivityForResult() != null);
        return shadowOf(post).getNextStartedActivityForResult().intent;
    }

    @Test
    public void postsTheFormWithACameraPhoto() throws Exception {
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the package manager resolve the
        // camera intent to an app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PosMenabungActivity post = open();
        RecyclerView students = post.findViewById(R.id.recyclerView);
        // Ticks the first and third students; the grup assertion below expects their ids as
        // "P0001,P0003".
        students.getChildAt(0).findViewById(R.id.cbPilih).performClick();
        students.getChildAt(2).findViewById(R.id.cbPilih).performClick();
        post.findViewById(R.id.select_jenis).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 2, 2);
        // Two types are ticked, the third and then the first, and confirmed with the positive
        // button; the assertion below checks how they are joined.
        types.getListView().performItemClick(null, 0, 0);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !types.isShowing());
        AutoCompleteTextView bank = post.findViewById(R.id.select_bank);
        // Sets the place to the adapter's second entry by its text; the deposit is expected to
        // carry "Kampus Gizi".
        bank.setText(bank.getAdapter().getItem(1).toString());
        ((EditText) post.findViewById(R.id.deskripsi)).setText("Sudah dipilah");

        // The camera app writes its photo to the URI that it is handed.
        Intent capture = pick(post, 0);
        try (OutputStream out = post.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A small 64x48 JPEG is enough to check later that the stored photo still decodes.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because for a capture with EXTRA_OUTPUT the photo is already
        // at the URI handed out.
        shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);

        post.findViewById(R.id.kirim).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        // The latest dialog at the tap is the one shown while sending. Waiting until a different
        // dialog is latest means the reply has come.
        waitFor(() -> ShadowDialog.getLatestDialog() != sending);
        // android.R.id.message is the text view where an AlertDialog shows its message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Setoran berhasil dikirim, menunggu verifikasi", message.getText().toString());

        Map<String, String> deposit = server.newestDeposit();
        assertEquals("Besi/ Logam, Kertas", deposit.get("jenis_sampah"));
        assertEquals("Kampus Gizi", deposit.get("tempat_sampah"));
        assertEquals("Sudah dipilah", deposit.get("keterangan"));
        assertEquals("P0001,P0003", deposit.get("grup"));
        assertEquals("menunggu", deposit.get("status"));
        // Downloads the stored photo from its URL and checks that it decodes, which proves the
        // upload arrived as an image.
        byte[] photo = new OkHttpClient().newCall(new Request.Builder().url(deposit.get("foto")).build()).execute().body().bytes();
        assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));
    }

    @Test
    public void aMissingPlaceTypeOrPhotoSendsNothing() {
        PosMenabungActivity post = open();
        // Counting from here includes only requests that sending might make.
        int requests = server.requestCount();
        post.findViewById(R.id.kirim).performClick();
        // With nothing filled in, the form is refused.
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());
        ((AutoCompleteTextView) post.findViewById(R.id.select_jenis)).setText("Kertas");
        ((AutoCompleteTextView) post.findViewById(R.id.select_bank)).setText("Kampus Gizi");
        // Reset makes the next assertion see only the toast from the second send.
        ShadowToast.reset();
        post.findViewById(R.id.kirim).performClick();
        // Type and place are now set but there is still no photo or ticked student, and the form
        // is refused again.
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());
        // Neither refused send reached the server.
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void withoutTheServerTheFormOffersARetry() {
        MainActivity main = login("petugas", "petugas123");
        // The address changes after login, so login succeeds and only the form's own loads fail.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        main.findViewById(R.id.add).performClick();
        PosMenabungActivity post = next(main, PosMenabungActivity.class);
        // The retry dialog appears once the form's loads have failed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        // No students have come: send finds the form incomplete.
        post.findViewById(R.id.kirim).performClick();
        // No students have loaded, so the send is refused.
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retrying against the unreachable server fails again, and a new retry dialog takes the
        // old one's place.
        waitFor(() -> ShadowDialog.getLatestDialog() != retry && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Packs picked URIs into ClipData, the way a gallery returns several images at once.
     */
    private static Intent result(ClipData images) {
        Intent picked = new Intent();
        picked.setClipData(images);
        return picked;
    }

    @Test
    public void theGalleryAttachesEachPickedImage() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        PosMenabungActivity post = open();
        Intent gallery = pick(post, 1);
        ClipData images = ClipData.newRawUri("foto", Uri.parse("content://gallery/1"));
        images.addItem(new ClipData.Item(Uri.parse("content://gallery/2")));
        images.addItem(new ClipData.Item(Uri.parse("content://gallery/3")));
        // Neither a row without a file path nor a provider that answers nothing attaches a file.
        images.addItem(new ClipData.Item(Uri.parse("content://gallery/cloud/4")));
        images.addItem(new ClipData.Item(Uri.parse("content://nowhere/5")));
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, result(images));
        TextView jumlah = post.findViewById(R.id.jumlah);
        assertEquals(View.VISIBLE, jumlah.getVisibility());
        // Five items were picked and three of them gave a file path, so three are attached.
        assertEquals("3 file dilampirkan", jumlah.getText().toString());
    }
}
