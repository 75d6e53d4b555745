/*
 * List adapter that shows each ThirdPushContent's content text as one push_msg_item row; a null or
 * empty list gives zero rows. The position doubles as the item id.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvivan.android.bean.ThirdPushContent;
import com.melvivan.oam.R;

import java.util.List;

public class OAMPushMsgAdapter extends BaseAdapter {

    private List<ThirdPushContent> data;
    private Context context;
    private LayoutInflater mInflater;

    public OAMPushMsgAdapter(Context context, List<ThirdPushContent> data) {
        this.data = data;
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        ThirdPushContent item = (ThirdPushContent) getItem(position);
        // convertView is ignored and a new row is inflated on every call, so each row gets a fresh
        // holder and no text can carry over from a recycled row.
        convertView = this.mInflater.inflate(R.layout.push_msg_item, null);

        ViewHolder holder = new ViewHolder();
        holder.msgContent = (TextView) convertView
                .findViewById(R.id.msg_content);
        // The holder is set as the tag but never read back here, since rows are never reused.
        convertView.setTag(holder);

        holder.msgContent.setText(item.getContent());

        return convertView;
    }

    static class ViewHolder {
        TextView msgContent;
    }

}
