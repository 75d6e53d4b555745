/*
 * Adapter for a list of followed data points. Each row shows a station name, a path name joined
 * with its value and unit, an alarm-level badge, a type icon looked up in
 * Constants.ELEMENT_TYPE_MAP, and a pair of toggle buttons. Tapping either button opens a
 * confirmation dialog. On confirm, an AttationAsyncTask hides the buttons, shows a spinner and
 * calls MyAttationManagement off the UI thread. On success it flips the row's buttons, the star
 * and the item's cancel flag. That isCancel flag is the shared state that getView and the task
 * both read to choose which button shows.
 */
package com.melvivan.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.MyAttationManagement;
import com.melvivan.oam.R;

import java.util.List;

public class OAMMyAttationAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<MyAttationItemBean> data;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds only the listener for the most recently built row, because each getView replaces it;
     * each row keeps its own listener through its two buttons.
     */
    private MyAttationItemClickListener listener;

    public OAMMyAttationAdapter(Context context, List<MyAttationItemBean> data) {
        this.data = data;
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyAttationItemBean item = (MyAttationItemBean) getItem(position);
        // convertView is ignored and a fresh row is inflated every time, so each row gets its own
        // holder and listener and no state carries over from a recycled row.
        convertView = this.mInflater.inflate(R.layout.my_attention_item, null);
        // Even positions get blue_bg and odd ones write_bg, so rows 0, 2, 4 share one background
        // and rows 1, 3 the other.
        if (position % 2 == 0) {
            convertView.findViewById(R.id.item_ly).setBackgroundResource(
                    R.drawable.blue_bg);
        } else {
            convertView.findViewById(R.id.item_ly).setBackgroundResource(
                    R.drawable.write_bg);
        }
        ViewHolder holder = new ViewHolder();
        holder.fav = (ImageView) convertView.findViewById(R.id.fav);
        holder.stationName = (TextView) convertView
                .findViewById(R.id.station_name);
        holder.pathValue = (TextView) convertView
                .findViewById(R.id.station_value);
        holder.attationButtonOff = (ImageButton) convertView
                .findViewById(R.id.attation_button_off);
        holder.attationButtonOn = (ImageButton) convertView
                .findViewById(R.id.attation_button_on);
        holder.handlerPb = (ProgressBar) convertView
                .findViewById(R.id.reflash_pb);
        holder.alarmSign = convertView.findViewById(R.id.alarm_sign);
        holder.type = (ImageView) convertView.findViewById(R.id.data_type);
        convertView.setTag(holder);
        // A cancelled item shows the on button and hides the star; an active one shows the star
        // and the off button. onPostExecute keeps the same mapping after a successful toggle.
        if (item.isCancel()) {
            holder.fav.setVisibility(View.INVISIBLE);
            holder.attationButtonOff.setVisibility(View.GONE);
            holder.attationButtonOn.setVisibility(View.VISIBLE);
        } else {
            holder.fav.setVisibility(View.VISIBLE);
            holder.attationButtonOff.setVisibility(View.VISIBLE);
            holder.attationButtonOn.setVisibility(View.GONE);
        }

        // Both buttons share this one listener, which tells them apart by view id and captures
        // this row's holder and position.
        this.listener = new MyAttationItemClickListener(holder, position);
        holder.attationButtonOff.setOnClickListener(this.listener);
        holder.attationButtonOn.setOnClickListener(this.listener);

        holder.stationName.setText(item.getStationName());
        holder.pathValue.setText(item.getPathName() + item.getPathValue()
                + item.getUnit());
        // The path id is stored as the tag of both buttons; the background task reads it back from
        // the off button's tag.
        holder.attationButtonOff.setTag(item.getPathId());
        holder.attationButtonOn.setTag(item.getPathId());
        // Levels 0 to 3 each select their own badge drawable. Any other level hides the badge with
        // INVISIBLE, so it still takes up its space in the row.
        if (item.getAlarmLevel() == 0) {
            holder.alarmSign.setBackgroundResource(R.drawable.alarm_on_ui5);
            holder.alarmSign.setVisibility(View.VISIBLE);
        } else if (item.getAlarmLevel() == 1) {
            holder.alarmSign.setBackgroundResource(R.drawable.alarm_on_ui2);
            holder.alarmSign.setVisibility(View.VISIBLE);
        } else if (item.getAlarmLevel() == 2) {
            holder.alarmSign.setBackgroundResource(R.drawable.alarm_on_ui3);
            holder.alarmSign.setVisibility(View.VISIBLE);
        } else if (item.getAlarmLevel() == 3) {
            holder.alarmSign.setBackgroundResource(R.drawable.alarm_on_ui4);
            holder.alarmSign.setVisibility(View.VISIBLE);
        } else {
            holder.alarmSign.setVisibility(View.INVISIBLE);
        }

        // 根据element来选图标
        if (item.getElement() >= 1) {
            // The map is only consulted for element values of 1 or more; a value with no map entry
            // falls back to the unknown icon, as does any value below 1, e.g. 0.
            Integer integer = Constants.ELEMENT_TYPE_MAP.get(item.getElement());
            if (integer != null) {
                holder.type.setImageResource(integer.intValue());
            } else {
                holder.type.setImageResource(R.drawable.unknow_new);
            }
        } else {
            holder.type.setImageResource(R.drawable.unknow_new);
        }
        return convertView;
    }

    /**
     * Click handler for one row's follow buttons. It keeps that row's holder so the async task can
     * update that row's views when the request returns.
     */
    private class MyAttationItemClickListener implements View.OnClickListener {

        private ViewHolder holder;
        private int position;

        public MyAttationItemClickListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.attation_button_off
                    || v.getId() == R.id.attation_button_on) {
                // The off button picks the attation_off warning text and the on button the
                // attation_on one; the dialog is otherwise the same for both.
                int warnId =
                        v.getId() == R.id.attation_button_off ? R.string.warn_are_you_sure_attation_off
                                : R.string.warn_are_you_sure_attation_on;

                new AlertDialog.Builder(context)
                        .setPositiveButton(
                                context.getResources().getString(R.string.certain),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The item is looked up by the captured position when
                                        // confirm is pressed, so it is whatever sits at that index
                                        // at that moment.
                                        new AttationAsyncTask(
                                                data.get(position)).execute();
                                    }
                                })
                        .setNegativeButton(
                                context.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setTitle(R.string.title_warning)
                        .setMessage(warnId).create().show();
            }
        }

        /**
         * onPreExecute and onPostExecute run on the UI thread and switch the row between the
         * buttons and a spinner; doInBackground makes the request in between.
         */
        private class AttationAsyncTask extends
                AsyncTask<Void, Void, Boolean> {

            private MyAttationItemBean item;

            public AttationAsyncTask(MyAttationItemBean item) {
                this.item = item;
            }

            @Override
            protected void onPreExecute() {
                // Whichever button is showing is hidden and the spinner shown, so the row offers
                // no button to tap while its request runs.
                if (MyAttationItemClickListener.this.holder.attationButtonOff
                        .getVisibility() == View.VISIBLE) {
                    MyAttationItemClickListener.this.holder.attationButtonOff
                            .setVisibility(View.GONE);
                }

                if (MyAttationItemClickListener.this.holder.attationButtonOn
                        .getVisibility() == View.VISIBLE) {
                    MyAttationItemClickListener.this.holder.attationButtonOn
                            .setVisibility(View.GONE);
                }
                MyAttationItemClickListener.this.holder.handlerPb
                        .setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A cancelled item is sent true (follow) and an active one false (unfollow); the
                // boolean is isCancel itself.
                return MyAttationManagement
                        .getInstance()
                        .addOrCancelMyAttation(
                                context,
                                (String) MyAttationItemClickListener.this.holder.attationButtonOff
                                        .getTag(), item.isCancel());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The result is unboxed here, so the management call has to return a non-null
                // Boolean.
                if (result.booleanValue()) {
                    // On success the flag flips. A cancelled item becomes active, with the off
                    // button and star shown. An active item becomes cancelled, with the on button
                    // shown and the star hidden. This matches what getView would draw for the new
                    // flag.
                    if (item.isCancel()) {
                        MyAttationItemClickListener.this.holder.attationButtonOff
                                .setVisibility(View.VISIBLE);
                        MyAttationItemClickListener.this.holder.attationButtonOn
                                .setVisibility(View.GONE);
                        MyAttationItemClickListener.this.holder.fav.setVisibility(View.VISIBLE);
                        item.setCancel(false);
                        Toast.makeText(context,
                                R.string.info_add_attation_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        MyAttationItemClickListener.this.holder.attationButtonOn
                                .setVisibility(View.VISIBLE);
                        MyAttationItemClickListener.this.holder.attationButtonOff
                                .setVisibility(View.GONE);
                        MyAttationItemClickListener.this.holder.fav.setVisibility(View.INVISIBLE);
                        item.setCancel(true);
                        Toast.makeText(context,
                                R.string.info_cancel_attation_success,
                                Toast.LENGTH_SHORT).show();
                    }
                    MyAttationItemClickListener.this.holder.handlerPb
                            .setVisibility(View.GONE);
                } else {
                    // On failure the spinner is hidden and the button hidden in onPreExecute comes
                    // back, chosen by the unchanged flag; the flag itself keeps its old value.
                    MyAttationItemClickListener.this.holder.handlerPb
                            .setVisibility(View.GONE);
                    if (item.isCancel()) {
                        MyAttationItemClickListener.this.holder.attationButtonOn
                                .setVisibility(View.VISIBLE);
                        Toast.makeText(context,
                                R.string.warn_add_attation_failure,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        MyAttationItemClickListener.this.holder.attationButtonOff
                                .setVisibility(View.VISIBLE);
                        Toast.makeText(context,
                                R.string.warn_cancel_attation_failure,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Holds a row's child views and is set as the row's tag, though getView never reads the tag
     * back because it always inflates a new row.
     */
    static class ViewHolder {
        TextView stationName;
        TextView pathValue;
        ImageButton attationButtonOff;
        ImageButton attationButtonOn;
        ProgressBar handlerPb;
        View alarmSign;
        ImageView type;
        ImageView fav;
    }

}
