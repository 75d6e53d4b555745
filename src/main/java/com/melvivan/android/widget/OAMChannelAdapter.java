/*
 * Shows one row per channel bean, with a type icon, name, value and unit, and a follow button. A
 * tap on the button opens a confirmation dialog. Confirming starts AttationAsyncTask, which hides
 * the button behind a progress bar and asks MyAttationManagement for the opposite state. On
 * success the task flips the bean's flag, broadcasts BROADCAST_ATTATION_UPDATE_ACTION and redraws.
 * The bean is the state that the row and the task share.
 */
package com.melvivan.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.android.bean.ChannelItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.MyAttationManagement;
import com.melvivan.oam.R;

import java.util.List;

/**
 * Adapter listing a station's channels with their value and a follow button; following or
 * unfollowing is confirmed first, and a change is broadcast so the attention tab reloads.
 */
public class OAMChannelAdapter extends BaseAdapter {

    private List<ChannelItemBean> data;
    private Context context;
    private LayoutInflater mInflater;

    public OAMChannelAdapter(Context context, List<ChannelItemBean> data) {
        this.data = data;
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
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
        // The position is used as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelItemBean item = (ChannelItemBean) getItem(position);
        // A new row is inflated on every call, so its listeners and labels come only from this
        // bean.
        convertView = this.mInflater.inflate(R.layout.channel_item, null);
        // Even positions get blue_bg and odd ones write_bg, so rows 0, 1, 2 show blue, write,
        // blue.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.blue_bg : R.drawable.write_bg);

        // An element type missing from ELEMENT_TYPE_MAP gives null and falls back to unknow_new;
        // the null check keeps a missing entry from being unboxed. The value text is pathValue
        // followed directly by unit, with no space.
        Integer icon = Constants.ELEMENT_TYPE_MAP.get(item.getElement());
        ((ImageView) convertView.findViewById(R.id.data_type)).setImageResource(
                icon != null ? icon.intValue() : R.drawable.unknow_new);
        ((TextView) convertView.findViewById(R.id.channel_name)).setText(item.getPathName());
        ((TextView) convertView.findViewById(R.id.channel_value)).setText(item.getPathValue() + item.getUnit());

        // Both views are final so the click listener and the task can reach this row's button and
        // progress bar.
        final Button attationBtn = (Button) convertView.findViewById(R.id.attation_button);
        final ProgressBar handlerPb = (ProgressBar) convertView.findViewById(R.id.reflash_pb);
        // The label shows the current state: attation_state_on while the channel is followed.
        attationBtn.setText(item.isAttation() ? R.string.attation_state_on : R.string.attation_state_off);
        attationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message reads isAttation at tap time, so it asks about the opposite of the
                // state as it is then, including any flip made by an earlier task.
                new AlertDialog.Builder(context)
                        .setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new task is made for each confirmation because an AsyncTask
                                // instance can be executed only once.
                                new AttationAsyncTask(item, attationBtn, handlerPb).execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setTitle(R.string.title_warning)
                        .setMessage(item.isAttation() ? R.string.warn_are_you_sure_attation_off
                                : R.string.warn_are_you_sure_attation_on)
                        .create().show();
            }
        });
        return convertView;
    }

    /**
     * Sends the follow (not followed yet) or unfollow request off the UI thread; on success the
     * bean's state flips and the rows are redrawn.
     */
    private class AttationAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This is the same bean object the row reads, so flipping it here changes what getView
         * draws next.
         */
        private ChannelItemBean item;
        private Button attationBtn;
        private ProgressBar handlerPb;

        public AttationAsyncTask(ChannelItemBean item, Button attationBtn, ProgressBar handlerPb) {
            this.item = item;
            this.attationBtn = attationBtn;
            this.handlerPb = handlerPb;
        }

        @Override
        protected void onPreExecute() {
            // With the button gone during the request, it can't be tapped again until the result
            // arrives.
            attationBtn.setVisibility(View.GONE);
            handlerPb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and asks for the opposite of the current state: true to
            // follow a channel not yet followed, false to unfollow it.
            return MyAttationManagement.getInstance().addOrCancelMyAttation(context,
                    item.getPathId(), !item.isAttation());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handlerPb.setVisibility(View.GONE);
            attationBtn.setVisibility(View.VISIBLE);
            if (result.booleanValue()) {
                // The flag flips only on success and before the toast, so the toast reads the new
                // state: after a follow, isAttation is true and info_add_attation_success shows.
                item.setAttation(!item.isAttation());
                Toast.makeText(context, item.isAttation() ? R.string.info_add_attation_success
                        : R.string.info_cancel_attation_success, Toast.LENGTH_SHORT).show();
                // Other screens learn of the change only through this broadcast; this list redraws
                // itself below.
                context.sendBroadcast(new Intent(Constants.BROADCAST_ATTATION_UPDATE_ACTION));
                // Redraws every row, so the button label follows the flipped flag.
                notifyDataSetChanged();
            } else {
                // On failure the flag is unchanged, so a channel still marked followed means the
                // unfollow failed: isAttation true picks warn_cancel_attation_failure.
                Toast.makeText(context, item.isAttation() ? R.string.warn_cancel_attation_failure
                        : R.string.warn_add_attation_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
