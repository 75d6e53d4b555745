/*
 * Lets the user tick contacts and returns the ticked ones to the caller. onCreate reads any ids
 * already chosen from the "select_id" extra and starts GetDataTask. That task fetches the contacts
 * and hands both lists to OAMContactAdapter. The OK button collects every checked contact into a
 * "select_id" string array and finishes with RESULT_CODE_CONTACT_SUCCESS. Cancel and back finish
 * without setting a result, and retry fetches again after a failed load.
 */
package com.melvivan.oam.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvivan.android.bean.ContactItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.UserManagement;
import com.melvivan.android.widget.OAMContactAdapter;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OAMContactActivity extends ListActivity implements View.OnClickListener {
	
	private Button btnOK;
	private Button btnCancel;
	private OAMContactAdapter adapter;
	private Button btnBack;
	/**
	 * Ids from the launching Intent. When that extra is present, this becomes the fixed-size list
	 * from Arrays.asList, so nothing may be added to it or removed from it.
	 */
	private List<String> selectedUserIdList = new ArrayList<String>();

	private List<ContactItemBean> contactList;
	private LinearLayout progressBarLayout;
	private LinearLayout updateErrorHint;
	private LinearLayout contractListLayout;
	private Button btnRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact_layout);
		selectedUserIdList = new ArrayList<String>();
		progressBarLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
		updateErrorHint = (LinearLayout) findViewById(R.id.update_error_hint);
		contractListLayout = (LinearLayout) findViewById(R.id.contract_list);
		btnOK = (Button) findViewById(R.id.ok);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRetry = (Button) findViewById(R.id.btn_retry);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnRetry.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			String[] candidateAssignee = (String[]) intent.getExtras().get(
					"select_id");
			if (candidateAssignee != null) {
				selectedUserIdList = Arrays.asList(candidateAssignee);
			}
		}

		new GetDataTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();

		OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.contact);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			List<String> select = new ArrayList<String>();
			// the contact list is unset until a non-empty list has been loaded
			if (contactList != null) {
				for (int i = 0; i < contactList.size(); i++) {
					if (contactList.get(i).isCheck()) {
						// Each entry is "userId|userName"; for example, user id u1 with name admin
						// gives "u1|admin".
						select.add(contactList.get(i).getUserId() + "|"
								+ contactList.get(i).getUserName());
					}
				}
			}
			String[] selectResults = new String[select.size()];
			select.toArray(selectResults);
			bundle.putSerializable("select_id", selectResults);
			intent.putExtras(bundle);
			// When nothing is checked, an empty array is still returned with the success code.
			setResult(Constants.RESULT_CODE_CONTACT_SUCCESS, intent);
			finish();
		} else if (v.getId() == R.id.cancel) {
			finish();
		} else if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_retry) {
			new GetDataTask().execute();
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<ContactItemBean>> {

		@Override
		protected void onPreExecute() {
			// Hides the list and the error hint while loading, so a retry starts again from the
			// progress layout.
			contractListLayout.setVisibility(View.GONE);
			progressBarLayout.setVisibility(View.VISIBLE);
			updateErrorHint.setVisibility(View.GONE);
		}

		@Override
		protected List<ContactItemBean> doInBackground(Void... params) {
			return UserManagement.getInstance().getContractUser(
					getApplicationContext());
		}

		@Override
		protected void onPostExecute(List<ContactItemBean> result) {
			if (result != null) {
				// An empty result keeps any earlier contact list and adapter, but still shows the
				// list layout with no error hint.
				if (result.size() > 0) {
					contactList = result;
					adapter = new OAMContactAdapter(getApplicationContext(),
							contactList, selectedUserIdList);
					setListAdapter(adapter);
				}
				contractListLayout.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.GONE);
			} else {
				updateErrorHint.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.GONE);
			}
		}

	}

}
