/*
 * Lists deposits page by page. A scroll listener sees when the last row is visible, sets loading,
 * and asks the listener for the next page with a loading row appended. insertData then removes
 * that row through setLoaded and appends the new rows. Each verification action sends the chosen
 * status to the server; on status "200" it updates the row in place, which hides the actions.
 */
package com.garnoro.poltekkes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garnoro.poltekkes.Preferences;
import com.garnoro.poltekkes.R;
import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;
import com.garnoro.poltekkes.api.models.Transaksi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Deposit rows with a loading row (a null item) at the end while the next page is asked for. A deposit still
 * "menunggu" shows its actions, which send the verification to the server.
 */
public class TransaksiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows a page, as the server sends them.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * VIEW_ITEM and VIEW_PROG are the two view types: getItemViewType returns VIEW_PROG for a null
     * item and VIEW_ITEM for anything else.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 0;
    private final Context ctx;
    /**
     * Shared with the caller. Apart from a single trailing null while a page loads, every entry is
     * a real deposit.
     */
    private final List<Transaksi> items;
    /**
     * True from the scroll trigger until setLoaded, insertData or resetListData runs. While true,
     * further scrolls to the end ask for nothing.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public TransaksiAdapter(Context context, RecyclerView view, List<Transaksi> items) {
        this.ctx = context;
        this.items = items;
        // The RecyclerView must already have a LinearLayoutManager set, because the detector casts
        // it once here and keeps it for every later scroll.
        lastItemViewDetector(view);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tgl_input, teks, keterangan, status;
        ImageView imgview;
        View layout_action, diterima, hapus;

        ItemViewHolder(View v) {
            super(v);
            tgl_input = v.findViewById(R.id.tgl_input);
            teks = v.findViewById(R.id.teks);
            keterangan = v.findViewById(R.id.keterangan);
            status = v.findViewById(R.id.status);
            imgview = v.findViewById(R.id.imgview);
            layout_action = v.findViewById(R.id.layout_action);
            diterima = v.findViewById(R.id.diterima);
            hapus = v.findViewById(R.id.hapus);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        if (viewType == VIEW_ITEM) {
            return new ItemViewHolder(inflater.inflate(R.layout.item_trx, parent, false));
        }
        return new ProgressViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row shows only a spinner, so it has nothing to bind.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder v = (ItemViewHolder) holder;
        Transaksi t = items.get(position);
        v.tgl_input.setText(t.tgl_input);
        // Shows, for example, "Kertas - Kampus Gizi" for that type and place.
        v.teks.setText(t.jenis_sampah + " - " + t.tempat_sampah);
        v.keterangan.setText(t.keterangan);
        v.status.setText(t.status);
        Glide.with(ctx)
                .load(t.foto)
                .apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.bg_gray))
                .into(v.imgview);
        // The actions show only for the exact status "menunggu". After a successful verify the
        // status changes, and the rebind hides them.
        v.layout_action.setVisibility("menunggu".equals(t.status) ? View.VISIBLE : View.GONE);
        // Holders are recycled, so click listeners are set again on every bind and capture this
        // row's deposit.
        v.diterima.setOnClickListener(view -> askNominal(t));
        // A rejection needs no amount, so it sends nominal "0" with the status "ditolak".
        v.hapus.setOnClickListener(view -> verifikasi(t, "0", "ditolak"));
    }

    private void askNominal(Transaksi t) {
        View form = LayoutInflater.from(ctx).inflate(R.layout.dialog_rupiah, null);
        EditText input_harga = form.findViewById(R.id.input_harga);
        new AlertDialog.Builder(ctx)
                .setTitle("Nominal (Rupiah)")
                .setView(form)
                .setPositiveButton("OK", (dialog, which) -> {
                    String nominal = input_harga.getText().toString().trim();
                    // An AlertDialog closes when one of its buttons is tapped, so an empty amount
                    // only shows a toast. Nothing is sent until the accept button is tapped again.
                    if (nominal.isEmpty()) {
                        Toast.makeText(ctx, "Masukkan nominal", Toast.LENGTH_SHORT).show();
                    } else {
                        verifikasi(t, nominal, "diterima");
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void verifikasi(Transaksi t, String nominal, String status) {
        Preferences pref = new Preferences(ctx);
        // Session and level come from Preferences on each call; the amount is sent as the text
        // typed, and the deposit's id goes with it.
        Call<CallbackPost> call = RestAdapter.Apiku().verifikasi_transaksi(pref.getSession(), pref.getLevel(), nominal, t.id, status);
        call.enqueue(new Callback<CallbackPost>() {
            @Override
            public void onResponse(Call<CallbackPost> call, Response<CallbackPost> response) {
                if (response.isSuccessful()) {
                    CallbackPost callbackPost = response.body();
                    Toast.makeText(ctx, callbackPost.data, Toast.LENGTH_SHORT).show();
                    if (callbackPost.status.equals("200")) {
                        // The shared object itself is updated, so every later bind shows the new
                        // status. indexOf then finds its current position to redraw just that row.
                        t.status = status;
                        notifyItemChanged(items.indexOf(t));
                    }
                } else {
                    Toast.makeText(ctx, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackPost> call, Throwable e) {
                Toast.makeText(ctx, "Maaf! anda sedang tidak terhubung dengan sistem, silahkan coba kembali", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row appended by the scroll listener.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * setLoaded runs first so the new rows land after the real rows, not after the spinner. For
     * example, 10 rows plus the loading row shrink back to 10, and two new rows are inserted at
     * positions 10 and 11.
     */
    public void insertData(List<Transaksi> data) {
        setLoaded();
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void setLoaded() {
        loading = false;
        // Only a null in the last position is taken out. If no loading row is there, the call just
        // clears the flag.
        int last = items.size() - 1;
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    /**
     * Clearing also drops any loading row, and resetting the flag lets the first scroll to the end
     * of a new list ask again.
     */
    public void resetListData() {
        loading = false;
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * When the last row shows, asks the listener for the page after the rows held, then shows the loading
     * row unless the listener has already ended loading.
     */
    private void lastItemViewDetector(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                int lastPos = layoutManager.findLastVisibleItemPosition();
                // An empty list never triggers paging; the first page has to be put in by
                // insertData.
                if (!loading && !items.isEmpty() && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                    loading = true;
                    // Posting moves the listener call and the row insert out of the scroll
                    // callback, so the adapter changes only after RecyclerView has finished the
                    // current scroll pass.
                    view.post(() -> {
                        // The page number is the count of full pages held: 10 rows give 1 and 20
                        // rows give 2.
                        onLoadMoreListener.onLoadMore(items.size() / PAGE_SIZE);
                        if (loading) {
                            // Each null added here is one that insertData or setLoaded must later
                            // remove.
                            items.add(null);
                            notifyItemInserted(items.size() - 1);
                        }
                    });
                }
            }
        });
    }
}
