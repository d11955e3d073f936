/*
 * Binds a list of LocationMusic entries to list rows that show each entry's name and author, and
 * paints the row at playPosition in a highlight colour. setData and setPlayPosition change what
 * the next getView draws. getView reuses recycled row views through a ViewHolder tag.
 */
package com.brinevan.runmachine.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevan.runmachine.R;
import com.brinevan.runmachine.model.LocationMusic;

import java.util.List;

public class LocationMusicAdapter extends BaseAdapter{

	private Activity context;
	private List<LocationMusic> data;
	/**
	 * -1 matches no position, so no row is highlighted until setPlayPosition is called.
	 */
	private int playPosition = -1;

	public LocationMusicAdapter(Activity context, List<LocationMusic> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Only swaps the list reference; the list view redraws after notifyDataSetChanged.
	 */
	public void setData(List<LocationMusic> data){
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they don't stay with an item when the list changes.
		return position;
	}

	/**
	 * getView marks the row at this position as the playing one.
	 */
	public void setPlayPosition(int playPosition){
		this.playPosition = playPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are inflated; each caches its two TextViews in a tag, so findViewById
		// runs once per row view.
		if (convertView == null) {
			ViewHolder vHolder = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(R.layout.location_music_item_view, null);
			vHolder.musicName = (TextView) convertView.findViewById(R.id.musicName);
			vHolder.musicAuthor = (TextView) convertView.findViewById(R.id.musicAuthor);
			convertView.setTag(vHolder);
		}

		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		
		vHolder.musicName.setText(data.get(position).musicName);
		vHolder.musicAuthor.setText(data.get(position).musicAuthor);
		// Set in both cases because a recycled view may still carry the highlight from another
		// position.
		convertView.setBackgroundColor(position == playPosition ? 0xFF2E5E8C : Color.TRANSPARENT);

		return convertView;
	}

	private class ViewHolder {
		public TextView musicAuthor;
		public TextView musicName;
	}

}
