/*
 * Feeds a list view with chord-type names and highlights one row, the selected position. Callers
 * change the list through insertChord and removeChord and move the highlight through
 * setSelectedPosition. Each of these redraws all rows, and getView chooses each row's style by
 * comparing its position with the selection.
 */
package com.lordavia.guitar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChordSelectAdapter extends BaseAdapter{
	private ArrayList<String> chords = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;
	private OnChordClickListener listener;
	FrameLayout.LayoutParams layoutParams;
	/**
	 * Starts at 0, so the first row is drawn as selected before setSelectedPosition is ever
	 * called.
	 */
	private int selectedPosition;
	private int unusedIndex = 0;
	private boolean reselected;
	private boolean selectable;
	public ChordSelectAdapter(Context context, ArrayList<String> chords) {
		super();
		this.chords = chords;
		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		}

	@Override
	public int getCount() {
		return chords.size();
	}


	@Override
	public Object getItem(int position) {
		return chords.get(position);
	}

	public void insertChord(int position, String chordType) {
		chords.add(position, chordType);
		notifyDataSetChanged();
	}

	/**
	 * Negative positions are ignored; an index past the end still throws from ArrayList.remove.
	 */
	public void removeChord(int position) {
		if(position<0)
			return;
		chords.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ChordViewHolder viewHolder;
		if (null == convertview) {
			// A view is inflated only when none is recycled; its holder is stored in the tag for
			// reuse.
			convertview = inflater.inflate(R.layout.chord_itme, null);
			viewHolder = new ChordViewHolder((TextView)convertview.findViewById(R.id.chords_selected_textview));
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ChordViewHolder) convertview.getTag();
		}
		// Both branches set the background and the text colour, because a recycled view may still
		// carry the other style. The selected row gets black text on chord_selected, and every
		// other row gets white text on chord_button.
		if(selectedPosition == position){
			viewHolder.textView.setBackgroundResource(R.drawable.chord_selected);
			viewHolder.textView.setTextColor(ContextCompat.getColor(context,R.color.black));
		}else{
			viewHolder.textView.setBackgroundResource(R.drawable.chord_button);
			viewHolder.textView.setTextColor(ContextCompat.getColor(context,R.color.white));
		}
		viewHolder.textView.setText(chords.get(position));
		
		return convertview;
	}
	class ChordViewHolder {
		protected TextView textView;

		public ChordViewHolder(TextView textView) {
			this.textView = textView;
		}
	}
	
	public boolean getSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setSelectedPosition(int pos) {
		// reselected is true when the same position is set again, and false when the
		// selection moves.
		if(selectedPosition == pos){
			reselected = true;
		}else{
			reselected = false;
		}
		// The full redraw sends the previously selected row back to the normal style.
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	public interface OnChordClickListener {
		public void onItemClick(View v, int position);
	}
	
}
