/*
 * Lists announcements in a pull-to-refresh list and shows one in a dialog when it is tapped.
 * FirstLoadingDataAsyncTask does the first load, builds the adapter over mListItems and adds the
 * "more" footer. A pull refresh replaces that list's contents in place. The footer button appends
 * a further page, fetched using the time of the last item. Each load shows a short status message
 * through showRefreshInfo, except a failed first load or refresh, which shows the retry hint.
 * Tapping an item whose status is "not" also reports it as read on a separate thread and swaps its
 * row icon.
 */
package com.melvivan.oam.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivan.android.bean.AnnounceItemBean;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.managment.AnnouncementManagement;
import com.melvivan.android.widget.OAMAnnouncementAdapter;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.android.widget.PullToRefreshListView;
import com.melvivan.oam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OAMAnnouncementActivity extends ListActivity implements
		PullToRefreshListView.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Filled by the first load and then changed in place by the refresh and "more" tasks, which
	 * notify the adapter built over it afterwards.
	 */
	private List<AnnounceItemBean> mListItems = null;

	private OAMAnnouncementAdapter adapter = null;

	/**
	 * Formats the current time that is appended to the last-update label when a pull refresh
	 * completes.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private TextView mReminder;

	private LayoutInflater mInflater;

	private LinearLayout updateErrorHint;

	private Button retryBtn;

	private LinearLayout annProgressBarLayout;

	private Button moreBtn;

	private Button returnBtn;

	private Button writeAnnBtn;

	private RelativeLayout pbRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_list);

		((PullToRefreshListView) getListView()).setOnRefreshListener(this);
		getListView().setOnItemClickListener(this);
		annProgressBarLayout = (LinearLayout) findViewById(R.id.ann_loading);
		updateErrorHint = (LinearLayout) findViewById(R.id.update_error_hint);

		mReminder = (TextView) findViewById(R.id.reminder);
		returnBtn = (Button) findViewById(R.id.btn_back);
		retryBtn = (Button) findViewById(R.id.btn_retry);
		writeAnnBtn = (Button) findViewById(R.id.write_ann);
		returnBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		writeAnnBtn.setOnClickListener(this);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The first load; the retry button runs the same task again after a failure.
		new FirstLoadingDataAsyncTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();

		OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.announcement);
	}

	private class FirstLoadingDataAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			annProgressBarLayout.setVisibility(View.VISIBLE);
			updateErrorHint.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// Passes an empty time, the same value GetMoreDataAsyncTask falls back to when the
			// list is empty.
			mListItems = AnnouncementManagement.getInstance().getAnnounceList(
					getApplicationContext(), "");
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			annProgressBarLayout.setVisibility(View.GONE);
			// Null means the fetch failed, so the list is hidden and the retry hint shown. An
			// empty list still gets an adapter but no footer.
			if (mListItems != null) {
				getListView().setVisibility(View.VISIBLE);
				adapter = new OAMAnnouncementAdapter(
						getApplicationContext(), mListItems);
				setListAdapter(adapter);
				if (mListItems.size() > 0) {
					showRefreshInfo(getApplicationContext().getResources()
							.getString(R.string.info_update_finish));
					if (moreBtn == null) { // a retry after a failed refresh keeps the footer it has
						View footView = mInflater.inflate(R.layout.foot_more, null);
						getListView().addFooterView(footView);
						moreBtn = (Button) footView.findViewById(R.id.btn_more);
						pbRl = (RelativeLayout) findViewById(R.id.pb_rl);
						moreBtn.setOnClickListener(OAMAnnouncementActivity.this);
					}
				} else {
					showRefreshInfo(getApplicationContext().getResources()
							.getString(R.string.no_data));
				}
			} else {
				getListView().setVisibility(View.GONE);
				updateErrorHint.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onRefresh() {
		new GetDataAsyncTask().execute();
	}

	private class GetDataAsyncTask extends
			AsyncTask<Void, Void, List<AnnounceItemBean>> {

		@Override
		protected void onPreExecute() {
			// Unlike the first load, a refresh does not show the loading layout; it only clears
			// any earlier error hint.
			updateErrorHint.setVisibility(View.GONE);
		}

		@Override
		protected List<AnnounceItemBean> doInBackground(Void... params) {
			return AnnouncementManagement.getInstance().getAnnounceList(
					getApplicationContext(), "");
		}

		@Override
		protected void onPostExecute(List<AnnounceItemBean> result) {
			annProgressBarLayout.setVisibility(View.GONE);
			if (result != null) {
				// A non-empty result replaces the whole list, so pages added with "more" are
				// dropped. An empty result keeps the current items and only shows the no-data
				// message.
				if (result.size() > 0) {
					mListItems.clear();
					mListItems.addAll(result);
					adapter.notifyDataSetInvalidated();
					showRefreshInfo(getApplicationContext().getResources()
							.getString(R.string.info_update_finish));
				} else {
					showRefreshInfo(getApplicationContext().getResources()
							.getString(R.string.no_data));
				}
			} else {
				// On failure the list is hidden and the retry hint shown. The retry button then
				// runs FirstLoadingDataAsyncTask, which makes the list visible again.
				getListView().setVisibility(View.GONE);
				updateErrorHint.setVisibility(View.VISIBLE);
			}
			((PullToRefreshListView) getListView())
					.onRefreshComplete(getResources().getString(
							R.string.info_last_update)
							+ format.format(new Date()));
		}

	}

	/**
	 * Fades the text in over 500 ms. It then waits a further 500 ms, fades out over 500 ms and
	 * hides the view, so the message is on screen for about 1.5 s in all.
	 */
	private void showRefreshInfo(final CharSequence text) {
		mReminder.setText(text);
		mReminder.setVisibility(View.VISIBLE);
		Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
		fadeIn.setDuration(500L);
		fadeIn
				.setAnimationListener(new OAMAnimationListenerAdapter() {
					public void onAnimationEnd(Animation animation) {
						Animation fadeOut = new AlphaAnimation(1.0F,
								0.0F);
						fadeOut.setDuration(500L);
						fadeOut.setStartOffset(500L);
						mReminder.startAnimation(fadeOut);
						fadeOut
								.setAnimationListener(new OAMAnimationListenerAdapter() {
									public void onAnimationEnd(
											Animation animation) {
										mReminder.setVisibility(View.GONE);
									}
								});
					}
				});
		mReminder.startAnimation(fadeIn);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.btn_retry) {
			new FirstLoadingDataAsyncTask().execute();
		} else if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_more) {
			new GetMoreDataAsyncTask().execute();
		} else if (v.getId() == R.id.write_ann) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					OAMSendAnnounceActivity.class);
			startActivity(intent);
		}
	}

	private class GetMoreDataAsyncTask extends
			AsyncTask<Void, Void, List<AnnounceItemBean>> {

		@Override
		protected void onPreExecute() {
			// Hides the footer button while the page loads so it can't start a second request;
			// onPostExecute restores it.
			pbRl.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
		}

		@Override
		protected List<AnnounceItemBean> doInBackground(Void... params) {
			// Uses the time string of the last item to ask for the next page. With an empty list
			// it falls back to "", as the first load does.
			String lastTime = "";
			if (mListItems != null && mListItems.size() > 0) {
				lastTime = mListItems.get(mListItems.size() - 1).getTime();
			}
			return AnnouncementManagement.getInstance().getAnnounceList(
					getApplicationContext(), lastTime);
		}

		@Override
		protected void onPostExecute(List<AnnounceItemBean> result) {
			// New items are appended after the existing ones. A null result and an empty result
			// both show the no-data message and leave the list unchanged.
			if (result != null && result.size() > 0) {
				mListItems.addAll(result);
				adapter.notifyDataSetChanged();
				showRefreshInfo(getApplicationContext().getResources()
						.getString(R.string.info_update_finish));
			} else {
				showRefreshInfo(getApplicationContext().getResources()
						.getString(R.string.no_data));
			}
			pbRl.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runnable that reports one announcement as read; onItemClick runs it on a new thread so the
	 * call stays off the main thread.
	 */
	class Httpreadann implements Runnable {
		@Override
		public void run() {
			read(item);
		}

		public int read(AnnounceItemBean item) {
			// Returns the code from readAnnounce, which run discards after it is printed.
			int ainfo = AnnouncementManagement.getInstance().readAnnounce(
					OAMAnnouncementActivity.this.getApplicationContext(), item);
			System.out.println(ainfo);
			return ainfo;
		}

		private AnnounceItemBean item;

		public Httpreadann(AnnounceItemBean item) {
			this.item = item;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the "more" footer, tapped while its button gives way to the progress, is a row with no item
		if (id < 0) {
			return;
		}
		// Uses the row id as the index into mListItems, so it relies on that id matching the
		// item's place in the list.
		final AnnounceItemBean Annitem = mListItems.get((int) id);
		// Only items with status "not" are reported. The icon changes at once, without waiting for
		// the thread's result.
		if (Annitem.getStatus().equals("not")) {
			Thread mythread = new Thread(new Httpreadann(Annitem));
			mythread.start();
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(R.drawable.announcements);
		}

		// Builds the detail dialog from the item's title, content and time; its positive button
		// only dismisses it.
		View view1 = mInflater.inflate(R.layout.announce_detail, null);
		TextView title = ((TextView) view1.findViewById(R.id.title));
		title.setText(Annitem.getTitle());

		TextView content = (TextView) view1.findViewById(R.id.content);
		content.setText(Annitem.getContent());

		TextView time = (TextView) view1.findViewById(R.id.time);
		time.setText(Annitem.getTime());

		new AlertDialog.Builder(this)
				.setPositiveButton(
						this.getApplicationContext().getResources()
								.getString(R.string.certain),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setView(view1)
				.setIcon(R.drawable.msg)
				.setTitle(R.string.ann_detail).create().show();

	}
}
