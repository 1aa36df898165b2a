package com.caldedex.meditation.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.meditation.R;
import com.caldedex.meditation.model.SingleAppInfo;
import com.caldedex.meditation.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.ViewHolder> {

	private List<SingleAppInfo> singleAppInfos = new ArrayList<>();
	private Context context;
	Bundle args;

	public OtherAppsAdapter(Context context, List<SingleAppInfo> singleAppInfos) {
		this.context = context;
		args = new Bundle();
		// The caller's list is kept by reference, so addApp also changes that list.
		this.singleAppInfos = singleAppInfos;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_apps, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final SingleAppInfo singleAppInfo = singleAppInfos.get(position);
		if (singleAppInfo.getImage() != null) {
			Bitmap bitmap = Utility.getBitmapFromAsset(context, singleAppInfo.getImage());
			BitmapDrawable ob = new BitmapDrawable(context.getResources(), bitmap);
			// Unlike the category rows, the image is set as the view's content rather than its
			// background.
			holder.ivImage.setImageDrawable(ob);
		}
		if (singleAppInfo.getName() != null) {
			holder.title_text.setText(singleAppInfo.getName());
		}
		holder.rl_view_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + singleAppInfo.getLink());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the opened activity out of the history stack once the user
				// leaves it, and these flags are set only on this market intent, not on the web
				// fallback.
				myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				try {
					context.startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + singleAppInfo.getLink())));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return singleAppInfos.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivImage;
		TextView title_text;
		RelativeLayout rl_view_top;

		public ViewHolder(View itemView) {
			super(itemView);
			// Recycling is off here as well, so a holder is not reused for another position.
			setIsRecyclable(false);
			rl_view_top = itemView.findViewById(R.id.rl_view_top);
			ivImage = itemView.findViewById(R.id.post_img);
			title_text = itemView.findViewById(R.id.title_text);
		}
	}

	public void addApp(SingleAppInfo singleAppInfo) {
		singleAppInfos.add(singleAppInfo);
		notifyDataSetChanged();
	}
}
