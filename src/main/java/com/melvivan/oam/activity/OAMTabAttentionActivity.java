/*
 * Shows the user's followed items as a pull-to-refresh list. The list is loaded in full on create,
 * on retry and on the "update_attation_action" broadcast. A pull only refreshes the contents of
 * the existing list. Tapping a row fetches chart data for its path and opens a line chart, and a
 * long press offers to save the row to the home page. The list and its adapter are shared by the
 * load tasks and the alarm receiver, which writes alarm levels into the rows by path id.
 */
package com.melvivan.oam.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.managment.ChartManagement;
import com.melvivan.android.managment.MyAttationManagement;
import com.melvivan.android.widget.OAMMyAttationAdapter;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.android.widget.PullToRefreshListView;
import com.melvivan.oam.R;
import com.melvivan.oam.utils.SharedPrefrenceUtils;
import com.melvivan.oam.utils.Starter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OAMTabAttentionActivity extends ListActivity implements View.OnClickListener{
	public static final String TAG = "OAMTabAttentionActivity";
	
	/**
	 * Created by FirstGetDataTask, then cleared and refilled in place by GetDataTask so the
	 * adapter keeps the same list. The alarm receiver changes rows in it.
	 */
	private List<MyAttationItemBean> mListItems;
	private OAMMyAttationAdapter adapter;
	private TextView mReminder; 
	private LinearLayout pbly;
	private LinearLayout errorLayout;
	private Button returnBtn;
	private Button retryBtn;
	private MyAttationBroadcastReceiver updateAttationReceiver;
	private AlarmNotifyBroadcastReceiver alarmNotifyReceiver;
	/**
	 * Shared by the refresh paths that run in onPostExecute on the UI thread, to build the "last
	 * update" text as yyyy-MM-dd HH:mm:ss.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_attention);
        
        mReminder = (TextView) findViewById(R.id.reminder);
        pbly = (LinearLayout) findViewById(R.id.progress_bar_layout);   
        errorLayout = (LinearLayout) findViewById(R.id.update_error_hint);
        returnBtn = (Button) findViewById(R.id.btn_back);
        retryBtn = (Button)findViewById(R.id.btn_retry);
        
        // This screen has no back action, so the button is hidden and only retry gets a listener.
        returnBtn.setVisibility(View.GONE);
        retryBtn.setOnClickListener(this);
        
        ((PullToRefreshListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull runs GetDataTask, which has no progress overlay, so the list stays
				// visible while it loads.
				new GetDataTask().execute();
			}
        });        
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is narrowed to int and used as the index into mListItems.
				MyAttationItemBean item = mListItems.get(new Long(id).intValue());
				// The constructor takes the station name, then the path id, then the path name.
				// The path id becomes the task's ipch and is used to fetch the chart.
				LoadingChannleChartDataAsyncTask chartTask = new LoadingChannleChartDataAsyncTask(item.getStationName(), item.getPathId(), item.getPathName());
				chartTask.execute();
			}
        });
        
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				// Returning true below consumes the long press, so the row's normal click does not
				// also fire.
				new AlertDialog.Builder(OAMTabAttentionActivity.this)
				.setPositiveButton(getApplicationContext().getResources().getString(R.string.certain),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MyAttationItemBean item = mListItems.get(new Long(id).intValue());
								// The boolean result of the save chooses between the success toast
								// and the failure toast.
								boolean ret = SharedPrefrenceUtils.getInstance().saveFavDevice(OAMTabAttentionActivity.this, item);
								
								Toast.makeText(OAMTabAttentionActivity.this, ret ? R.string.save_success : R.string.save_failed, Toast.LENGTH_SHORT).show();	
								dialog.dismiss();
							}
						})
				.setNegativeButton(getApplicationContext().getResources().getString(R.string.back),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.save_to_homepage)
				.create().show();			
				return true;
			}
        });
        
     // first get data
        new FirstGetDataTask().execute();
        
        // register broadcast 
        updateAttationReceiver = new MyAttationBroadcastReceiver();
        // Both receivers are registered here and unregistered in onDestroy, so they only deliver
        // while this activity exists.
        IntentFilter filter = new IntentFilter("update_attation_action");
        registerReceiver(updateAttationReceiver, filter);
        
        alarmNotifyReceiver = new AlarmNotifyBroadcastReceiver();		// alarm notify
        IntentFilter filterAlarm = new IntentFilter("alarm_notify_action");
        registerReceiver(alarmNotifyReceiver, filterAlarm);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister must match a registration made in onCreate.
		unregisterReceiver(updateAttationReceiver);
		unregisterReceiver(alarmNotifyReceiver);
	}

    @Override
	protected void onResume() {
		// The title is set on the parent's nav bar on every resume, so this activity must run
		// inside a parent that has R.id.navbar.
		super.onResume();
		((OAMNavBar)getParent().findViewById(R.id.navbar)).setNavBarTitle(R.string.tab_attention);
	}
	
	/**
	 * Shows a message that fades in over 500 ms. It stays fully visible for 500 ms, fades out over
	 * 500 ms and is then hidden, about 1.5 s in all.
	 */
	private void showRefreshInfo(CharSequence text) {
    	mReminder.setText(text);
        mReminder.setVisibility(View.VISIBLE);

        AlphaAnimation alp = new AlphaAnimation(0f, 1f);
        alp.setDuration(500);
        alp.setAnimationListener(new OAMAnimationListenerAdapter() {
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		AlphaAnimation alp1 = new AlphaAnimation(1f, 0f);
        		alp1.setDuration(500);
        		// The offset holds the text fully opaque before the fade-out begins.
        		alp1.setStartOffset(500);
        		mReminder.startAnimation(alp1);
        		alp1.setAnimationListener(new OAMAnimationListenerAdapter() {
	        		@Override
	        		public void onAnimationEnd(Animation animation) {
	        			// Set to GONE once faded so the reminder takes no layout space.
	        			mReminder.setVisibility(View.GONE);
	        		}
        		});
        	};
        });

        mReminder.startAnimation(alp);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_retry:
				// Retry repeats the full first load, with the progress overlay, rather than a pull
				// refresh.
				new FirstGetDataTask().execute();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Full load: hides the list, shows progress, then builds a new adapter over the result.
	 */
	private class FirstGetDataTask extends AsyncTask<Void, Void, List<MyAttationItemBean>> {
		@Override
		protected void onPreExecute() {
        	getListView().setVisibility(View.GONE);
            pbly.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
		}
		
		@Override
		protected List<MyAttationItemBean> doInBackground(Void... param) {
			return MyAttationManagement.getInstance().getUserAttation(getApplicationContext());
		}
		
		@Override
		protected void onPostExecute(List<MyAttationItemBean> result) {
			// A null result means the load failed. The list stays hidden from onPreExecute and the
			// error layout with the retry button is shown.
			if(result != null) {
				mListItems = result;
				adapter = new OAMMyAttationAdapter(OAMTabAttentionActivity.this, mListItems);
				setListAdapter(adapter);
				
				// Both branches finish the pull header with the "last update" text and the current
				// time. They differ only in the flashed message: update finished, or no data.
				if(result.size() > 0){
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ((PullToRefreshListView) getListView()).onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
                    OAMTabAttentionActivity.this.showRefreshInfo(OAMTabAttentionActivity.this.getResources().getString(R.string.info_update_finish));
				} else {
					((PullToRefreshListView) getListView()).onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
                    OAMTabAttentionActivity.this.showRefreshInfo(OAMTabAttentionActivity.this.getResources().getString(R.string.no_data));
				}
				
				getListView().setVisibility(View.VISIBLE);
			    pbly.setVisibility(View.GONE);
			} else {
				errorLayout.setVisibility(View.VISIBLE);
				pbly.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * Pull refresh: reuses the list and adapter made by FirstGetDataTask instead of creating new
     * ones.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<MyAttationItemBean>> {
    	@Override
		protected List<MyAttationItemBean> doInBackground(Void... params) {
			return MyAttationManagement.getInstance().getUserAttation(getApplicationContext());
    	}
    	
		@Override
		protected void onPostExecute(final List<MyAttationItemBean> result) {
			if(result != null) {
				if(result.size() > 0) {
					// Clear and addAll keep the adapter's list reference. Replacing mListItems
					// would leave the adapter on the old list.
					OAMTabAttentionActivity.this.mListItems.clear();
					OAMTabAttentionActivity.this.mListItems.addAll(result);
					adapter.notifyDataSetInvalidated();
					
					((PullToRefreshListView) getListView()).onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
                    showRefreshInfo(getResources().getString(R.string.info_update_finish));
				} else {
					// An empty result empties the visible list rather than keeping stale rows.
					OAMTabAttentionActivity.this.mListItems.clear();
					adapter.notifyDataSetInvalidated();
					
					((PullToRefreshListView) getListView()).onRefreshComplete(getResources().getString(R.string.info_last_update) + format.format(new Date()));
	                showRefreshInfo(getResources().getString(R.string.no_data));
				}
			} else {
		        // On failure the list is hidden and the error layout is shown, so recovery goes
		        // through retry.
		        getListView().setVisibility(View.GONE);
		        errorLayout.setVisibility(View.VISIBLE);
		        pbly.setVisibility(View.GONE);
			}
		}
	}
    
    // load chart data
   	private class LoadingChannleChartDataAsyncTask extends AsyncTask<Void, Void, ArrayList<ChannelChartDataBean>> {
   		/**
   		 * Holds the path id that the chart data is requested for.
   		 */
   		private String ipch;
   		private String pathName;
   		private String stationName;
   		
   		public LoadingChannleChartDataAsyncTask(String stationName, String ipch, String pathName) {
   			this.stationName = stationName;
   			this.ipch = ipch;
   			this.pathName = pathName;
   		}
   		
   		@Override
   		protected void onPreExecute() {}
   		
   		@Override
   		protected ArrayList<ChannelChartDataBean> doInBackground(Void... params) {
   			return ChartManagement.getInstance().getChartData(getApplicationContext(), ipch);
   		}
   		
   		@Override
   		protected void onPostExecute(ArrayList<ChannelChartDataBean> result) {
   			// Finds the value range for the chart. For values 3, 1 and 5, the first sets min and
   			// max to 3, then 1 lowers min to 1, then 5 raises max to 5. The result is passed on as
   			// (1f, 5f).
   			if(result != null && result.size() > 0){
   				int index = 0;
   				Date[] xValues = new Date[result.size()];
   	            double[] yValues = new double[result.size()];
   	            double yMin = 0;
   	            double yMax = 0;
   				for(ChannelChartDataBean item : result) {
   					xValues[index] = item.getTime();
   	                yValues[index] = item.getValue();
   	                // Seeding from the first value keeps the range right when every value is above
   	                // or below 0, which starting from 0 would not.
   	                if(index == 0) {
   	                	yMin = item.getValue();
   	                	yMax = item.getValue();
   	                } else {
   	                	if(yMin > item.getValue()) {
   	                		yMin = item.getValue();
   	                	} 
   	                	if(item.getValue() > yMax) {
   	                		yMax = item.getValue();
   	                	}
   	                }
   	                index++;
   				}
   				Starter.startLineChart(OAMTabAttentionActivity.this, stationName, pathName, result, (float)yMin, (float)yMax);
   			} else {
   				// A null or empty result opens no chart and only shows a "no data" toast.
   				Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
   			}
   		}
   	}
   	
    private class MyAttationBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// An update broadcast triggers a full reload, with the progress overlay, rather than a
    		// pull refresh.
    		new FirstGetDataTask().execute();
    	}
    }
    
    // alarm notify
    private class AlarmNotifyBroadcastReceiver extends BroadcastReceiver {
    	/**
    	 * Alarms keyed by path id, rebuilt on each broadcast that carries a non-empty list.
    	 */
    	Map<String, AlarmItemBean> alarmMap = new HashMap<String, AlarmItemBean>(); 
    	Set<String> keys = null;
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent != null && intent.getExtras() != null) {
    			// The extra "alarm" must hold a serialized List of AlarmItemBean. A missing extra,
    			// null or empty list leaves every row unchanged.
    			List<AlarmItemBean> list = (List<AlarmItemBean>) intent.getExtras().getSerializable("alarm");
    			if(list != null && list.size() > 0) {
    				alarmMap.clear();
    				for(AlarmItemBean item : list) {
    					// If two alarms share a path id, the later one in the list wins.
    					alarmMap.put(item.getPathId(), item);
    				}
    				keys = alarmMap.keySet();
    				// Only rows whose path id has an alarm are updated. Rows without one keep
    				// their previous level.
    				if(mListItems != null && mListItems.size() > 0) {
    					for(int i = 0;i < mListItems.size();i++) {
    						if(keys.contains(mListItems.get(i).getPathId())) {
    							mListItems.get(i).setAlarmLevel(alarmMap.get(mListItems.get(i).getPathId()).getLevel());
    						}
    					}
    				}
    				
    				// The adapter is null until the first load succeeds, so the rows may change
    				// with no redraw.
    				if(adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    		}
    	}
    }
    
}
