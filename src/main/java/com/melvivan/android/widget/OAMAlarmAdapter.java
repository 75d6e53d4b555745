/*
 * Binds alarm records to list rows and lets the user confirm an alarm from its row. getView
 * inflates a row, fills in the station, path text and start time, and shows the confirm button
 * only for unconfirmed items. Tapping the button opens a yes/no dialog. On yes, a
 * ConfirmAlarmAsyncTask asks AlarmManagement to confirm the alarm off the main thread, then
 * updates the button, the bean's confirmed flag and a toast. Because the bean is flagged, later
 * rebinds of that row keep the button hidden.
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
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.oam.R;

import java.util.List;

public class OAMAlarmAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<AlarmItemBean> data;
	/**
	 * Holds only the listener built for the most recently bound row; each row's button keeps its
	 * own instance.
	 */
	private AlarmItemClickListener listener;

	public OAMAlarmAdapter(Context context, List<AlarmItemBean> data) {
		this.data = data;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
		AlarmItemBean item = (AlarmItemBean) getItem(position);
		convertView = mInflater.inflate(R.layout.item_device_warn, null);
		ViewHolder holder = new ViewHolder();
		holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
		holder.pathValue = (TextView) convertView.findViewById(R.id.station_value);
		holder.alarmConfirm = (ImageButton) convertView.findViewById(R.id.confirm_button);
		holder.time = (TextView) convertView.findViewById(R.id.time_value);
		holder.type = (ImageView) convertView.findViewById(R.id.data_type);
		convertView.setTag(holder);
		
		// The listener captures this row's holder and position so the dialog and task later act on
		// the same row views and list entry.
		listener = new AlarmItemClickListener(holder, position);
		holder.alarmConfirm.setOnClickListener(listener);
		
		holder.stationName.setText(item.getStationName());
		
		
			// Path name, value and unit are joined with no separator, e.g. "Voltage", "220", "V"
			// shows "Voltage220V".
			holder.pathValue.setText(item.getPathName()+item.getPathValue()+item.getUnit());
		
		holder.alarmConfirm.setTag(item.getPathId());
		// Confirmed alarms hide the button with GONE, so it frees its space in the row.
		holder.alarmConfirm.setVisibility(item.isConfirm() ? View.GONE : View.VISIBLE);
		holder.time.setText(item.getStartTime());
	    return convertView;
	}
	
	/**
	 * It is responsible for handle the event that user clicks the confirm alarm button.
	 */
	private class AlarmItemClickListener implements View.OnClickListener {
		private ViewHolder holder;
		private int position;
		public AlarmItemClickListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.confirm_button) {
				new AlertDialog.Builder(context)
						.setPositiveButton(
								context.getResources().getString(R.string.certain),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The item is looked up by the captured position at the
										// moment the user agrees, not at bind time.
										new ConfirmAlarmAsyncTask(data.get(position)).execute();
									}
								})
						.setNegativeButton(
								context.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setTitle(R.string.title_warning)
						.setMessage(R.string.warn_are_you_sure_confirm_alarm)
						.create().show();
			}
		}

		/**
		 * It will try to confirm the specified alarm and update the interface.
		 * 
		 */
		private class ConfirmAlarmAsyncTask extends AsyncTask<Void, Void, Boolean> {
			private AlarmItemBean item;
			public ConfirmAlarmAsyncTask(AlarmItemBean item) {
				this.item = item;
			}

			@Override
			protected void onPreExecute() {
				// Hidden before the request starts so it cannot be tapped again while the request
				// runs.
				holder.alarmConfirm.setVisibility(View.GONE);
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs on a background thread; the returned Boolean decides the interface outcome
				// in onPostExecute.
				return AlarmManagement.getInstance().confirmAlarm(context, item.getAlarmId());
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// On success the bean is marked confirmed so future getView calls keep the button
				// hidden; on failure the button is restored for another try.
				if (result) {
					holder.alarmConfirm.setVisibility(View.GONE);
					item.setConfirm(true);
					Toast.makeText(context, R.string.info_confirm_alarm_success, Toast.LENGTH_SHORT).show();
				}else {
					holder.alarmConfirm.setVisibility(View.VISIBLE);
					Toast.makeText(context, R.string.warn_confirm_alarm_failure, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	static class ViewHolder {
		TextView stationName;
		TextView pathValue;
		ImageButton alarmConfirm;
		TextView time;
		ImageView type;
	}
}
