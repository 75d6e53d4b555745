/*
 * List adapter that shows each StationItemBean's name in a station_item row. It tags the name view
 * with the station id so a click handler can read it back. The Item_SHOW_ALL boolean in the
 * default shared preferences controls layout: when true the name is one line cut at its start,
 * otherwise it may wrap.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvivan.android.bean.StationItemBean;
import com.melvivan.oam.R;

import java.util.List;

public class OAMStationAdapter extends BaseAdapter {

    private List<StationItemBean> data;
    private Context context;
    private LayoutInflater mInflater;
    private boolean isShowAll;

    public OAMStationAdapter(Context context, List<StationItemBean> data) {
        this.data = data;
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isShowAll = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Item_SHOW_ALL", false);
    }

    @Override
    public int getCount() {
        if (this.data != null && this.data.size() > 0) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationItemBean item = (StationItemBean) getItem(position);
        convertView = this.mInflater.inflate(R.layout.station_item, null);

        ViewHolder holder = new ViewHolder();
        holder.stationName = (TextView) convertView
                .findViewById(R.id.tvStationName);
        convertView.setTag(holder);

        // The preference is read again for each row, so a change shows on the next redraw without
        // a new adapter; this overwrites the value read in the constructor.
        this.isShowAll = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Item_SHOW_ALL", false);

        if(this.isShowAll) {
            holder.stationName.setSingleLine(true);
            // Truncating at the start keeps the end of a long name visible, so a name too wide for
            // one line shows as an ellipsis followed by its tail.
            holder.stationName.setEllipsize(TextUtils.TruncateAt.START);
        }else {
            holder.stationName.setSingleLine(false);
        }



        holder.stationName.setText(item.getStationName());

        holder.stationName.setTag(item.getStationId());

        return convertView;
    }

    static class ViewHolder {
        TextView stationName;
    }

}
