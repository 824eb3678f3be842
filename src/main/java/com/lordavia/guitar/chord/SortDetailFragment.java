/*
 * Turns the "right" argument into one flat list of rows: each root's name as a header, followed by
 * its chords. rowRoots maps every row to its root. The list binds with two view types and gets an
 * ItemHeaderDecoration over the same rowRoots. Scrolling reports the root now at the top to the
 * CheckListener once per change, using the shared currentTag. setData jumps to a flat position.
 * The host must implement CallBackValue and call setListener before any scroll or setData, and a
 * chord tap sends that chord's data to the host.
 */
package com.lordavia.guitar.chord;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.guitar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The right list of the chord library: a header row per root, then that root's chords, so root
 * p's header sits at (chords of the roots before p) + p.
 */
public class SortDetailFragment extends Fragment {

    /**
     * Implemented by the host; it receives the tapped chord's arrays and name.
     */
    public interface CallBackValue {
        void SendMessageValue(int[] capo, int[] fingers, String name);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHORD = 1;

    private CallBackValue callBackValue;
    private CheckListener checkListener;
    private LinearLayoutManager layoutManager;
    // A row is a root name (header) or a CategoryTwoArrayBean (chord); rowRoots holds its root.
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> rowRoots = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CallBackValue.
        callBackValue = (CallBackValue) context;
    }

    public void setListener(CheckListener listener) {
        checkListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort_detail, container, false);
        ArrayList<SortBean.CategoryOneArrayBean> roots = getArguments().getParcelableArrayList("right");
        // Cleared first so that building the view again does not append the rows a second time.
        rows.clear();
        rowRoots.clear();
        // Roots A (two chords) and B (one chord) give rows [A, a1, a2, B, b1] and rowRoots [0, 0,
        // 0, 1, 1]. B's header sits at 2 + 1 = 3.
        for (int i = 0; i < roots.size(); i++) {
            rows.add(roots.get(i).getName());
            rowRoots.add(i);
            for (SortBean.CategoryTwoArrayBean chord : roots.get(i).getCategoryTwoArray()) {
                rows.add(chord);
                rowRoots.add(i);
            }
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_sort_detail);
        layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(new DetailAdapter());
        // The decoration gets this same rowRoots list object, so it always sees the current
        // mapping.
        list.addItemDecoration(new ItemHeaderDecoration(getContext(), roots, rowRoots));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is 0 after a layout pass, such as the one setData causes; setData reports
                // its own root, which stays checked even when the list end keeps it off the top.
                if (dy != 0) {
                    int root = rowRoots.get(layoutManager.findFirstVisibleItemPosition());
                    // Reports only when the top root differs from the last one reported, so
                    // scrolling within one root does not re-check it on every frame.
                    if (!String.valueOf(root).equals(ItemHeaderDecoration.currentTag)) {
                        reportRoot(root);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Scrolls the flat position to the top and reports its root at once, so the host's
     * one-time skip after a left tap is used up by this call.
     */
    public void setData(int flatPosition) {
        // An offset of 0 puts the row exactly at the top edge.
        layoutManager.scrollToPositionWithOffset(flatPosition, 0);
        // rowRoots turns the flat position back into a root index.
        reportRoot(rowRoots.get(flatPosition));
    }

    private void reportRoot(int root) {
        // The tag is updated before the callback, so later scroll events over the same root are
        // skipped.
        ItemHeaderDecoration.setCurrentTag(String.valueOf(root));
        checkListener.check(root, false);
    }

    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Headers are stored as String and chords as beans, so the class of the row picks the
            // layout.
            return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_CHORD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_HEADER ? R.layout.item_sort_header : R.layout.item_sort_detail;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView text = (TextView) holder.itemView;
            if (rows.get(position) instanceof String) {
                text.setText((String) rows.get(position));
                // Header rows get no click listener.
                return;
            }
            final SortBean.CategoryTwoArrayBean chord = (SortBean.CategoryTwoArrayBean) rows.get(position);
            text.setText(chord.getName());
            // The listener is set again on every bind, so a recycled view always sends its current
            // chord.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBackValue.SendMessageValue(chord.getCapo(), chord.getFingers(), chord.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
