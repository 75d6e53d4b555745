/*
 * Feeds a list widget with access records: each AccessResultItemBean in the supplied list becomes
 * one inflated row showing door name, user name and time. Rows alternate between two background
 * drawables by position, and the adapter reads the caller's list in place rather than a copy.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvivan.android.bean.AccessResultItemBean;
import com.melvivan.oam.R;

import java.util.List;

public class AccessResultAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<AccessResultItemBean> data;

	public AccessResultAdapter(Context context, List<AccessResultItemBean> data) {
		this.data = data;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so a count of zero is reported and no rows are
		// requested.
		if (data != null) {
			return data.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		AccessResultItemBean item = (AccessResultItemBean) getItem(position);
		// A new row is inflated on every call; the convertView passed in is replaced rather than
		// reused.
		convertView = mInflater.inflate(R.layout.access_result_item, null);
		// Even positions get blue_bg and odd ones write_bg, e.g. position 0 blue, 1 the other, 2
		// blue again.
		if (position % 2 == 0) {
			convertView.findViewById(R.id.item_ly).setBackgroundResource(R.drawable.blue_bg);
		}else{
			convertView.findViewById(R.id.item_ly).setBackgroundResource(R.drawable.write_bg);
		}
		holder.doorName = (TextView) convertView.findViewById(R.id.door_name);
		holder.userName = (TextView) convertView.findViewById(R.id.access_user_name);
		holder.accessTime = (TextView) convertView.findViewById(R.id.access_time);
		
		convertView.setTag(holder);
		holder.doorName.setText(item.getDoorName());
		holder.userName.setText(item.getUserName());
		holder.accessTime.setText(item.getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView doorName;
		TextView userName;
		TextView accessTime;
	}
}
