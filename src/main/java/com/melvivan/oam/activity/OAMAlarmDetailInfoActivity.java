/*
 * Shows one alarm handed over in the launching Intent and lets the user confirm it. onCreate binds
 * the views. onStart fills them from the serialized "alarm_info" extra and starts GetAlarmDetail,
 * which replaces the solution text with a freshly fetched one. The confirm button runs
 * ConfirmAlarm, which reports the outcome to the caller through setResult and then finishes. The
 * "item_id" extra is kept only so it can be sent back after a successful confirmation.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

public class OAMAlarmDetailInfoActivity extends Activity implements
		View.OnClickListener {

	private OAMNavBar navBar;

	private Button cancelButton;

	private Button confirmButton;

	private TextView stationName;

	private TextView pathName;

	private TextView pathValue;

	private TextView solution;

	private TextView startTime;

	/**
	 * Set in onStart from the Intent. Its path id drives the detail fetch, and its alarm id is
	 * what the confirm button sends.
	 */
	private AlarmItemBean alarmInfo;

	/**
	 * The caller's identifier for this alarm, returned unchanged in the success result so the
	 * caller can tell which entry was confirmed.
	 */
	private long itemId;

	private RelativeLayout pbLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_detail);

		navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.alarm_detail);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

		pbLayout = (RelativeLayout) findViewById(R.id.pb_rl);

		stationName = (TextView) findViewById(R.id.station_name);
		pathName = (TextView) findViewById(R.id.path_name);
		pathValue = (TextView) findViewById(R.id.path_value);
		startTime = (TextView) findViewById(R.id.starttime);
		solution = (TextView) findViewById(R.id.solution);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so returning to this screen fills the fields again and fetches the
		// detail again.
		alarmInfo = (AlarmItemBean) getIntent().getExtras().getSerializable(
				"alarm_info");
		if (alarmInfo != null) {
			stationName.setText(alarmInfo.getStationName());
			pathName.setText(alarmInfo.getPathName());
			pathValue.setText(alarmInfo.getPathValue());
			startTime.setText(alarmInfo.getStartTime());
			solution.setText(alarmInfo.getSolution());
			new GetAlarmDetail().execute(alarmInfo.getPathId());
		}
		itemId = getIntent().getExtras().getLong("item_id");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if (v.getId() == R.id.btn_confirm) {
			new ConfirmAlarm().execute(alarmInfo.getAlarmId());
		}
	}

	private class GetAlarmDetail extends AsyncTask<String, Void, AlarmItemBean> {

		@Override
		protected AlarmItemBean doInBackground(final String... params) {
			return AlarmManagement.getInstance().getAlarmDetail(
					getApplicationContext(), params[0]);
		}

		@Override
		protected void onPostExecute(final AlarmItemBean result) {
			// A null result leaves the solution text that came with the Intent in place.
			if (result != null) {
				solution.setText(result.getSolution());
			}
		}

	}

	private class ConfirmAlarm extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Swaps the confirm button for the progress layout so it can't be pressed again while
			// the request runs; onPostExecute swaps them back.
			pbLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			return AlarmManagement.getInstance().confirmAlarm(
					getApplicationContext(), params[0]);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			pbLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			if (result) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.info_confirm_alarm_success),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("item_id", itemId);
				setResult(Constants.RESULT_CODE_CONFIRM_SUCCESS, intent);
				finish();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.warn_confirm_alarm_failure),
						Toast.LENGTH_SHORT).show();
				// The failure result carries no Intent, so the caller gets no item id back in this
				// case.
				setResult(Constants.RESULT_CODE_CONFIRM_FAILURE);
				finish();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the same zoom transition used when the screen opens and when cancel closes it.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

}
