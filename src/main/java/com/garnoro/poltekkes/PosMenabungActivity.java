/*
 * Form screen that uploads a post made of several photos and some text fields in one multipart
 * request. It loads a student list and a list of place names from the API, lets the user tick
 * waste kinds in a dialog, and takes photos from the camera or gallery. Photos from both pickers
 * pile up in multiplefile, which the send button passes to uploadPhotos; each file is compressed
 * before upload. The send handler reads the ticked rows from the adapter that loadData installs,
 * the kind text that the dialog writes, and the place text picked from the list that loadBank
 * fills. Tapping the image opens a picker only once every needed permission is already granted.
 */
package com.garnoro.poltekkes;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnoro.poltekkes.adapter.MahasiswaAdapter;
import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackBank;
import com.garnoro.poltekkes.api.callbacks.CallbackMahasiswa;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;
import com.garnoro.poltekkes.api.models.Bank;
import com.garnoro.poltekkes.api.models.Mahasiswa;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosMenabungActivity extends AppCompatActivity {
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 100;
    private Preferences pref;
    private MahasiswaAdapter adapter;
    private RecyclerView recyclerView;
    private EditText deskripsi;
    private TextView jumlah;
    private ImageView attach;
    private Button kirim;
    FileCompressor mCompressor;
    File mPhotoFile;
    private ProgressDialog progressDialog;
    private AutoCompleteTextView jenis, bank;
    /**
     * Fixed labels for the multi-select dialog; checkedItems is indexed in parallel with this
     * array, so its length must follow it.
     */
    String[] jenisSampah = {"Kertas", "Botol/ Cup Plastik", "Besi/ Logam"};
    List<String> selectedItems = new ArrayList<>();
    /**
     * Tick state shared with the dialog, which writes into it, so ticks stay when the dialog is
     * closed and opened again.
     */
    boolean[] checkedItems;
    /**
     * Files to upload. The camera and gallery callbacks append to it in pick order, and the send
     * handler passes it to uploadPhotos.
     */
    final List<File> multiplefile = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_notulen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar installed the toolbar
        // just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mCompressor = new FileCompressor(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon tunggu");

        pref = new Preferences(getApplicationContext());
        // Without a stored login, LoginActivity is opened and this screen is finished; the session
        // token read later by loadData and uploadPhotos comes from these same preferences.
        if (!pref.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        attach = findViewById(R.id.gambar);
        deskripsi = findViewById(R.id.deskripsi);

        jumlah = findViewById(R.id.jumlah);

        // Sized from jenisSampah so the index which in the dialog callback lines up with both
        // arrays.
        checkedItems = new boolean[jenisSampah.length];
        jenis = findViewById(R.id.select_jenis);
        bank = findViewById(R.id.select_bank);
        jenis.setOnClickListener(v->showMultiSelectDialog());

        kirim = findViewById(R.id.kirim);

        // Both requests run at the same time; only loadBank shows the progress dialog.
        loadData();
        loadBank();
        // Tapping the image does not open a picker directly: requestPermissions checks permissions
        // first and may only ask for them.
        attach.setOnClickListener(v->{
            requestPermissions();
        });
        kirim.setOnClickListener(v-> {
            // Gathers nim of every ticked row. adapter is only set once loadData gets a successful
            // response; until then no row is ticked.
            List<String> mhs=new ArrayList<>();
            if (adapter != null) {
                for (Mahasiswa m:adapter.getList()){
                    if(m.isSelected()) mhs.add(m.nim);
                }
            }

            // Example: ticked rows with nim A1 and B2 give "A1,B2"; with no ticked rows the empty
            // string is still sent as grup.
            String list=String.join(",",mhs);
            Log.v("list-mhs",list);
            String jp=jenis.getText().toString().trim();
            // Bank and kind are checked only for non-empty text, so a typed place that is not in
            // the dropdown still passes. Example: both filled, no files and foto empty ends here
            // with the first toast.
            if(bank.getText().toString().trim().isEmpty()|| jp.isEmpty() ||
                    (multiplefile.isEmpty() && foto.length==0)){
                Toast.makeText(getApplicationContext(),"Lengkapi semua isian",Toast.LENGTH_SHORT).show();
            }else {
                // Reached only when bank and kind are filled; when foto is non-empty the user must
                // still have picked at least one new file.
                if (foto.length>0 && multiplefile.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Pilih foto terlebih dulu",Toast.LENGTH_SHORT).show();
                }else {
                    uploadPhotos(multiplefile,list);
                }
            }

        });

    }

    private void loadData(){
        // The session token from Preferences is sent with the student-list request.
        Call<CallbackMahasiswa> callMhs= RestAdapter.Apiku().get_mahasiswa(pref.getSession());
        callMhs.enqueue(new Callback<CallbackMahasiswa>() {
            @Override
            public void onResponse(@NonNull Call<CallbackMahasiswa> call, @NonNull Response<CallbackMahasiswa> response) {
                // A successful HTTP status with an empty body is treated the same as a failed one.
                if(response.isSuccessful() && response.body()!=null){
                    // The adapter is replaced on each load, and the send handler reads the
                    // selection from whichever adapter is current.
                    adapter=new MahasiswaAdapter(PosMenabungActivity.this,response.body().data);
                    recyclerView.setAdapter(adapter);
                }else Toast.makeText(PosMenabungActivity.this,"Gagal memuat data",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<CallbackMahasiswa> call, @NonNull Throwable t) {
                Toast.makeText(PosMenabungActivity.this,"Error: "+t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadBank(){
        // Dismissed in both callbacks, so each retry shows it and hides it again.
        progressDialog.show();
        Call<CallbackBank> callBank= RestAdapter.Apiku().get_bank();
        callBank.enqueue(new Callback<CallbackBank>() {
            @Override
            public void onResponse(@NonNull Call<CallbackBank> call, @NonNull Response<CallbackBank> response) {
                progressDialog.dismiss();
                if(response.isSuccessful() && response.body()!=null){
                    List<Bank> banks=response.body().data;
                    List<String> names=new ArrayList<>();
                    // Only the tempat field reaches the dropdown, so the text sent as tempat is
                    // that field of the chosen Bank.
                    for (Bank b:banks){
                        names.add(b.tempat);
                    }
                    ArrayAdapter<String> bankAdapter=new ArrayAdapter<>(PosMenabungActivity.this, android.R.layout.simple_dropdown_item_1line,names);
                    bank.setAdapter(bankAdapter);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CallbackBank> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // The request starts again only when the user taps "Coba lagi".
                new AlertDialog.Builder(PosMenabungActivity.this)
                        .setTitle("Maaf!")
                        .setMessage("Sepertinya kamu sedang tidak terhubung dengan sistem")
                        .setPositiveButton("Coba lagi", (dialog, which) -> loadBank())
                        .setNegativeButton("Tutup", (dialog, which) -> dialog.dismiss())
                        .show();
                // Shown together with the retry dialog and carries the failure message.
                Toast.makeText(getApplicationContext(),"Error: "+t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-empty foto makes requestPermissions ask for confirmation first and changes the send
     * checks; it starts empty.
     */
    private String[] foto = new String[0];

    /**
     * Launchers are registered as field initializers because AndroidX requires registration before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // openCamera created mPhotoFile before launching; if the capture is cancelled,
                    // that file is not added to multiplefile.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (mPhotoFile != null) {
                            multiplefile.add(mPhotoFile);
                            // set gambar ke imageview
                            Glide.with(PosMenabungActivity.this)
                                    .load(mPhotoFile)
                                    .apply(new RequestOptions().centerCrop()
                                            .placeholder(R.drawable.bg_gray))
                                    .into(attach);
                            // The preview shows the latest capture, while the count reflects every
                            // attached file.
                            updateCount();
                        }
                    }
                }
            }
    );

    private final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // With EXTRA_ALLOW_MULTIPLE the picker may return several items in ClipData or
                    // a single one in getData, so both are read.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent dt = result.getData();
                        if (dt.getClipData() != null) {
                            int count = dt.getClipData().getItemCount();
                            for (int i = 0; i < count; i++) {
                                Uri imageUri = dt.getClipData().getItemAt(i).getUri();
                                String path = getRealPathFromUri(imageUri);
                                // Items whose path cannot be resolved are dropped without notice,
                                // so multiplefile can grow by fewer than the number picked.
                                if (path != null) multiplefile.add(new File(path));
                            }
                        } else if (dt.getData() != null) {
                            Uri imageUri = dt.getData();
                            String path = getRealPathFromUri(imageUri);
                            if (path != null) multiplefile.add(new File(path));
                        }
                        // Set gambar ke imageview
                        try {
                            // Previews the first file in the list, which may come from an earlier
                            // pick; on an empty list get(0) throws, the exception is caught, and
                            // mPhotoFile keeps its previous value.
                            mPhotoFile = multiplefile.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Glide.with(PosMenabungActivity.this)
                                .load(mPhotoFile)
                                .apply(new RequestOptions().centerCrop()
                                        .placeholder(R.drawable.bg_gray))
                                .into(attach);
                        updateCount();
                    }
                }
            }
    );

    private void showMultiSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pilih Jenis Sampah");
        // Each tick changes selectedItems at once, in tick order, and the contains check stops
        // duplicates; Cancel does not undo these changes, it only skips updating the text.
        builder.setMultiChoiceItems(jenisSampah, checkedItems, (dialog, which, isChecked)->{
            if (isChecked) {
                if (!selectedItems.contains(jenisSampah[which])) {
                    selectedItems.add(jenisSampah[which]);
                }
            } else {
                selectedItems.remove(jenisSampah[which]);
            }
        });

        builder.setPositiveButton("OK", (dialog, which)-> updateMaterialAutoCompleteTextView());

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateMaterialAutoCompleteTextView() {
        // Example: ticking Besi/ Logam and then Kertas puts "Besi/ Logam, Kertas" in the field.
        String selectedItemsText = String.join(", ", selectedItems);
        jenis.setText(selectedItemsText);
    }

    private void requestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        // Camera permission is checked on every version, along with the image-read permission for
        // the running version.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }
        // From Android 13, storage read access is split into per-media permissions, so
        // READ_MEDIA_IMAGES takes the place of READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 dan lebih tinggi
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            // Android 12 dan lebih rendah
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        // When any permission is missing, the picker is not opened; the user taps the image again
        // after granting.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        } else if (foto.length>0) {
            new AlertDialog.Builder(this)
                    .setTitle("Update")
                    .setMessage("Dengan mengupdate foto apel, maka semua foto yang telah diupload sebelumnya akan dihapus")
                    .setPositiveButton("Ya", (dialog, which)->{
                        dialog.dismiss();
                        selectImage();
                    })
                    .setNegativeButton("Kembali", (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            selectImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // One denied permission ends with a toast; an empty result array, as when the request
            // is interrupted, skips the loop and shows the granted message.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Izin diperlukan untuk melanjutkan", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(this, "Izin diberikan, silakan coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    private void selectImage() {
        final CharSequence[] options = {"Kamera", "Galeri", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, (dialog, item) -> {
            // Choices are matched by label text, so these checks must stay identical to the labels
            // in options.
            if (options[item].equals("Kamera")) {
                openCamera();
            } else if (options[item].equals("Galeri")) {
                openGallery();
            } else if (options[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture.
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                mPhotoFile = createImageFile();
                // The camera app writes into mPhotoFile through a FileProvider content URI whose
                // authority is the package name plus .provider; a provider must be declared with
                // that same authority.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", mPhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Grants the camera app permission to write to that URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraLauncher.launch(intent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Terjadi kesalahan saat membuat file", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Aplikasi kamera tidak tersedia", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        // ACTION_PICK on the MediaStore images URI; the picker app decides whether it honours
        // multiple selection.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryLauncher.launch(galleryIntent);
    }

    private void updateCount(){
        // The count shows only for two or more files, since with one the preview alone shows it.
        // Example: three files show "3 file dilampirkan".
        if(multiplefile.size()>1){
            jumlah.setVisibility(View.VISIBLE);
            jumlah.setText(String.format("%d file dilampirkan",multiplefile.size()));
        }else {
            jumlah.setVisibility(View.GONE);
        }

    }

    private File createImageFile() throws IOException {
        // Fourteen digits from year down to second. createTempFile adds its own random part before
        // .jpg, so two photos taken in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external directory, which needs no storage permission to write.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    /**
     * Turns a content URI into a file path by reading MediaStore DATA from the first row, or null
     * when the provider gives no such row or column. The cursor is closed on every path out.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) return null;
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex gives -1 when the provider has no DATA column, and moveToFirst is
            // false on an empty result.
            if (column_index < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    public void uploadPhotos(List<File> photos, String list) {
        // Shown before compression starts, so it also covers the time spent compressing.
        progressDialog.show();

        List<MultipartBody.Part> imageParts = new ArrayList<>();

        // Every photo is compressed before anything is sent; a single failure stops the whole
        // upload, and nothing reaches the server.
        for (File photo : photos) {
            MultipartBody.Part part = prepareFilePart(photo);
            if (part == null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Gagal memproses foto",Toast.LENGTH_SHORT).show();
                return;
            }
            imageParts.add(part);
        }

        // Each text field goes as its own multipart part keyed by name; grup carries the
        // comma-joined nim list built by the send handler.
        HashMap<String, RequestBody> params=new HashMap<>();
        params.put("token",createPartFromString(pref.getSession()));
        params.put("jenisUser",createPartFromString(pref.getLevel()));
        params.put("jenis",createPartFromString(jenis.getText().toString().trim()));
        params.put("tempat",createPartFromString(bank.getText().toString().trim()));
        params.put("keterangan",createPartFromString(deskripsi.getText().toString().trim()));
        params.put("grup",createPartFromString(list));

        // The call is asynchronous; Retrofit on Android runs the callbacks on the main thread, so
        // they can update views and dialogs.
        Call<CallbackPost> call = RestAdapter.Apiku().uploadMultipleFilesDynamic(params,imageParts);

        call.enqueue(new Callback<CallbackPost>() {
            @Override
            public void onResponse(@NonNull Call<CallbackPost> call, @NonNull Response<CallbackPost> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    CallbackPost callbackPost=response.body();
                    // The server reports its own result in status, apart from the HTTP code; only
                    // the string "200" counts as success.
                    if(callbackPost.status.equals("200")){
                        // Not cancelable, so the user must press Kembali, which leaves the screen.
                        new AlertDialog.Builder(PosMenabungActivity.this)
                                .setMessage(callbackPost.data)
                                        .setCancelable(false)
                                .setPositiveButton("Kembali",(dialog,which)->{
                                    dialog.dismiss();
                                    onBackPressed();
                                })
                                .show();
                    }else {
                        // When the server rejects the post, the form stays filled for another
                        // send.
                        new AlertDialog.Builder(PosMenabungActivity.this)
                                .setMessage(callbackPost.data)
                                .setPositiveButton("Coba lagi",(dialog, which) -> dialog.dismiss())
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),response.message(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CallbackPost> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                new AlertDialog.Builder(PosMenabungActivity.this)
                        .setTitle("Maaf!")
                        .setMessage("Sepertinya kamu sedang tidak terhubung dengan sistem")
                        .setPositiveButton("Tutup", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    private MultipartBody.Part prepareFilePart(File file) {
        try {
            File compressedImage = mCompressor.compressToFile(file);
            RequestBody requestFile = RequestBody.create(compressedImage, MediaType.parse("image/*"));
            // Every file goes under the same form name attachment[], named after the compressed
            // file.
            return MultipartBody.Part.createFormData("attachment[]", compressedImage.getName(), requestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null tells uploadPhotos that compression threw an IOException.
        return null;
    }

    private RequestBody createPartFromString(String value) {
        return RequestBody.create(value, MediaType.parse("multipart/form-data"));
    }
}
