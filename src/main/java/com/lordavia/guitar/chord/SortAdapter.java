/*
 * Shows one text row per root name. Only the row at checkedPosition gets a white background and
 * orange text; the others are grey. Clicks go straight to the RvListener, and the host moves the
 * highlight with setCheckedPosition.
 */
package com.lordavia.guitar.chord;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.guitar.R;

import java.util.List;

/**
 * The left list of chord roots; the checked row is highlighted.
 */
public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> names;
    private final RvListener listener;
    /**
     * Starts at 0, so the first root is highlighted until the host sets another.
     */
    private int checkedPosition;

    public SortAdapter(Context context, List<String> names, RvListener listener) {
        this.context = context;
        this.names = names;
        this.listener = listener;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        // Rebinds every row, since both the old and the new checked rows change.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sort_list, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(names.get(position));
        boolean checked = position == checkedPosition;
        text.setBackgroundColor(checked ? Color.WHITE : 0xFFEEEEEE);
        text.setTextColor(checked ? 0xFFFF9800 : 0xFF333333);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after the rows shift.
                listener.onItemClick(view.getId(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
