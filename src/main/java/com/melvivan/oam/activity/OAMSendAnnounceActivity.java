/*
 * Lets the user write an announcement with a title, a body and recipients picked on the contact
 * page, then sends it in the background. The contacts map holds the recipients. The add button
 * passes the map's ids out to OAMContactActivity. onActivityResult replaces the map from the
 * returned list and redraws the contact field. The send button joins the ids with commas for
 * SendAnnounceTask. While AnnouncementManagement.sendAnnounce runs, the task shows a progress bar
 * in place of the send button. On success it closes the page with RESULT_OK; on failure it shows a
 * toast and keeps the input.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.AnnouncementManagement;
import com.melvivan.android.widget.OAMContactEditText;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 写公告：标题、内容和从联系人中选出的收件人
 */
public class OAMSendAnnounceActivity extends Activity implements View.OnClickListener {

	private EditText titleEdit;
	private EditText contentEdit;
	private OAMContactEditText contactEdit;
	private Button sendBtn;
	private ProgressBar sendPb;
	// 选中的收件人，id -> 姓名
	private Map<String, String> contacts = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_announce);

		titleEdit = (EditText) findViewById(R.id.ann_title);
		contentEdit = (EditText) findViewById(R.id.ann_content);
		contactEdit = (OAMContactEditText) findViewById(R.id.ann_contacts);
		sendBtn = (Button) findViewById(R.id.btn_send);
		sendPb = (ProgressBar) findViewById(R.id.send_pb);
		// One listener serves all three buttons; onClick tells them apart by view id.
		sendBtn.setOnClickListener(this);
		findViewById(R.id.btn_add_contact).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.label_write_ann);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_add_contact) {
			// 已选的收件人id交给联系人页面预先勾选
			Intent intent = new Intent();
			intent.setClass(this, OAMContactActivity.class);
			// The same "select_id" key goes both ways: out as plain ids for pre-checking, back as
			// "id|name" items. The LinkedHashMap keeps the ids in the order the returned list gave
			// them.
			intent.putExtra("select_id", contacts.keySet().toArray(new String[contacts.size()]));
			startActivityForResult(intent, Constants.REQUEST_CODE_CONTACT);
		} else if (v.getId() == R.id.btn_send) {
			String title = titleEdit.getText().toString().trim();
			String content = contentEdit.getText().toString().trim();
			// Both fields are checked after trimming, so text made only of spaces counts as empty
			// and nothing is sent.
			if (title.length() == 0 || content.length() == 0) {
				Toast.makeText(this, R.string.send_ann_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// 收件人id以逗号分隔，没有收件人时sendAnnounce发送-1
			new SendAnnounceTask().execute(title, content, TextUtils.join(",", contacts.keySet()));
		}
	}

	/**
	 * 联系人页面返回"id|姓名"数组
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.REQUEST_CODE_CONTACT
				&& resultCode == Constants.RESULT_CODE_CONTACT_SUCCESS && data != null) {
			String[] select = (String[]) data.getExtras().get("select_id");
			// The returned list replaces the whole selection, so contacts unchecked on the contact
			// page drop out here.
			contacts.clear();
			for (String item : select) {
				// The split is at the first '|', so "7|Li|Wei" gives id "7" and name "Li|Wei".
				int index = item.indexOf('|');
				contacts.put(item.substring(0, index), item.substring(index + 1));
			}
			// Old contact views are removed before the map is drawn again, so no contact appears
			// twice.
			contactEdit.removeAllViews();
			contactEdit.addContact(contacts);
		}
	}

	private class SendAnnounceTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			sendPb.setVisibility(View.VISIBLE);
			// Hiding the button while the request is running stops a second tap from sending the
			// same announcement twice.
			sendBtn.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The call runs on a worker thread. The params arrive in the order execute passed
			// them: title, content, then the comma-joined ids.
			return AnnouncementManagement.getInstance().sendAnnounce(
					getApplicationContext(), params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			sendPb.setVisibility(View.GONE);
			sendBtn.setVisibility(View.VISIBLE);
			if (result) {
				Toast.makeText(getApplicationContext(), R.string.send_ann_success,
						Toast.LENGTH_SHORT).show();
				// Only on success does the page report RESULT_OK and close. On failure it stays
				// open with the text kept for another try.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.send_ann_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
