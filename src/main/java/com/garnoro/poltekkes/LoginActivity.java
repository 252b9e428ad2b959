/*
 * Collects a username and password, sends them to the login endpoint through Retrofit and, when
 * the body's status is "200", stores the returned account fields in Preferences before opening
 * MainActivity. At creation, if Preferences already reports a login, the screen opens MainActivity
 * straight away and finishes itself. The button handler checks both trimmed fields before calling
 * login, whose progress dialog is closed by whichever Retrofit callback runs.
 */
package com.garnoro.poltekkes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private Preferences pref;
    private EditText username,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        pref = new Preferences(getApplicationContext());

        // Finishing after the redirect keeps this screen off the back stack, so Back from
        // MainActivity does not return here.
        if (pref.isLogin()){
            Intent i = new Intent(LoginActivity.this,MainActivity.class);
            startActivity(i);
            finish();
        }

        findViewById(R.id.login).setOnClickListener(view -> {
            // Both inputs are trimmed, so a field holding only spaces counts as empty and triggers
            // the prompt toast below.
            String id = username.getText().toString().trim();
            String pw = password.getText().toString().trim();

            if (id.isEmpty() || pw.isEmpty()){
                Toast.makeText(LoginActivity.this, "Masukkan username dan password anda", Toast.LENGTH_SHORT).show();
            } else {
                login(id,pw);
            }
        });
    }

    private void login(String username, String password) {
        // The dialog is local to this call and is dismissed in both onResponse and onFailure.
        ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Loading");
        pd.show();
        Call<CallbackAccount> call = RestAdapter.Apiku().get_login(username,password);
        call.enqueue(new Callback<CallbackAccount>() {

            @Override
            public void onResponse(Call<CallbackAccount> call, Response<CallbackAccount> response) {
                pd.dismiss();
                // HTTP success and the body's own status are separate checks: a 2xx reply whose
                // status is not "200" shows the server's message instead of logging in.
                if (response.isSuccessful()) {
                    CallbackAccount callbackAccount = response.body();
                    if (callbackAccount.status.equals("200")){
                        // Arguments go in the order id_dept, nama, auth, dept, level after the
                        // login flag.
                        pref.setLogin(true,callbackAccount.data.id_dept,callbackAccount.data.nama,callbackAccount.data.auth,callbackAccount.data.dept,callbackAccount.data.level);
                        Intent i = new Intent(LoginActivity.this,MainActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, callbackAccount.message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // For a non-2xx reply the toast shows the HTTP reason phrase.
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackAccount> call, Throwable t) {
                // Reached when the request could not complete, for example with no network
                // connection.
                pd.dismiss();
                Toast.makeText(LoginActivity.this, "Maaf! anda sedang tidak terhubung dengan sistem, silahkan coba kembali", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
