/*
 * Shows the songs of one category, chosen by the "type" argument, as a ListView over the matching
 * entries of the bundled JSON asset, with a background image taken from those entries. Tapping a
 * song starts MusicPlayActivity with that song serialised by Gson as a one-item JSON array, plus
 * the background image name. MainActivity's enableViews is switched on in onCreateView and
 * onResume and off in onStop. A banner and an interstitial are requested from AdsManager each time
 * the view is created.
 */
package com.caldedex.meditation.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.caldedex.meditation.MainActivity;
import com.caldedex.meditation.MusicPlayActivity;
import com.caldedex.meditation.R;
import com.caldedex.meditation.adapter.SongAdapter;
import com.caldedex.meditation.model.Song;
import com.caldedex.meditation.utility.AdsManager;
import com.caldedex.meditation.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMainFragment extends Fragment {
	private ListView songListView;
	ArrayList<Song> songsList;
	LinearLayout ll_main;
	String backgroundImg = null;
	/**
	 * This is only a default, because onCreateView replaces it with the "type" argument.
	 */
	String categoryType = "Stimulation";
	Gson gson = new Gson();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_main, container, false);
		if (container != null) {
			// Clears whatever views the container already holds before this view is added to it.
			container.removeAllViews();
		}
		ll_main = v.findViewById(R.id.ll_main);
		songListView = v.findViewById(R.id.song_list);
		// Arguments must be set, as CategoriesAdapter does; if "type" is absent the value is null,
		// no entry matches and the list stays empty.
		categoryType = getArguments().getString("type");
		// This must run after ll_main is found, because getSongList sets its background.
		getSongList();
		SongAdapter songAdapter = new SongAdapter(getActivity(), songsList);
		songListView.setAdapter(songAdapter);
		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Song selectedSong = songsList.get(i);
				Intent data = new Intent(getActivity(), MusicPlayActivity.class);
				ArrayList<Song> songArrayList = new ArrayList<>();
				songArrayList.add(selectedSong);
				data.putExtra("song", gson.toJson(songArrayList));
				data.putExtra("img", backgroundImg);
				startActivity(data);
			}
		});
		((MainActivity) getActivity()).enableViews(true);
		// Ad failures that surface as NullPointerException are caught so the view is still
		// returned.
		try {
			AdsManager.getInstance(getActivity()).createAndShowBanner(v.findViewById(R.id.adView));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			AdsManager.getInstance(getActivity()).showInterstitial();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return v;
	}

	public void getSongList() {
		songsList = new ArrayList<>();
		JSONObject jsonObject;
		String json = Utility.loadJSONFromAsset(getActivity());
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// Matching ignores case, so a "type" of calm selects entries marked Calm.
				if (jsonObject.getString("type").equalsIgnoreCase(categoryType)) {
					// Each match overwrites this, so the last matching entry's bg_img is used: for
					// matches with images a and b the background is b.
					backgroundImg = jsonObject.getString("bg_img");
					String soundMusic = jsonObject.getString("soundMusic");
					String bgMusic = jsonObject.getString("bgMusic");
					String title = jsonObject.getString("title");
					String text = jsonObject.getString("details");
					songsList.add(new Song(soundMusic, bgMusic, title, text));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The image name is still null when no entry has matched, and then the layout's own
		// background is kept.
		if (backgroundImg != null) {
			Bitmap bitmap = Utility.getBitmapFromAsset(getActivity(), backgroundImg);
			BitmapDrawable ob = new BitmapDrawable(getActivity().getResources(), bitmap);
			ll_main.setBackground(ob);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).enableViews(true);
	}


	@Override
	public void onStop() {
		// Turning enableViews off here, and on again in onResume and onCreateView, ties those
		// views to this fragment being started.
		super.onStop();
		((MainActivity) getActivity()).enableViews(false);
	}
}
