/*
 * Fills each row_song row with a Song's title and detail. The layout id 0 given to ArrayAdapter is
 * never used because getView inflates its own layout.
 */
package com.caldedex.meditation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldedex.meditation.R;
import com.caldedex.meditation.model.Song;

import java.util.ArrayList;

/**
 * One row per song of a category: its title and detail.
 */
public class SongAdapter extends ArrayAdapter<Song> {

	public SongAdapter(Context context, ArrayList<Song> songs) {
		super(context, 0, songs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row from the ListView is reused; only a null one is inflated, with
		// attachToRoot false so the ListView adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_song, parent, false);
		}
		Song song = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(song.getTitle());
		((TextView) convertView.findViewById(R.id.tv_detail)).setText(song.getDetail());
		return convertView;
	}
}
