/*
 * Binds a list of students to rows of a name and a check box. The tick state is kept on each
 * Mahasiswa object rather than on the views, so it survives row recycling. The caller reads the
 * choices back from those same objects.
 */
package com.garnoro.poltekkes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnoro.poltekkes.R;
import com.garnoro.poltekkes.api.models.Mahasiswa;

import java.util.List;

/**
 * A row per student; its check box ticks the student in the list that getList returns.
 */
public class MahasiswaAdapter extends RecyclerView.Adapter<MahasiswaAdapter.ViewHolder> {

    private final Context ctx;
    /**
     * This is the caller's own list, held by reference; any change the caller makes shows only
     * after an adapter notify call.
     */
    private final List<Mahasiswa> items;

    public MahasiswaAdapter(Context context, List<Mahasiswa> items) {
        this.ctx = context;
        this.items = items;
    }

    /**
     * Returns the same list object the constructor received, so the selected flags set by ticks
     * can be read straight from it.
     */
    public List<Mahasiswa> getList() {
        return items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNama;
        CheckBox cbPilih;

        ViewHolder(View v) {
            super(v);
            tvNama = v.findViewById(R.id.tvNama);
            cbPilih = v.findViewById(R.id.cbPilih);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_mahasiswa, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Mahasiswa m = items.get(position);
        holder.tvNama.setText(m.nama);
        // A recycled row keeps its old listener: drop it before showing this student's tick.
        holder.cbPilih.setOnCheckedChangeListener(null);
        // setChecked runs while no listener is attached, so showing the stored tick does not write
        // back into this student or into the row's previous student.
        holder.cbPilih.setChecked(m.isSelected());
        // The lambda captures this bind's student, so a tick always updates the student currently
        // shown in the row.
        holder.cbPilih.setOnCheckedChangeListener((button, checked) -> m.setSelected(checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
