/*
 * Builds the category list from the bundled JSON asset and shows it in a RecyclerView through
 * CategoriesAdapter. The list is built in onViewCreated because getCategories writes to
 * rvCategories, and onCreateView is where that view is found. Each distinct "type" value in the
 * asset becomes one category row.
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
import com.caldedex.meditation.adapter.CategoriesAdapter;
import com.caldedex.meditation.model.SingleCategoryInfo;
import com.caldedex.meditation.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategory extends Fragment {

	RecyclerView rvCategories;
	private CategoriesAdapter categoriesAdapter;
	private List<SingleCategoryInfo> singleCategoryInfos;
	/**
	 * Holds the types already turned into rows, so repeats are skipped while parsing.
	 */
	List<String> categoryTypes;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		rvCategories = view.findViewById(R.id.rv_categories);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		rvCategories.setHasFixedSize(true);
		rvCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
		getCategories();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Entries are deduplicated by "type" and the first entry's category_img is kept: for types A,
	 * B, A the result is two rows, A and B, and A's image comes from the first entry.
	 */
	void getCategories() {
		categoryTypes = new ArrayList<String>();
		singleCategoryInfos = new ArrayList<>();
		SingleCategoryInfo category;
		JSONObject jsonObject;
		String json = Utility.loadJSONFromAsset(getActivity());
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				category = new SingleCategoryInfo();
				String categoryType = jsonObject.getString("type");
				if (!categoryTypes.contains(categoryType)) {
					String image = jsonObject.getString("category_img");
					categoryTypes.add(categoryType);
					category.setName(categoryType);
					category.setImage(image);
					// A nonzero count makes CategoriesAdapter bind the image and name, and here
					// the value is 1 whatever the number of entries of that type.
					category.setNoOfItems(1);
					singleCategoryInfos.add(category);
				}
			}
		} catch (JSONException e) {
			// A malformed or incomplete entry ends parsing, but the categories read before it stay
			// in the list and are still shown.
			e.printStackTrace();
		}
		categoriesAdapter = new CategoriesAdapter(getActivity(), singleCategoryInfos);
		rvCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvCategories.setAdapter(categoriesAdapter);
	}
}
