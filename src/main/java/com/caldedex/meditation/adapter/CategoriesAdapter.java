/*
 * Shows one row per category in a RecyclerView, with the category image as the row background and
 * its name as the title. Tapping a row's image replaces the activity's user_frame container with a
 * HomeMainFragment whose arguments carry the category name under "type", and adds that change to
 * the back stack. Rows come from a list shared with the caller, and addCategory appends to that
 * list and refreshes every row.
 */
package com.caldedex.meditation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.meditation.R;
import com.caldedex.meditation.fragments.HomeMainFragment;
import com.caldedex.meditation.model.SingleCategoryInfo;
import com.caldedex.meditation.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

	private List<SingleCategoryInfo> singleCategoryInfos = new ArrayList<>();
	private Context context;
	/**
	 * One Bundle serves every click: each tap overwrites its "type" entry and passes this same
	 * object to the new fragment.
	 */
	Bundle args;

	public CategoriesAdapter(Context context, List<SingleCategoryInfo> singleCategoryInfos) {
		this.context = context;
		args = new Bundle();
		// The caller's list is kept by reference, so addCategory also changes that list.
		this.singleCategoryInfos = singleCategoryInfos;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_categories, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final SingleCategoryInfo singleCategoryInfo = singleCategoryInfos.get(position);
		// Rows whose item count is zero keep the layout's default image and text, but the click
		// handler below is still attached to them.
		if(singleCategoryInfo.getNoOfItems()!=0){
			if (singleCategoryInfo.getImage() != null) {
				Bitmap bitmap = Utility.getBitmapFromAsset(context, singleCategoryInfo.getImage());
				BitmapDrawable ob = new BitmapDrawable(context.getResources(), bitmap);
				holder.ivImage.setBackground(ob);
			}
			if (singleCategoryInfo.getName() != null) {
				holder.title_text.setText(singleCategoryInfo.getName());
			}
		}

		holder.ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = new HomeMainFragment();
				// The context must be an AppCompatActivity or this cast throws, and that
				// activity's layout must hold R.id.user_frame.
				AppCompatActivity activity = (AppCompatActivity) context;
				args.putString("type",singleCategoryInfo.getName());
				fragment.setArguments(args);
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.user_frame, fragment).addToBackStack("customtag").commit();
			}
		});
	}

	@Override
	public int getItemCount() {
		return singleCategoryInfos.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivImage;
		TextView title_text;

		public ViewHolder(View itemView) {
			super(itemView);
			// With recycling turned off, a holder is not put in the pool for reuse at another
			// position.
			setIsRecyclable(false);
			ivImage = itemView.findViewById(R.id.post_img);
			title_text = itemView.findViewById(R.id.title_text);
		}
	}

	/**
	 * notifyDataSetChanged redraws every row, not only the inserted one.
	 */
	public void addCategory(SingleCategoryInfo singleCategoryInfo) {
		singleCategoryInfos.add(singleCategoryInfo);
		notifyDataSetChanged();
	}
}
