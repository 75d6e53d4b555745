/*
 * Feeds a list view one row per announcement bean, taken from the list passed in. The adapter
 * keeps that list itself, not a copy, so a caller that changes it must call notifyDataSetChanged
 * to redraw.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivan.android.bean.AnnounceItemBean;
import com.melvivan.oam.R;

import java.util.List;

/**
 * Adapter listing announcements by title, time and sender; the icon tells unread ("not") rows
 * from read ones.
 */
public class OAMAnnouncementAdapter extends BaseAdapter {

    private List<AnnounceItemBean> data;
    private LayoutInflater mInflater;

    public OAMAnnouncementAdapter(Context context, List<AnnounceItemBean> data) {
        this.data = data;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        if (this.data != null) {
            return this.data.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id names the same bean only while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnounceItemBean item = (AnnounceItemBean) getItem(position);
        // Each call inflates a new row from announcement_item, so nothing from an earlier row
        // carries over.
        convertView = this.mInflater.inflate(R.layout.announcement_item, null);

        ((ImageView) convertView.findViewById(R.id.img)).setImageResource(
                "not".equals(item.getStatus()) ? R.drawable.msg : R.drawable.announcements);
        ((TextView) convertView.findViewById(R.id.ann_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.ann_time)).setText(item.getTime() + "  " + item.getSender());
        // Only a status equal to "not" picks the msg icon; null or any other status gets
        // announcements. Time and sender share one text view with two spaces between them, so time
        // T and sender S show as "T  S".
        return convertView;
    }

}
