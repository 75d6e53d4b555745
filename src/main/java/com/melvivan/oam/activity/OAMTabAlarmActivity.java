/*
 * Shows two pull-to-refresh alarm lists, unconfirmed and confirmed, as the two sides of a
 * ViewFlipper that the radio group or a gesture listener given the flipper switches between. Each
 * list is filled by FirstGetDataTask at creation or on retry, reloaded in place by GetDataTask on
 * a pull, and extended by GetMoreDataTask from its footer button, which pages from the list's last
 * item. The lists and adapters are activity fields shared by these tasks, whose background work
 * only calls AlarmManagement, while all view updates happen in onPreExecute or onPostExecute.
 * Confirming an alarm in the detail screen moves it from the unconfirmed list to the front of the
 * confirmed one, and each load outcome is flashed briefly in a reminder text.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.android.widget.OAMAlarmAdapter;
import com.melvivan.android.widget.OAMAlarmConfirmedAdapter;
import com.melvivan.android.widget.OAMAlarmTabGestureListener;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.android.widget.PullToRefreshListView;
import com.melvivan.oam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own radio group listener for switching tabs and as the click listener for both
 * footer "more" buttons, which are told apart by the tags "unreg" and "reg".
 */
public class OAMTabAlarmActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	private RadioGroup radioGroup;
	private LayoutInflater mInflater;
	private PullToRefreshListView unRegListView;
	private PullToRefreshListView regListView;
	private OAMAlarmAdapter unRegAlarmAdapter;
	private OAMAlarmConfirmedAdapter regAlarmAdapter;
	private TextView mReminder;
	/**
	 * Backing lists of the two adapters; FirstGetDataTask replaces each with a fresh list on
	 * success, so code must read these fields when it runs rather than keep an earlier reference.
	 * LinkedList is needed for addFirst in onActivityResult.
	 */
	private LinkedList<AlarmItemBean> unRegListItems = new LinkedList<AlarmItemBean>();
	private LinkedList<AlarmItemBean> regListItems = new LinkedList<AlarmItemBean>();
	/**
	 * Shared pattern for the last-update label written after each load.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Footer buttons that start GetMoreDataTask; they are hidden while their list is empty, since
	 * paging needs a last item.
	 */
	private Button unRegMoreButton;
	private Button regMoreButton;
	private RelativeLayout unRegMorePb;
	private RelativeLayout regMorePb;
	/**
	 * Loading and error layouts per list, swapped with the list itself by FirstGetDataTask and
	 * shown on failure by GetDataTask.
	 */
	private LinearLayout unRegpbly;
	private LinearLayout unRegErrorLayout;
	private LinearLayout regpbly;
	private LinearLayout regErrorLayout;
	private Button unRegRetryBtn;
	private Button unRegReturnBtn;
	private Button regRetryBtn;
	private Button regReturnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_alarm);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Touches reaching onTouchEvent go through this detector, whose listener holds the flipper
		// so it can change the visible list.
		gestureDetector = new GestureDetector(new OAMAlarmTabGestureListener(this, viewFlipper));
		
		radioGroup = (RadioGroup) findViewById(R.id.alarm_type_radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		
		unRegListView = (PullToRefreshListView) findViewById(R.id.unreg_alarm_list);
		regListView = (PullToRefreshListView) findViewById(R.id.reg_alarm_list);
		unRegpbly = (LinearLayout) findViewById(R.id.unreg_loading);
		unRegErrorLayout = (LinearLayout) findViewById(R.id.unreg_error);
		regpbly = (LinearLayout) findViewById(R.id.reg_loading);
		regErrorLayout = (LinearLayout) findViewById(R.id.reg_error);
		unRegReturnBtn = (Button) unRegErrorLayout.findViewById(R.id.btn_back);
		unRegRetryBtn = (Button) unRegErrorLayout.findViewById(R.id.btn_retry);
		// The error layout's back button is not used on this screen; only retry is offered, and it
		// reruns the full first load with its loading state.
		unRegReturnBtn.setVisibility(View.GONE);
		
		unRegRetryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				new FirstGetDataTask(true).execute();
				
			}
		});
		regReturnBtn = (Button) regErrorLayout.findViewById(R.id.btn_back);
		regRetryBtn = (Button) regErrorLayout.findViewById(R.id.btn_retry);
		regReturnBtn.setVisibility(View.GONE);
		regRetryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				new FirstGetDataTask(false).execute();
				
			}
		});
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mReminder = (TextView) findViewById(R.id.reminder);
		
		unRegListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// The adapter and list fields are read at pull time, so a refresh gets the pair
			// installed by the latest successful first load.
			public void onRefresh() {
				
				// Do work to refresh the list here.
				new GetDataTask(unRegAlarmAdapter, unRegListItems, true).execute();
			}
		});
		
		regListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				new GetDataTask(regAlarmAdapter, regListItems, false).execute();
			}
		});
		
		
		unRegListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				try
				{
					// The row id is taken as the index into unRegListItems and sent on as item_id,
					// which onActivityResult uses to remove the same index; any exception here is
					// printed and no detail screen opens.
					AlarmItemBean alarmInfo = unRegListItems.get((new Long(id)).intValue());
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), OAMAlarmDetailInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm_info", alarmInfo);
					bundle.putLong("item_id", id);
					intent.putExtras(bundle);
					// Started for a result so that a confirmation made in the detail screen can be
					// applied to both lists.
					startActivityForResult(intent, Constants.REQUEST_CODE_CONFIRM);
					overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
		});
		// Both first loads start here; their onPreExecute runs at once, but their results are
		// delivered only after onCreate returns, so the footers and adapters set up below are in
		// place by then.
		new FirstGetDataTask(true).execute();
		new FirstGetDataTask(false).execute();
		
		// Each list gets its own footer inflated from the same layout, holding a "more" button and
		// a progress row that GetMoreDataTask toggles.
		View unRegFooter = mInflater.inflate(R.layout.foot_more, null);
		
		unRegListView.addFooterView(unRegFooter);
		
		unRegMoreButton = (Button)unRegFooter.findViewById(R.id.btn_more);
		unRegMoreButton.setTag("unreg");
		unRegMoreButton.setOnClickListener(this);
		
		unRegMorePb = (RelativeLayout)unRegFooter.findViewById(R.id.pb_rl);
		
		View regFooter = mInflater.inflate(R.layout.foot_more, null);
		
		regListView.addFooterView(regFooter);
		
		regMoreButton = (Button)regFooter.findViewById(R.id.btn_more);
		regMoreButton.setTag("reg");
		regMoreButton.setOnClickListener(this);
		
		regMorePb = (RelativeLayout)regFooter.findViewById(R.id.pb_rl);
		
		// Adapters on the empty lists until a first load replaces them, so a pull or a confirmed
		// alarm finds one even when that load fails.
		unRegAlarmAdapter = new OAMAlarmAdapter(this, unRegListItems);
		unRegListView.setAdapter(unRegAlarmAdapter);
		regAlarmAdapter = new OAMAlarmConfirmedAdapter(this, regListItems);
		regListView.setAdapter(regAlarmAdapter);
	}
	
	@Override
	protected void onResume()
	{
		
		super.onResume();
		// Relies on a parent activity whose layout contains the navbar; the title is set on every
		// resume because the navbar belongs to the parent.
		OAMNavBar navBar = (OAMNavBar)getParent().findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.tab_alarm);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only touches not consumed by child views arrive here; the detector's return value says
		// whether it handled them.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The unconfirmed tab steps the flipper back and the confirmed tab steps it forward, each
		// with animations for that direction; the radio group background and text colours then
		// mark which tab is active.
		if (checkedId == R.id.unreg_alarm_rb)
		{
			
			viewFlipper.setInAnimation(this, R.anim.in_lefttoright);
			viewFlipper.setOutAnimation(this, R.anim.out_lefttoright);
			this.viewFlipper.showPrevious();
			findViewById(R.id.radio_group_layout).setBackgroundResource(R.drawable.trend_tab_left);
			((RadioButton)findViewById(R.id.unreg_alarm_rb)).setTextColor(getResources().getColor(android.R.color.white));
			((RadioButton)findViewById(R.id.reg_alarm_rb)).setTextColor(getResources().getColor(android.R.color.darker_gray));
			
		}
		else if (checkedId == R.id.reg_alarm_rb)
		{
			viewFlipper.setInAnimation(this, R.anim.in_righttoleft);
			viewFlipper.setOutAnimation(this, R.anim.out_righttoleft);
			this.viewFlipper.showNext();
			findViewById(R.id.radio_group_layout).setBackgroundResource(R.drawable.trend_tab_right);
			((RadioButton)findViewById(R.id.unreg_alarm_rb)).setTextColor(getResources().getColor(android.R.color.darker_gray));
			((RadioButton)findViewById(R.id.reg_alarm_rb)).setTextColor(getResources().getColor(android.R.color.white));
		}
		
	}
	
	/**
	 * Appends the next page to one list, paging after its last item: unconfirmed alarms by that
	 * item's start time, confirmed ones by its id.
	 */
	private class GetMoreDataTask extends AsyncTask<Void, Void, List<AlarmItemBean>>
	{
		private BaseAdapter adapter;
		private boolean isUnregAlarm;
		private List<AlarmItemBean> listItems;
		
		public GetMoreDataTask(BaseAdapter adapter, List<AlarmItemBean> listItems, boolean isUnregAlarm)
		{
			super();
			this.adapter = adapter;
			this.listItems = listItems;
			this.isUnregAlarm = isUnregAlarm;
		}
		
		@Override
		protected void onPreExecute()
		{
			// The button gives way to its progress row until onPostExecute restores it.
			if (isUnregAlarm)
			{
				unRegMoreButton.setVisibility(View.GONE);
				unRegMorePb.setVisibility(View.VISIBLE);
			}
			else
			{
				regMoreButton.setVisibility(View.GONE);
				regMorePb.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected List<AlarmItemBean> doInBackground(Void... params)
		{
			List<AlarmItemBean> list = null;
			// An empty list has no last item to page from, so the task returns null and is
			// reported like a failure.
			if (listItems.size() > 0)
			{
				if (isUnregAlarm)
				{
					String lastAlarmStartTime = listItems.get(listItems.size()-1).getStartTime();
					list = AlarmManagement.getInstance()
								.getUnrecognizedAlarm(getApplicationContext(), lastAlarmStartTime);
				}
				else
				{
					String alarmId = String.valueOf(listItems.get(listItems.size()-1).getId());
					list = AlarmManagement.getInstance()
								.getRecognizedAlarm(getApplicationContext(), alarmId);
				}
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<AlarmItemBean> result)
		{
			// Undoes the setClickable(false) from onClick, for both buttons.
			unRegMoreButton.setClickable(true);
			regMoreButton.setClickable(true);
			if (result != null)
			{
				if (result.size() > 0)
				{
					
					// The size before the append is the position of the first new row; for
					// example, with 20 old items and 10 new ones, row 20 is scrolled to 5 pixels
					// below the top.
					int currentSize = listItems.size();
					listItems.addAll(result);
					adapter.notifyDataSetChanged();
					SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					if (isUnregAlarm)
					{
						unRegListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
						
						unRegMoreButton.setVisibility(View.VISIBLE);
						unRegMorePb.setVisibility(View.GONE);
						unRegListView.setSelectionFromTop(currentSize, 5);
					}
					else
					{
						regListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
						
						regMoreButton.setVisibility(View.VISIBLE);
						regMorePb.setVisibility(View.GONE);
						regListView.setSelectionFromTop(currentSize, 5);
					}
					showRefreshInfo(getResources().getString(R.string.info_update_finish));
				}
				else
				{
					// An empty page leaves the list as it was and only restores the footer and
					// reports no data.
					if (isUnregAlarm)
					{
						unRegMoreButton.setVisibility(View.VISIBLE);
						unRegMorePb.setVisibility(View.GONE);
						unRegListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
					}
					else
					{
						regMoreButton.setVisibility(View.VISIBLE);
						regMorePb.setVisibility(View.GONE);
						regListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
					}
					showRefreshInfo(getResources().getString(R.string.no_data));
				}
			}
			else
			{
				// A null result, such as from an empty list, restores the footer and reports no
				// data as well, without showing the error layout.
				if (isUnregAlarm)
				{
					unRegMoreButton.setVisibility(View.VISIBLE);
					unRegMorePb.setVisibility(View.GONE);
				}
				else
				{
					regMoreButton.setVisibility(View.VISIBLE);
					regMorePb.setVisibility(View.GONE);
				}
				
				showRefreshInfo(getResources().getString(R.string.no_data));
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reloads one list for a pull-to-refresh, querying just as FirstGetDataTask does but keeping
	 * the list and adapter it was given and showing no loading layout.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<AlarmItemBean>>
	{
		private BaseAdapter adapter;
		private boolean isUnregAlarm;
		private List<AlarmItemBean> listItems;
		
		public GetDataTask(BaseAdapter adapter, List<AlarmItemBean> listItems, boolean isUnregAlarm)
		{
			super();
			this.adapter = adapter;
			this.listItems = listItems;
			this.isUnregAlarm = isUnregAlarm;
		}
		
		@Override
		protected List<AlarmItemBean> doInBackground(Void... params)
		{
			
			return isUnregAlarm?
			AlarmManagement.getInstance()
						.getUnrecognizedAlarm(getApplicationContext(), "")
					:AlarmManagement.getInstance()
						.getRecognizedAlarm(getApplicationContext(), "");
		}
		
		@Override
		protected void onPostExecute(List<AlarmItemBean> result) {
			
			if (result != null)
			{
				// The pull header is finished on any non-null result, empty or not.
				if (isUnregAlarm)
				{
					unRegListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
				}
				else
				{
					regListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
				}
				// A load that failed before left its error layout over the list.
				(isUnregAlarm ? unRegErrorLayout : regErrorLayout).setVisibility(View.GONE);
				
				if (result.size() > 0)
				{
					listItems.clear();
					listItems.addAll(result);
					// The whole content is swapped in the same list, so the adapter stays valid and is
					// notified of a change; an invalidated one would stand for no data at all.
					adapter.notifyDataSetChanged();
					SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// An earlier empty load hid the "more" button; there is a last item to page from now.
					(isUnregAlarm ? unRegMoreButton : regMoreButton).setVisibility(View.VISIBLE);
					
					showRefreshInfo(getResources().getString(R.string.info_update_finish));
				}
				else
				{
					// An empty reload keeps the rows already shown rather than clearing them.
					showRefreshInfo(getResources().getString(R.string.no_data));
				}
			}
			else
			{
				// On null the pull header is still finished, and the error layout is shown over
				// the list, which keeps its old rows.
				if (isUnregAlarm)
				{
					unRegListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
					unRegpbly.setVisibility(View.GONE);
					unRegListView.setVisibility(View.VISIBLE);
					unRegErrorLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					regListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
					regpbly.setVisibility(View.GONE);
					regListView.setVisibility(View.VISIBLE);
					regErrorLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Full load of one list at creation or on retry: it shows the loading layout, then on success
	 * installs the result as that list's new backing list with a new adapter.
	 */
	private class FirstGetDataTask extends AsyncTask<Void, Void, LinkedList<AlarmItemBean>>
	{
		private boolean isUnregAlarm;
		public FirstGetDataTask(boolean isUnregAlarm)
		{
			super();
			this.isUnregAlarm = isUnregAlarm;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the calling thread before the background query, hiding the list and any
			// earlier error behind the loading layout.
			if (isUnregAlarm)
			{
				unRegpbly.setVisibility(View.VISIBLE);
				unRegErrorLayout.setVisibility(View.GONE);
				unRegListView.setVisibility(View.GONE);
			}
			else
			{
				regpbly.setVisibility(View.VISIBLE);
				regErrorLayout.setVisibility(View.GONE);
				regListView.setVisibility(View.GONE);
			}
			
			
		}
		
		@Override
		protected LinkedList<AlarmItemBean> doInBackground(Void... params)
		{
			
			return isUnregAlarm?
			AlarmManagement.getInstance()
					.getUnrecognizedAlarm(getApplicationContext(), "")
					:AlarmManagement.getInstance()
					.getRecognizedAlarm(getApplicationContext(), "");
		}
		
		@Override
		protected void onPostExecute(LinkedList<AlarmItemBean> result) {
			
			if (result != null)
			{
				if (isUnregAlarm)
				{
					// Replacing both the field and the adapter means tasks and handlers created
					// later use the new list, while a pull or "more" task already running still
					// holds the old pair.
					unRegListItems = result;
					unRegAlarmAdapter  = new OAMAlarmAdapter(OAMTabAlarmActivity.this, unRegListItems);
					unRegListView.setAdapter(unRegAlarmAdapter);
					unRegListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
					unRegListView.setVisibility(View.VISIBLE);
					unRegpbly.setVisibility(View.GONE);
				}
				else
				{
					regListItems = result;
					regAlarmAdapter  = new OAMAlarmConfirmedAdapter(OAMTabAlarmActivity.this, regListItems);
					regListView.setAdapter(regAlarmAdapter);
					regListView.onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
					regListView.setVisibility(View.VISIBLE);
					regpbly.setVisibility(View.GONE);
				}
				
				
				// Paging needs a last item, so the footer button is shown only when the result has
				// rows.
				if (result.size() > 0)
				{
					
					(isUnregAlarm ? unRegMoreButton : regMoreButton).setVisibility(View.VISIBLE);
					showRefreshInfo(getResources().getString(R.string.info_update_finish));
				}
				else
				{
					if (isUnregAlarm)
						unRegMoreButton.setVisibility(View.GONE);
					else
					{
						regMoreButton.setVisibility(View.GONE);
					}
					
					showRefreshInfo(getResources().getString(R.string.no_data));
				}
			}
			else
			{
				// On null the list comes back into view with its current adapter (the empty one
				// from onCreate on a first failure) under the error layout, whose retry reruns
				// this task.
				if (isUnregAlarm)
				{
					unRegpbly.setVisibility(View.GONE);
					unRegListView.setVisibility(View.VISIBLE);
					unRegErrorLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					regpbly.setVisibility(View.GONE);
					regListView.setVisibility(View.VISIBLE);
					regErrorLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only a successful confirmation from the detail screen started in onItemClick is handled.
		if (requestCode == Constants.REQUEST_CODE_CONFIRM && resultCode == Constants.RESULT_CODE_CONFIRM_SUCCESS)
		{
			Bundle bundle = data.getExtras();
			long itemId = bundle.getLong("item_id");
			// item_id is the index sent by onItemClick, so the unconfirmed list must still be in
			// the same order; the removed item is marked confirmed and put first in the confirmed
			// list, and both adapters are notified.
			AlarmItemBean item = unRegListItems.remove(new Long(itemId).intValue());
			
			unRegAlarmAdapter.notifyDataSetChanged();
			
			item.setConfirm(true);
			
			regListItems.addFirst(item);
			
			regAlarmAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		
		// The tags set in onCreate tell the two footer buttons apart; the pressed one stays
		// unclickable until its GetMoreDataTask finishes.
		if ("unreg".equals(v.getTag()))
		{
			unRegMoreButton.setClickable(false);
			new GetMoreDataTask(unRegAlarmAdapter, unRegListItems, true).execute();
		}
		else if ("reg".equals(v.getTag()))
		{
			regMoreButton.setClickable(false);
			new GetMoreDataTask(regAlarmAdapter, regListItems, false).execute();
		}
	}
	
	/**
	 * Shows a status text for about one and a half seconds: a 500 ms fade in, then, when that
	 * ends, a 500 ms fade out after a 500 ms offset, after which the text is hidden.
	 */
	private void showRefreshInfo(CharSequence s)
	{
		mReminder.setText(s);
		mReminder.setVisibility(View.VISIBLE);

		Animation fadein = new AlphaAnimation(0.0f, 1.0f);
		fadein.setDuration(500);
		fadein.setAnimationListener(new OAMAnimationListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
				fadeout.setDuration(500);
				// The offset keeps the text fully visible for half a second before it fades.
				fadeout.setStartOffset(500);
				mReminder.startAnimation(fadeout);
				fadeout.setAnimationListener(new OAMAnimationListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// GONE takes the text out of the layout until the next call makes it
						// visible again.
						mReminder.setVisibility(View.GONE);
					}
				});
			}
		});
		mReminder.startAnimation(fadein);
	}
	
}
