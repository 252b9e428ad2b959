/*
 * Screen for changing the password. The send button trims both fields and refuses the change while
 * either one is empty. Otherwise ubahPassword sends the session, level, old password and new
 * password, and shows whatever message the server returns. The screen closes only when the reply's
 * status is "200".
 */
package com.garnoro.poltekkes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UbahPasswordActivity extends AppCompatActivity {

    private Preferences pref;
    private EditText password, new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = new Preferences(getApplicationContext());
        password = findViewById(R.id.password);
        new_password = findViewById(R.id.new_password);

        // Trimming comes first, so a field holding only spaces counts as empty and sends no
        // request.
        findViewById(R.id.kirim).setOnClickListener(view -> {
            String old = password.getText().toString().trim();
            String baru = new_password.getText().toString().trim();
            if (old.isEmpty() || baru.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Lengkapi semua isian", Toast.LENGTH_SHORT).show();
            } else {
                ubahPassword(old, baru);
            }
        });
    }

    private void ubahPassword(String old, String baru) {
        // The dialog stays up while the request runs. Both onResponse and onFailure dismiss it, so
        // it closes on every outcome.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.show();
        // Session and level are read from Preferences when the button is tapped, so they follow
        // the login that is current at that moment.
        Call<CallbackPost> call = RestAdapter.Apiku().change_password(pref.getSession(), pref.getLevel(), old, baru);
        call.enqueue(new Callback<CallbackPost>() {
            @Override
            public void onResponse(Call<CallbackPost> call, Response<CallbackPost> response) {
                pd.dismiss();
                // isSuccessful covers HTTP 2xx only. Inside that, the body's own status string
                // decides the outcome, and its data is shown as the message either way.
                if (response.isSuccessful()) {
                    CallbackPost callbackPost = response.body();
                    Toast.makeText(getApplicationContext(), callbackPost.data, Toast.LENGTH_SHORT).show();
                    // The status is compared as the string "200". On any other value the screen
                    // stays open with its fields filled, so the user can correct them and send
                    // again.
                    if (callbackPost.status.equals("200")) {
                        finish();
                    }
                } else {
                    // For a non-2xx answer the body is not read; the toast shows the HTTP status
                    // message instead.
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackPost> call, Throwable t) {
                pd.dismiss();
                // onFailure means no usable response arrived, for example no connection, so a
                // fixed retry message is shown.
                Toast.makeText(UbahPasswordActivity.this, "Maaf! anda sedang tidak terhubung dengan sistem, silahkan coba kembali", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
