/*
 * Reads the list of other apps from a bundled JSON asset and shows it in a RecyclerView through
 * OtherAppsAdapter. getApps runs from onViewCreated, after onCreateView has found the RecyclerView
 * it fills.
 */
package com.caldedex.meditation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.meditation.R;
import com.caldedex.meditation.adapter.OtherAppsAdapter;
import com.caldedex.meditation.model.SingleAppInfo;
import com.caldedex.meditation.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCrossPromotions extends Fragment {

	RecyclerView rvOtherApps;
	private OtherAppsAdapter otherAppsAdapter;
	/**
	 * Built afresh on each getApps call and handed to the adapter, which keeps this same list.
	 */
	private List<SingleAppInfo> appInfosList;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cross_promotions, container, false);
		rvOtherApps = view.findViewById(R.id.rv_categories);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		rvOtherApps.setHasFixedSize(true);
		rvOtherApps.setLayoutManager(new LinearLayoutManager(getActivity()));
		getApps();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	void getApps() {
		appInfosList = new ArrayList<>();
		SingleAppInfo appInfo;
		JSONObject jsonObject;
		String json = Utility.loadAppsJSONFromAsset(getActivity());
		try {
			JSONArray jsonArray = new JSONArray(json);
			// Entries are kept in asset order with no deduplication, and each one must have title,
			// bg_img and link.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				appInfo = new SingleAppInfo();
				appInfo.setName(jsonObject.getString("title"));
				appInfo.setImage(jsonObject.getString("bg_img"));
				// OtherAppsAdapter appends this value after id= in both of its store URIs.
				appInfo.setLink(jsonObject.getString("link"));
				appInfosList.add(appInfo);
				}
		} catch (JSONException e) {
			// getString throws on a missing key, so parsing stops at that entry while the entries
			// before it are still shown.
			e.printStackTrace();
		}
		otherAppsAdapter = new OtherAppsAdapter(getActivity(), appInfosList);
		rvOtherApps.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvOtherApps.setAdapter(otherAppsAdapter);
	}
}
