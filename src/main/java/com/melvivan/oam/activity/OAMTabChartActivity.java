/*
 * Drives the chart tab, a ViewFlipper that moves from a station list to the channel list of the
 * tapped station, where tapping a channel fetches its chart data and opens a line chart through
 * Starter. Each fetch is an AsyncTask: doInBackground calls ChartManagement off the main thread,
 * and onPostExecute switches spinners, error hints and lists on the main thread. The channel task
 * records stationId and stationName, which the channel pull-to-refresh and retry button reuse.
 * selectChannelItem keeps the last tapped channel for chart retry. Outcomes are flashed briefly
 * through showRefreshInfo.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.android.bean.ChannelItemBean;
import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.android.bean.StationItemBean;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.managment.ChartManagement;
import com.melvivan.android.managment.MyAttationManagement;
import com.melvivan.android.widget.OAMChannelAdapter;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.android.widget.OAMStationAdapter;
import com.melvivan.android.widget.PullToRefreshListView;
import com.melvivan.oam.R;
import com.melvivan.oam.utils.Starter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OAMTabChartActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener
{

	public static final String TAG = "OAMTabChartActivity";
	private PullToRefreshListView 			stationListView;
	private PullToRefreshListView 			channleListView;

	/**
	 * Station rows: assigned by the first load, then refilled in place by pull-to-refresh once an
	 * adapter wraps this list.
	 */
	private List<StationItemBean> 			mListItems;
	/**
	 * Path ids the user follows, used to flag matching channels; both channel tasks fill it from
	 * their background threads.
	 */
	private List<String> 					attationList;
	/**
	 * One list for the activity's lifetime, bound to channelAdatper in onCreate; tasks clear and
	 * refill it rather than replace it, so the adapter keeps seeing the current rows.
	 */
	private List<ChannelItemBean>			cListItems;

	private LinearLayout					progressBarLayout;
	private LinearLayout					channleProgressBarLayout;
	private LinearLayout					updateErrorHint;
	private LinearLayout					stationUpdateErrorHint;
	private LinearLayout					chartErrorHint;
	private ViewFlipper 					viewFlipper;
	private OAMStationAdapter 				adapter;
	private OAMChannelAdapter				channelAdatper;

	private Button 							returnBtn;
	private Button 							retryBtn;

	private Button							stationRetryBtn;
	private Button							stationReturnBtn;
	private Button							channelBackBtn;
	private Button							chartBtnRetry;
	private Button							chartBtnBack;
	private RelativeLayout					stationInfo;
	/**
	 * Last tapped channel, kept so the chart retry button can rebuild the same chart request.
	 */
	private ChannelItemBean					selectChannelItem;

	/**
	 * Shared formatter for the "last update" label on pull-to-refresh; it is used only inside
	 * onPostExecute, which runs on the main thread.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView mReminder;
	/**
	 * Written by LoadingChannleDataAsyncTask from its parameters; channel pull-to-refresh and the
	 * channel retry button read them back.
	 */
	private String stationId;
	private String stationName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_chart);
		mReminder = (TextView)findViewById(R.id.reminder);

		stationListView = 	(PullToRefreshListView)findViewById(R.id.station_list);
		channleListView = 	(PullToRefreshListView)findViewById(R.id.channle_list);

		stationListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				new GetStationDataTask().execute();
			}
		});

		channleListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				new GetChannleDataTask().execute();
			}
		});

		progressBarLayout = 		(LinearLayout)findViewById(R.id.progress_bar_layout);
		channleProgressBarLayout = 	(LinearLayout)findViewById(R.id.channle_loading);
		updateErrorHint = 			(LinearLayout)findViewById(R.id.update_error_hint);
		stationUpdateErrorHint = 	(LinearLayout)findViewById(R.id.station_list_error_hint);
		chartErrorHint = 			(LinearLayout)findViewById(R.id.chart_error_hint);

		viewFlipper = 				(ViewFlipper)findViewById(R.id.viewFlipper);

		returnBtn = 				(Button)findViewById(R.id.btn_back);
		retryBtn = 					(Button)findViewById(R.id.btn_retry);
		stationReturnBtn = 			(Button)findViewById(R.id.station_btn_back);
		// The station back button is hidden and gets no listener, so the station error hint offers
		// only retry.
		stationReturnBtn.setVisibility(View.GONE);
		stationRetryBtn = 			(Button)findViewById(R.id.station_btn_retry);
		chartBtnRetry = 			(Button)findViewById(R.id.chart_btn_retry);
		chartBtnBack = 				(Button)findViewById(R.id.chart_btn_back);
		chartBtnRetry.setOnClickListener(this);
		chartBtnBack.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		stationRetryBtn.setOnClickListener(this);
		stationInfo = (RelativeLayout)findViewById(R.id.station_info);
		stationListView.setOnItemClickListener(this);
		channelBackBtn = (Button)findViewById(R.id.channel_back);
		channelBackBtn.setOnClickListener(this);

		cListItems =  new ArrayList<ChannelItemBean>();
		attationList = new ArrayList<String>();

		channelAdatper = new OAMChannelAdapter(OAMTabChartActivity.this, cListItems);
		channleListView.setAdapter(channelAdatper);
		channleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not the position, indexes cListItems, so this depends on the channel
				// adapter reporting each row's index as its id.
				selectChannelItem = cListItems.get(new Long(id).intValue());
				new LoadingChannleChartDataAsyncTask(selectChannelItem.getStationName(),selectChannelItem.getPathId(),selectChannelItem.getPathName()).execute();
			}
		});
		// Initial station load; mListItems and adapter stay null until it finishes, so the
		// item-click path assumes this task has already completed.
		new FirstLoadingDataAsyncTask().execute();

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Update custom titlebar
		OAMNavBar navBar = (OAMNavBar) getParent().findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.tab_chart);
	}

	private class FirstLoadingDataAsyncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			progressBarLayout.setVisibility(View.VISIBLE);
			stationUpdateErrorHint.setVisibility(View.GONE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; onPostExecute reads a null result as a failed fetch and an
			// empty list as no data.
			mListItems = ChartManagement.getInstance().getStationList(getApplicationContext());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressBarLayout.setVisibility(View.GONE);
			// Example outcomes: null shows update_failed and the station error hint; zero rows
			// shows no_data and the same hint; rows build the adapter and report success.
			if (mListItems != null) {
				if (mListItems.size() > 0){
					adapter = new OAMStationAdapter(OAMTabChartActivity.this.getApplicationContext(), mListItems);
					stationListView.setAdapter(adapter);

					showRefreshInfo(getApplicationContext().getResources().getString(R.string.info_update_finish));
				}
				else
				{
					stationUpdateErrorHint.setVisibility(View.VISIBLE);
					showRefreshInfo(getApplicationContext().getResources().getString(R.string.no_data));
				}
			}
			else {
				stationUpdateErrorHint.setVisibility(View.VISIBLE);
				showRefreshInfo(getApplicationContext().getResources().getString(R.string.update_failed));
			}

		}
	}

	/**
	 * Pull-to-refresh for stations; refills the existing list in place so the adapter built by the
	 * first load keeps its reference, or builds the adapter when the first load failed or found none.
	 */
	private class GetStationDataTask extends AsyncTask<Void, Void, List<StationItemBean>> {
		@Override
		protected List<StationItemBean> doInBackground(Void... params) {

			return ChartManagement.getInstance().getStationList(getApplicationContext());
		}

		@Override
		protected void onPostExecute(List<StationItemBean> result) {
			if (result != null) {
				if (adapter == null) {
					mListItems = result;
					adapter = new OAMStationAdapter(OAMTabChartActivity.this.getApplicationContext(), mListItems);
					stationListView.setAdapter(adapter);
					stationUpdateErrorHint.setVisibility(View.GONE);
				} else {
					// Refilling the same list, rather than assigning result, keeps the adapter
					// bound to mListItems.
					mListItems.clear();
					mListItems.addAll(result);
					adapter.notifyDataSetChanged();
				}

				// A local formatter shadows the static one here; both produce the same label
				// pattern.
				SimpleDateFormat   format   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");
	            stationListView.onRefreshComplete(getResources().getString(R.string.info_last_update)+ format.format(new Date()));

				showRefreshInfo(getResources().getString(R.string.info_update_finish));
			}
			else
			{
				showRefreshInfo(getApplicationContext().getResources().getString(R.string.update_failed));
				// The refresh is completed on failure too, so the pull header is reset either way.
				stationListView.onRefreshComplete(getResources().getString(R.string.info_last_update)+ format.format(new Date()));
			}
		}
	};

	/**
	 * Parameters arrive as [station name, station id], the order used by onItemClick and the retry
	 * button.
	 */
	private class LoadingChannleDataAsyncTask extends AsyncTask<String, Void, List<ChannelItemBean>>{
		@Override
		protected void onPreExecute() {
			channleProgressBarLayout.setVisibility(View.VISIBLE);
			updateErrorHint.setVisibility(View.GONE);

			// The station header and channel list are hidden while loading, so only the spinner
			// shows.
			stationInfo.setVisibility(View.GONE);
			channleListView.setVisibility(View.GONE);
		}
		@Override
		protected List<ChannelItemBean> doInBackground(String... params) {

			List<ChannelItemBean> clist = ChartManagement.getInstance().getChannleList(getApplicationContext(),params[1]);

			// Remembers the station for retry and pull-to-refresh; these fields are written on the
			// worker thread before onPostExecute reads them.
			stationId = params[1];
			stationName = params[0];
			// Follow marking runs only when channels came back; if the follow fetch returns null,
			// the previous attationList contents are used.
			if (clist != null && clist.size() > 0 ) {
				List<MyAttationItemBean> attationBeans = MyAttationManagement.getInstance().getUserAttation(getApplicationContext());
				if (attationBeans != null) {
					attationList.clear();
					for (MyAttationItemBean item : attationBeans)
					{
						attationList.add(item.getPathId());
					}
				}

				// Example: follows {A, C} and channels A, B, C flag A and C; this loop only ever
				// sets the flag to true.
				for (int i=0; i<clist.size(); i++)
				{
					if (attationList.contains(clist.get(i).getPathId()))
					{
						clist.get(i).setAttation(true);
					}
				}
			}
			return clist;
		}

		@Override
		protected void onPostExecute(List<ChannelItemBean> result) {
			channleProgressBarLayout.setVisibility(View.GONE);
			if (result != null) {
				cListItems.clear();
				cListItems.addAll(result);
				channelAdatper.notifyDataSetInvalidated();

				// Zero channels still show the list and station header, with a no_data message;
				// only a null result shows the error hint with its retry button.
				if (result.size() > 0){
					showRefreshInfo(getApplicationContext().getResources().getString(R.string.info_update_finish));
				}
				else
				{
					showRefreshInfo(getApplicationContext().getResources().getString(R.string.no_data));
				}
				channleListView.setVisibility(View.VISIBLE);
				stationInfo.setVisibility(View.VISIBLE);
				TextView stationNameTv = (TextView)stationInfo.findViewById(R.id.station_name);
				stationNameTv.setText(stationName);
			}
			else {
				channleListView.setVisibility(View.GONE);
				updateErrorHint.setVisibility(View.VISIBLE);
				stationInfo.setVisibility(View.GONE);
			}

		}
	}
	/**
	 * The station name, path id and path name are captured at construction so the task is
	 * independent of later taps.
	 */
	private class LoadingChannleChartDataAsyncTask extends AsyncTask<Void, Void, ArrayList<ChannelChartDataBean>>{
		public LoadingChannleChartDataAsyncTask(String stationName,String pathId,String pathName)
		{
			this.stationName = stationName;
			this.pathId = pathId;
			this.pathName = pathName;
		};
		private String stationName;
		private String pathId;
		private String pathName;
		@Override
		protected void onPreExecute() {
			channleProgressBarLayout.setVisibility(View.VISIBLE);
			chartErrorHint.setVisibility(View.GONE);
			stationInfo.setVisibility(View.GONE);
			channleListView.setVisibility(View.GONE);
		}
		@Override
		protected ArrayList<ChannelChartDataBean> doInBackground(Void... params) {

			return ChartManagement.getInstance().getChartData(getApplicationContext(),pathId);
		}

		@Override
		protected void onPostExecute(ArrayList<ChannelChartDataBean> result) {
			channleProgressBarLayout.setVisibility(View.GONE);
			// A null result and an empty result both show the chart error hint and hide the list.
			if (result != null && result.size() > 0) {
				Date[] x= new Date[result.size()];
				double[] y= new double[result.size()];
				int i=0;
				// The first value seeds both min and max, so all-negative data is handled; for
				// values 3, -1, 5 the loop gives min -1 and max 5.
				double min=0.0,max=0.0;
				for(ChannelChartDataBean item:result) {
					x[i]=item.getTime();
					y[i]=item.getValue();
					if(i==0){
						min=item.getValue();
						max=item.getValue();
					}else{
						if(min>item.getValue())
							min=item.getValue();
						if(max<item.getValue()){
							max=item.getValue();
						}
					}
					i++;
				}

				// Min and max are narrowed to float for the chart; after launching it, the channel
				// list and header are restored for when the user returns.
				Starter.startLineChart(OAMTabChartActivity.this, stationName, pathName, result, (float)min, (float)max);

				stationInfo.setVisibility(View.VISIBLE);
				channleListView.setVisibility(View.VISIBLE);
			}
			else {
				channleListView.setVisibility(View.GONE);
				chartErrorHint.setVisibility(View.VISIBLE);
				stationInfo.setVisibility(View.GONE);
			}

		}
	}

	private class GetChannleDataTask extends AsyncTask<Void, Void, List<ChannelItemBean>> {
		@Override
		protected List<ChannelItemBean> doInBackground(Void... params) {

			// Same fetch and follow marking as LoadingChannleDataAsyncTask, but for the station
			// remembered in stationId.
			List<ChannelItemBean> clist = ChartManagement.getInstance().getChannleList(getApplicationContext(),stationId);
			if (clist != null && clist.size() > 0 ) {
				List<MyAttationItemBean> attationBeans = MyAttationManagement.getInstance().getUserAttation(getApplicationContext());
				if (attationBeans != null) {
					// Cleared whenever the fetch answers, also with no follows; a failed fetch
					// keeps the previous ids.
					attationList.clear();
					for (MyAttationItemBean item : attationBeans)
					{
						attationList.add(item.getPathId());
					}
				}

				for (int i=0; i<clist.size(); i++)
				{
					if (attationList.contains(clist.get(i).getPathId()))
					{
						clist.get(i).setAttation(true);
					}
				}
			}
			return clist;
		}

		@Override
		protected void onPostExecute(List<ChannelItemBean> result) {
			// A null result keeps the old rows and reports the failure.
			if (result != null) {
				cListItems.clear();
				cListItems.addAll(result);
				channelAdatper.notifyDataSetChanged();
			}

			channleListView.onRefreshComplete(getResources().getString(R.string.info_last_update)+ format.format(new Date()));
			
			showRefreshInfo(getResources().getString(result != null ? R.string.info_update_finish : R.string.update_failed));
		}
	};
	
	/**
	 * Fades the reminder in over 500 ms, then fades it out over 500 ms after a 500 ms pause, and
	 * finally hides it, so a message shows for about 1.5 s.
	 */
	private void showRefreshInfo(CharSequence info)
	{
		mReminder.setText(info);
		mReminder.setVisibility(View.VISIBLE);
		AlphaAnimation ap = new AlphaAnimation(0.0f, 1.0f);
		ap.setDuration(500);
		ap.setAnimationListener(new OAMAnimationListenerAdapter()
		{
			public void onAnimationEnd(Animation animation)
			{
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
				fadeOut.setDuration(500);
				fadeOut.setStartOffset(500);
				mReminder.startAnimation(fadeOut);
				fadeOut.setAnimationListener(new OAMAnimationListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animation animation) {
						mReminder.setVisibility(View.GONE);
					}
				});
			}
		});
		mReminder.startAnimation(ap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id indexes mListItems, the same convention the channel list uses.
		StationItemBean station = mListItems.get(new Long(id).intValue());

		// Right-to-left animations with showNext move from the station page to the channel page;
		// onClick reverses this with left-to-right animations and showPrevious.
		viewFlipper.setInAnimation(this, R.anim.in_righttoleft);
		viewFlipper.setOutAnimation(this, R.anim.out_righttoleft);
		viewFlipper.showNext();
		new LoadingChannleDataAsyncTask().execute(station.getStationName(),station.getStationId());
	}

	@Override
	public void onClick(View v) {
		// Both the channel error hint's back button and the channel header's back button return to
		// the station page.
		if (v.getId() == R.id.btn_back||v.getId() == R.id.channel_back) {
			viewFlipper.setInAnimation(this, R.anim.in_lefttoright);
			viewFlipper.setOutAnimation(this, R.anim.out_lefttoright);
			viewFlipper.showPrevious();
		}
		else if (v.getId() == R.id.btn_retry) {
			// Retries the channel load for the station remembered by the previous channel task.
			new LoadingChannleDataAsyncTask().execute(stationName,stationId);
		}
		else if (v.getId() == R.id.station_btn_retry) {
			new FirstLoadingDataAsyncTask().execute();
		}
		else if (v.getId() == R.id.chart_btn_retry) {
			new LoadingChannleChartDataAsyncTask(selectChannelItem.getStationName(),selectChannelItem.getPathId(),selectChannelItem.getPathName()).execute();
		}
		else if (v.getId() == R.id.chart_btn_back) {
			// Closing the chart error only restores the channel list and header; nothing is
			// fetched again.
			chartErrorHint.setVisibility(View.GONE);
			channleListView.setVisibility(View.VISIBLE);
			stationInfo.setVisibility(View.VISIBLE);
		}
	}

}
