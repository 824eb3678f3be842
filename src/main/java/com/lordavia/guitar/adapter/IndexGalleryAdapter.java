/*
 * Builds one page per JSON entry for a gallery-style view. Each page is a fixed grid of 48 cells
 * (views rl1 to rl48) plus 7 markers (down1 to down7). For an entry whose "index" equals its
 * position plus one, each label from "text" goes into the cell listed at the same place in
 * "transverse". Filler views then go into every eighth cell below it, skipping labelled cells, and
 * the cells listed in "down" are shown. The id arrays, cell views and visibility map are fields,
 * rebuilt or reset on every getView call.
 */
package com.lordavia.guitar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.guitar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexGalleryAdapter extends BaseAdapter {
    private JSONArray data;
    private Context context;
    private JSONObject currentItem;
    private RelativeLayout[] rows;
    private int[] rowIds;
    private int currentIndex;
    private RelativeLayout[] downRows;
    /**
     * Keys run from 1 to 48 and are all reset to true at the start of each getView; false marks a
     * labelled cell that gets no filler.
     */
    private Map<Integer, Boolean> cellVisible = new HashMap<Integer, Boolean>();
    private int[] downIds;

    public IndexGalleryAdapter(Context context, JSONArray data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            return data.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A fresh page is inflated on every call and any recycled view is ignored, so views added
        // to an earlier page never carry over.
        view = layoutInflater.inflate(R.layout.activity_index_gallery_item, null);
        // //////////////////////------------初始化视图-----------------////////////////////////
        rowIds = new int[48];
        for (int j = 1; j < 49; j++) {
            cellVisible.put(j, true);
            int rowId = context.getResources().getIdentifier("rl" + j, "id", context.getPackageName());
            rowIds[j - 1] = rowId;

        }
        downIds = new int[7];
        for (int z = 1; z < 8; z++) {
            int downId = context.getResources().getIdentifier("down" + z, "id", context.getPackageName());
            downIds[z - 1] = downId;
        }
        rows = new RelativeLayout[48];
        // Cell indexes are 0-based: rows[k] is view rl(k+1), so a transverse value of 3 means view
        // rl4.
        for (int j = 0; j < rowIds.length; j++) {
            rows[j] = (RelativeLayout) view.findViewById(rowIds[j]);
        }
        downRows = new RelativeLayout[7];
        for (int x = 0; x < downIds.length; x++)
            downRows[x] = (RelativeLayout) view.findViewById(downIds[x]);
        try {
            currentItem = new JSONObject(data.get(i).toString());
            // An entry whose index does not match its position plus one is returned as a blank
            // grid.
            if (currentItem.get("index").toString().equals((i + 1) + "")) {
                JSONArray transverse = new JSONArray(currentItem.get("transverse").toString());
                JSONArray text = new JSONArray(currentItem.get("text").toString());
                JSONArray down = new JSONArray(currentItem.get("down").toString());
                // Every labelled cell is marked first, so no line view lands in a cell that a
                // later entry labels.
                for (int j = 0; j < transverse.length(); j++) {
                    cellVisible.put(Integer.valueOf(transverse.get(j).toString()), false);
                }
                // For example, a label at cell 3 gets fillers at cells 11, 19, 27, 35 and 43, and
                // the loop stops once the index is 40 or more. A label at cell 40 or above gets no
                // fillers.
                for (int j = 0; j < transverse.length(); j++) {
                    View rlView = layoutInflater.inflate(R.layout.rl_item, rows[Integer.valueOf(transverse.get(j).toString())], false);
                    TextView tv = (TextView) rlView.findViewById(R.id.tv);
                    // text[j] labels cell transverse[j]. If text is shorter, get throws
                    // JSONException, which is caught below, and the rest of the page stays
                    // unfilled.
                    tv.setText(text.get(j).toString());
                    currentIndex = Integer.valueOf(transverse.get(j).toString());
                    rows[currentIndex].addView(rlView);
                    while (currentIndex < 40) {
                        currentIndex += 8;
                        View rlVItem = layoutInflater.inflate(R.layout.rl_item_view, rows[Integer.valueOf(transverse.get(j).toString())], false);
                        if (!cellVisible.get(currentIndex).toString().equals("false")) {//当数据为false 时不显示
                            rows[currentIndex].addView(rlVItem);
                        }
                    }
                }
                for (int z = 0; z < down.length(); z++) {
                    // "down" values index downRows from 0, so 0 shows view down1 and 6 shows view
                    // down7.
                    downRows[Integer.valueOf(down.get(z).toString())].setVisibility(View.VISIBLE);
                }

            }
        } catch (JSONException e) {
            // On a parse failure, the partly filled page is still returned.
            e.printStackTrace();
        }

        return view;
    }


}
