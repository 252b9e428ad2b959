/*
 * Home screen that greets the user by time of day and name and shows a paged transaction list,
 * loaded for the session and level held in Preferences. requestAPI(1) clears the adapter and loads
 * the first page, the adapter's load-more listener asks for further pages while the server's
 * reported total exceeds the items shown, and a swipe reloads from page 1. Each response toggles
 * the list, the empty layout and the failure layout. Without a stored login it sends the user to
 * LoginActivity. The menu logs out by clearing Preferences or opens the password screen, and the
 * add button opens PosMenabungActivity.
 */
package com.garnoro.poltekkes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnoro.poltekkes.adapter.TransaksiAdapter;
import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackTransaksi;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private RecyclerView data;
    private TextView username,welcome;
    TransaksiAdapter pAdapter;
    private SwipeRefreshLayout swipe;
    /**
     * Total item count from the last successful response; while it is 0 the load-more listener
     * never requests another page.
     */
    int post_total = 0;
    /**
     * Shown when a request fails or returns a non-2xx reply; lyt_no_item is shown when the body's
     * status is not "200".
     */
    private View lyt_failed;
    private View lyt_no_item;
    private Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar();

        pref = new Preferences(getApplicationContext());

        if (!pref.isLogin()){
            Intent i = new Intent(MainActivity.this,LoginActivity.class);
            startActivity(i);
            finish();
        }

        welcome = findViewById(R.id.welcome);
        username = findViewById(R.id.username);

        swipe = findViewById(R.id.swipe);
        data = findViewById(R.id.data);
        lyt_no_item = findViewById(R.id.lyt_no_item_home);
        lyt_failed = findViewById(R.id.lyt_failed_home);

        findViewById(R.id.add).setOnClickListener(view -> startActivity(new Intent(MainActivity.this,PosMenabungActivity.class)));

        Calendar c = Calendar.getInstance();
        // Hour is 0-23. For example, 14 falls in 12-14 and gives "Selamat Siang", while 3 and
        // anything from 18 on reach the last branch, "Selamat Malam".
        int time = c.get(Calendar.HOUR_OF_DAY);

        if ((time >= 4) && (time < 12)) {
            welcome.setText("Selamat Pagi");
        } else if ((time >= 12) && (time < 15)) {
            welcome.setText("Selamat Siang");
        } else if ((time >= 15) && (time < 18)) {
            welcome.setText("Selamat Sore");
        } else {
            welcome.setText("Selamat Malam");
        }
        username.setText(pref.getNama());

        data = findViewById(R.id.data);
        data.setLayoutManager(new LinearLayoutManager(this));

        pAdapter = new TransaksiAdapter(this, data, new ArrayList<>());
        data.setAdapter(pAdapter);

        pAdapter.setOnLoadMoreListener(current_page -> {
            // Example: post_total 25, item count 10, current_page 1 requests page 2. A
            // current_page of 0 never triggers a request.
            if (post_total > pAdapter.getItemCount() && current_page != 0) {
                int next_page = current_page + 1;
                requestAPI(next_page);
            } else {
                // When no more pages are wanted, no request is sent and setLoaded is called on the
                // adapter instead.
                pAdapter.setLoaded();
            }
        });

        requestAPI(1);

        swipe.setOnRefreshListener(() -> requestAPI(1));
    }

    private void requestAPI(int page) {
        // Page 1 clears the list first, so the first load and every swipe refresh replace the
        // items rather than appending to them.
        if(page == 1){
            pAdapter.resetListData();
        }
        swipe.setRefreshing(true);
        // Session and level come from Preferences; the page number is sent as given.
        Call<CallbackTransaksi> call = RestAdapter.Apiku().get_transaksi(pref.getSession(), pref.getLevel(),page);
        call.enqueue(new Callback<CallbackTransaksi>() {

            @Override
            public void onResponse(Call<CallbackTransaksi> call, Response<CallbackTransaksi> response) {
                if (response.isSuccessful()) {
                    CallbackTransaksi dataList = response.body();
                    swipe.setRefreshing(false);
                    if (dataList.status.equals("200")){
                        // post_total is refreshed on every successful page, and new items are
                        // appended through insertData.
                        post_total = dataList.total;
                        pAdapter.insertData(dataList.data);
                        lyt_failed.setVisibility(View.GONE);
                        lyt_no_item.setVisibility(View.GONE);
                        data.setVisibility(View.VISIBLE);
                    } else {
                        // A non-"200" status shows the empty layout but leaves the list's
                        // visibility unchanged.
                        lyt_no_item.setVisibility(View.VISIBLE);
                        lyt_failed.setVisibility(View.GONE);
                    }

                } else {
                    // For an HTTP error the failure layout replaces the empty layout and the
                    // reason phrase is shown.
                    swipe.setRefreshing(false);
                    lyt_failed.setVisibility(View.VISIBLE);
                    lyt_no_item.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackTransaksi> call, Throwable t) {
                // On a transport failure the failure layout is shown with no toast.
                swipe.setRefreshing(false);
                lyt_failed.setVisibility(View.VISIBLE);
                lyt_no_item.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Logging out stores a false login flag with every account field set to null before
            // returning to LoginActivity.
            pref.setLogin(false, null, null, null, null,null);
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else if (item.getItemId() == R.id.change_password) {
            startActivity(new Intent(MainActivity.this, UbahPasswordActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true makes the options menu display every time it is opened.
        return true;
    }
}
