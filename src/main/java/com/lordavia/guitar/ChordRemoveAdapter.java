/*
 * Feeds a list view with chord names, each row showing the name next to a remove button. The
 * adapter keeps the very list the caller passed in, so insertChord and removeChord change the
 * caller's list as well and then redraw the view. A tap on either the name or the button goes to
 * the listener with that row's position.
 */
package com.lordavia.guitar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChordRemoveAdapter extends BaseAdapter{
	private ArrayList<String> chords = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;
	private OnRemoveClickListener listener;
	FrameLayout.LayoutParams layoutParams;
	
	public ChordRemoveAdapter(Context context, ArrayList<String> chords, OnRemoveClickListener listener) {
		super();
		this.chords = chords;
		this.listener = listener;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A single WRAP_CONTENT params object is shared by every row's remove button, so each
		// button takes the size of its drawable.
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

	public void insertChord(int position, String chord) {
		chords.add(position, chord);
		notifyDataSetChanged();
	}

	/**
	 * Negative positions are ignored. A position at or past the list size still throws from
	 * ArrayList.remove.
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
		ChordRemoveViewHolder viewHolder;
		// Rows are inflated only when there is no recycled view to reuse; the holder kept in the
		// view's tag saves repeating the findViewById lookups.
		if (null == convertview) {
			convertview = inflater.inflate(R.layout.item, null);
			viewHolder = new ChordRemoveViewHolder((ImageView)convertview.findViewById(R.id.remove_chords_bt),(TextView)convertview.findViewById(R.id.chords_name_textview));
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ChordRemoveViewHolder) convertview.getTag();
		}
		viewHolder.nameView.setText(chords.get(position));
		viewHolder.removeButton.setBackgroundResource(R.drawable.remove_chords);
		viewHolder.removeButton.setLayoutParams(layoutParams);
		// Both click listeners are rebuilt on every bind so they capture this row's current
		// position. notifyDataSetChanged in insertChord and removeChord rebinds rows, so those
		// positions stay in step with the list.
		viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onRemoveClick(v, position);
			}
		});
		viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onRemoveClick(v, position);
			}
		});
		return convertview;
	}
	class ChordRemoveViewHolder {
		protected ImageView removeButton;
		protected TextView nameView;

		public ChordRemoveViewHolder(ImageView removeButton, TextView nameview) {
			this.nameView = nameview;
			this.removeButton = removeButton;
		}
	}

	public interface OnRemoveClickListener {
		public void onRemoveClick(View v, int position);
	}
	
}
