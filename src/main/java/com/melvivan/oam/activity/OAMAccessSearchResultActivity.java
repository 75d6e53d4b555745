/*
 * Shows the access records that match the query strings from the search screen, in a
 * pull-to-refresh list. FirstGetDataTask handles the first load, retries and pull-down refreshes.
 * It calls accessInfoSearch with an empty last-time argument and replaces the list and adapter.
 * GetMoreDataAsyncTask passes the time of the last loaded item instead and appends the next batch
 * to the same list. A footer "more" button is added after the first non-empty load that was not a
 * refresh, and the list, progress and error layouts are switched by whether a result came back.
 */
package com.melvivan.oam.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivan.android.bean.AccessResultItemBean;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.managment.AccessManagement;
import com.melvivan.android.widget.AccessResultAdapter;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.android.widget.PullToRefreshListView;
import com.melvivan.android.widget.PullToRefreshListView.OnRefreshListener;
import com.melvivan.oam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @Description Access查询结果Activity类
 * @File OAMAccessSearchResultActivity.java
 */
public class OAMAccessSearchResultActivity extends ListActivity implements OnClickListener, 
        OnRefreshListener {
    
    /**
     * Tag for the debug logs of the query values and the last-time marker.
     */
    private static final String TAG = "OAMAccessSearchResultActivity";

    /**
     * Status text that showRefreshInfo fades in and out after each load.
     */
    private TextView mReminder;
    
    private LayoutInflater mInflater;
    
    // access data list
    private List<AccessResultItemBean> mListItems;
    
    /**
     * Rebuilt on each successful FirstGetDataTask; GetMoreDataAsyncTask only notifies it after
     * adding to mListItems, the list it was built from.
     */
    private AccessResultAdapter adapter ;
    
    /**
     * Used only to stamp the "last update" text in the pull header.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Full-screen progress shown during loads that are not refreshes.
     */
    private LinearLayout pbly;

    /**
     * Shown instead of the list when a load returns null.
     */
    private LinearLayout errorLayout;
    
    // more button
    private Button moreBtn;
    
    // progress view shown while loading more
    private RelativeLayout pbRl;
    
    // return button
    private Button returnBtn;
    
    // retry button
    private Button retryBtn;
    
    // save query parameter
    private String startDate, endDate;
    /**
     * All four query values stay null when the intent carries no extras; blank search fields
     * arrive as empty strings.
     */
    private String userName, doorName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_search_result);
        
        mReminder = (TextView)findViewById(R.id.reminder);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((PullToRefreshListView)this.getListView()).setOnRefreshListener(this);
        
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            startDate = bundle.getString("start_date");
            endDate = bundle.getString("end_date");
            userName = bundle.getString("user_name");
            doorName = bundle.getString("door_name");
            Log.d(TAG, "startDate:" + startDate);
            Log.d(TAG, "endDate:" + endDate);
            Log.d(TAG, "userName:" + userName);
            Log.d(TAG, "doorName:" + doorName);
        }
        
        pbly = (LinearLayout) findViewById(R.id.progress_bar_layout);
        errorLayout = (LinearLayout) findViewById(R.id.update_error_hint);
        returnBtn = (Button) this.findViewById(R.id.btn_back);
        retryBtn = (Button) this.findViewById(R.id.btn_retry);
        
        returnBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        
        // false hides the list and shows the full-screen progress until the first result arrives.
        new FirstGetDataTask(false).execute();
    }
    
    /**
     * 
     * @Description Show update message.
     * @param showContent
     */
    private void showRefreshInfo(CharSequence showContent) {
        mReminder.setText(showContent);
        mReminder.setVisibility(View.VISIBLE);
        final Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new OAMAnimationListenerAdapter() {
            
            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
                fadeOutAnimation.setDuration(500);
                fadeOutAnimation.setStartOffset(500);
                mReminder.startAnimation(fadeOutAnimation);
                fadeOutAnimation
                        .setAnimationListener(new OAMAnimationListenerAdapter() {
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                
                                // GONE rather than INVISIBLE removes the reminder from the layout
                                // between messages.
                                mReminder.setVisibility(View.GONE);
                            }
                        });
            }
        });
        mReminder.startAnimation(fadeInAnimation);
    }

    /**
     * Retry repeats a full non-refresh load, while more appends to the current rows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            new FirstGetDataTask(false).execute();
        } else if (v.getId() == R.id.btn_back) {
            this.finish();
        } else if (v.getId() == R.id.btn_more) {
            // btn_more only exists once the footer has been added by a successful first load.
            new GetMoreDataAsyncTask().execute();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar) ;
        navBar.setNavBarTitle(R.string.access) ;
    }
    
    /**
     * Initial load and pull down to refresh asynchronous task
     * @Description: OAMAccessSearchResultActivity.java
     */
    private class FirstGetDataTask extends
    AsyncTask<Void, Void, List<AccessResultItemBean>> {

        /**
         * True for pull-down refreshes, which keep the current list on screen instead of swapping
         * to the progress layout.
         */
        private boolean isReflash;
        
        public FirstGetDataTask(boolean isReflash){
            this.isReflash = isReflash;
        }
        
        @Override
        protected void onPreExecute() {
            if (!isReflash) {
                OAMAccessSearchResultActivity.this.getListView().setVisibility(View.GONE);
                pbly.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        }
        
        @Override
        protected List<AccessResultItemBean> doInBackground(Void... arg0) {
            // The empty last-time argument distinguishes a full load from GetMoreDataAsyncTask,
            // which passes the last item's time.
            return AccessManagement.getInstance().accessInfoSearch(getApplicationContext(), startDate, endDate, userName, doorName, "");
        }
        
        @Override
        protected void onPostExecute(List<AccessResultItemBean> result) {
            // Null is treated as a failure, while an empty list is a success with no rows.
            if (result != null) {
                mListItems = result;
                
                // A new adapter replaces all previous rows, including rows added by earlier "more"
                // loads.
                adapter = new AccessResultAdapter(getApplicationContext(), mListItems) ;
                OAMAccessSearchResultActivity.this.setListAdapter(adapter);
                
                // onRefreshComplete is called in every branch so the pull header always leaves its
                // loading state.
                if (result.size() > 0) {
                    ((PullToRefreshListView)OAMAccessSearchResultActivity.this.getListView()).onRefreshComplete(getResources().getString(
                            R.string.info_last_update)
                            + format.format(new Date()));
                    showRefreshInfo(getResources().getString(R.string.info_update_finish));
                    
                    // The footer is added only on a non-refresh load that returned rows, so
                    // moreBtn and pbRl stay unset when the first load was empty; a retry after a
                    // failed refresh keeps the footer it has.
                    if (!isReflash && moreBtn == null) { 
                        View view = mInflater.inflate(R.layout.foot_more, null);
                        OAMAccessSearchResultActivity.this.getListView().addFooterView(view);
                        
                        moreBtn = (Button) view.findViewById(R.id.btn_more);
                        
                        pbRl = (RelativeLayout) findViewById(R.id.pb_rl);
                        
                        moreBtn.setOnClickListener(OAMAccessSearchResultActivity.this);
                    }
                } else {
                    showRefreshInfo(getResources().getString(R.string.no_data));
                    ((PullToRefreshListView)OAMAccessSearchResultActivity.this.getListView()).onRefreshComplete(getResources().getString(
                            R.string.info_last_update)
                            + format.format(new Date()));
                }
                
                OAMAccessSearchResultActivity.this.getListView().setVisibility(View.VISIBLE);
                pbly.setVisibility(View.GONE);
            } else {
                // On failure the list is hidden and the error layout shown, even when the load was
                // a refresh.
                OAMAccessSearchResultActivity.this.getListView().setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                pbly.setVisibility(View.GONE);
                ((PullToRefreshListView)OAMAccessSearchResultActivity.this.getListView()).onRefreshComplete(getResources().getString(
                        R.string.info_last_update)
                        + format.format(new Date()));
            }
        }
    }
    
    /**
     * Load more asynchronous task, continuing after the time of the last loaded item.
     * @Description: OAMAccessSearchResultActivity.java
     */
    private class GetMoreDataAsyncTask extends AsyncTask<Void, Void, List<AccessResultItemBean>> {
        
        @Override
        protected void onPreExecute() {
            // pbRl and moreBtn are set together with the footer, which is the only way this task
            // gets started.
            pbRl.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.GONE);
        }
        
        @Override
        protected List<AccessResultItemBean> doInBackground(Void... params) {
            // With items already loaded, the last one's time is sent so the next batch continues
            // after it; with no items an empty string is sent.
            String lastTime = mListItems == null || mListItems.size() <= 0 ? "" : mListItems.get(mListItems.size() - 1).getTime();
            Log.d(TAG, "last time :" + lastTime);
            return AccessManagement.getInstance().accessInfoSearch(getApplicationContext(),
                    startDate, endDate, userName, doorName, lastTime);
        }
        
        @Override
        protected void onPostExecute(List<AccessResultItemBean> result) {
            // Null and empty results both show the no-data message without touching the list.
            if (result != null && result.size() > 0) {
                mListItems.addAll(result);
                
                adapter.notifyDataSetChanged();
                
                showRefreshInfo(getApplicationContext().getResources().getString(R.string.info_update_finish));
            } else {
                showRefreshInfo(getResources().getString(R.string.no_data));
            }
            // The more button is restored in both branches, so the user can ask again.
            pbRl.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // true keeps the current rows visible while the refresh runs.
        new FirstGetDataTask(true).execute();
    }
    
}
