/*
 * Shows the system health level and alarm counts on the home tab, refreshing them on a timer and
 * on a button press. The timer and the button post message codes to a main-thread Handler. The
 * start code fetches both beans on a new thread and then posts the end code, whose handling calls
 * changeUI on the main thread to copy albean and aobean into the pad. onStart creates the timer
 * and onStop cancels it, so polling runs only while the activity is visible.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melvivan.android.bean.AlarmInfoOutline;
import com.melvivan.android.bean.AlarmLevelBean;
import com.melvivan.android.managment.HealthAlarmManagement;
import com.melvivan.android.widget.OAMAlarmClassifyPad;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.util.Timer;
import java.util.TimerTask;

public class OAMTabHomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Handler message codes: the automatic code refreshes in one step, while the manual start and
	 * end codes split the refresh into a background fetch and a main-thread update.
	 */
	private static final int FLAG_AUTO_ONREFLASH = 0x01;
	private static final int FLAG_MANU_ONREFLASH_START = 0x02;
	private static final int FLAG_MANU_ONREFLASH_END = 0x03;

	private OAMAlarmClassifyPad alarmClassifyPad = null;

	private AlarmInfoOutline aobean;
	private AlarmLevelBean albean;

	private TimerTask mTimerTask;

	/**
	 * Static field, replaced with a new daemon timer on each onStart.
	 */
	private static Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_home);
		
		alarmClassifyPad = (OAMAlarmClassifyPad) findViewById(R.id.alarm_classify_tab);
		alarmClassifyPad.getReflashImageButton().setOnClickListener(this);
		alarmClassifyPad.fadeIn();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FLAG_AUTO_ONREFLASH) {
					// The automatic path fetches and updates in one call on the handler's thread.
					doReflash();
				} else if (msg.what == FLAG_MANU_ONREFLASH_START) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getData();
							// The end code is posted only after getData returns, so changeUI reads
							// the freshly fetched beans.
							handler.sendEmptyMessage(FLAG_MANU_ONREFLASH_END);
						}
					}).start();
				} else if (msg.what == FLAG_MANU_ONREFLASH_END) {
					changeUI();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(FLAG_AUTO_ONREFLASH);
						}
					};
				}
			}
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(FLAG_MANU_ONREFLASH_START);
			}
		};
		mTimer = new Timer(true);
		// First refresh after 5 seconds, then every 5 minutes
		mTimer.schedule(mTimerTask, 5000, 300000L);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is cancelled with its task, so its thread ends; onStart makes a new one.
		mTimerTask.cancel();
		mTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reflash_ib) {
			// The pad's progress bar is shown here; changeUI hides it once the data is applied.
			alarmClassifyPad.setProgressBarVisual(true);
			handler.sendEmptyMessage(FLAG_MANU_ONREFLASH_START);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Update custom titlebar
		OAMNavBar navBar = (OAMNavBar) getParent().findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.tab_home);
	}

	private Handler handler;

	public void doReflash() {
		getData();

		changeUI();
	}

	private void changeUI() {

		alarmClassifyPad.setAlarmLevelValue(albean.getValue());
		// Health is shown as the complement of the alarm level; for example, an alarm level of 30
		// shows a health of 70.
		alarmClassifyPad.setHealthLevelValue(100 - albean.getValue());

		alarmClassifyPad.setOverviewAlarmValue(aobean.getOverview());
		alarmClassifyPad.setUrgentAlarmValue(aobean.getUrgent());
		alarmClassifyPad.setMajorAlarmValue(aobean.getMajor());
		alarmClassifyPad.setNormalAlarmValue(aobean.getNormal());
		alarmClassifyPad.setUndefAlarmValue(aobean.getUndefine());

		alarmClassifyPad.setProgressBarVisual(false);
	}

	private void getData() {

		this.albean = HealthAlarmManagement.getInstance()
				.getSystemHealthLevel(this);
		this.aobean = HealthAlarmManagement.getInstance()
				.getSystemAlarmOutline(this);
	}

}
