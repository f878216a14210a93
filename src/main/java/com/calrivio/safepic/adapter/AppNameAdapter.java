/*
 * Binds ChangeAppInfo entries to item_appname rows, each with its icon resource, its name and a
 * checked or unchecked image. At most one row is checked: the one whose position equals
 * selectedPosition, which setSelectedPosition changes and follows with a redraw.
 */
package com.calrivio.safepic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.base.ListBaseAdapter;
import com.calrivio.safepic.b.ChangeAppInfo;

import java.util.List;

/**
 * The launcher aliases to choose from: icon, name, and a check on the selected row (-1: none).
 */
public class AppNameAdapter extends ListBaseAdapter<ChangeAppInfo> {
	private Context context;
	private int selectedPosition = -1;

	public AppNameAdapter(Context context, List<ChangeAppInfo> appInfos) {
		this.context = context;
		replace(appInfos);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_appname, parent, false);
		}
		// Every image and text is set on each bind, the unchecked image included, because
		// convertView may be a recycled row that showed another entry's check.
		ChangeAppInfo info = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_appname_icon)).setImageResource(info.getPicResId());
		((TextView) convertView.findViewById(R.id.tv_appname)).setText(info.getName());
		((ImageView) convertView.findViewById(R.id.iv_appname_checked)).setImageResource(
				position == selectedPosition ? R.drawable.ico_checked : R.drawable.ico_unchecked);
		return convertView;
	}
}
