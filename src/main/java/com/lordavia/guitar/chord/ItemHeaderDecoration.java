/*
 * Each frame, finds the first visible row, looks up its root in rowRoots, and draws that root's
 * name in a bar over the top of the list. When the next row belongs to another root and the first
 * row's bottom rises above the bar's height, the bar moves up by the difference, so the next
 * header pushes it out. currentTag is static and shared with SortDetailFragment, which reads and
 * writes it to report each change of root only once.
 */
package com.lordavia.guitar.chord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.List;

/**
 * Draws the name of the root at the top of the list over the list; the next root's header
 * pushes it up as it arrives.
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    // The root position last selected by the host or reported to it, as a string.
    static String currentTag;

    private final List<SortBean.CategoryOneArrayBean> roots;
    /**
     * Indexed by flat row position. Each value is an index into roots. It is the same list the
     * fragment fills.
     */
    private final List<Integer> rowRoots;
    private final int height;
    private final float padding;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemHeaderDecoration(Context context, List<SortBean.CategoryOneArrayBean> roots, List<Integer> rowRoots) {
        this.roots = roots;
        this.rowRoots = rowRoots;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The same size and colours as item_sort_header.
        height = (int) (30 * metrics.density);
        padding = 12 * metrics.density;
        backgroundPaint.setColor(0xFFDDDDDD);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(14 * metrics.scaledDensity);
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int root = rowRoots.get(position);
        int top = 0;
        View child = manager.findViewByPosition(position);
        // With a density of 3 the height is 90 px. If the first row's bottom is at 40, top becomes
        // -50, so the bar runs from -50 to 40 and its bottom meets the incoming header.
        if (position + 1 < rowRoots.size() && rowRoots.get(position + 1) != root && child.getBottom() < height) {
            top = child.getBottom() - height;
        }
        c.drawRect(0, top, parent.getWidth(), top + height, backgroundPaint);
        // ascent is negative, so subtracting half of ascent + descent centres the text vertically
        // in the bar.
        float baseline = top + height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        c.drawText(roots.get(root).getName(), padding, baseline, textPaint);
    }
}
