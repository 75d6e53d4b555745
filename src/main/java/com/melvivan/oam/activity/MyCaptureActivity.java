/*
 * Opens an external scanner by intent when the screen is first created and on each tap of the scan
 * button, then shows the text it returns. UploadScanTask sends that text through ScanManagement
 * off the UI thread. The status line reports sending, success or failure, and the scan button
 * stays disabled while an upload runs.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvivan.android.managment.ScanManagement;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

/**
 * 二维码扫描：由设备上的扫描程序读取二维码，再把内容提交到服务器
 */
public class MyCaptureActivity extends Activity implements View.OnClickListener {
	// 扫描程序的action和返回内容的extra
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String SCAN_RESULT = "SCAN_RESULT";
	// 接在Constants的请求码50到57之后
	private static final int REQUEST_CODE_SCAN = 58;

	private TextView resultText;
	private TextView statusText;
	private ProgressBar scanPb;
	private Button scanBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_capture);

		resultText = (TextView) findViewById(R.id.scan_result);
		statusText = (TextView) findViewById(R.id.scan_status);
		scanPb = (ProgressBar) findViewById(R.id.scan_pb);
		scanBtn = (Button) findViewById(R.id.btn_scan);
		scanBtn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// 进入页面即开始扫描，页面重建时不再重复
		if (savedInstanceState == null) {
			startScan();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.label_scan);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_scan) {
			startScan();
		}
	}

	private void startScan() {
		try {
			// If no installed app handles the scan action, the ActivityNotFoundException becomes a
			// status message instead of a crash.
			startActivityForResult(new Intent(SCAN_ACTION), REQUEST_CODE_SCAN);
		} catch (ActivityNotFoundException e) {
			statusText.setText(R.string.capture_no_scanner);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, cancelled scans and results without an intent are ignored, and the
		// previous text stays on screen.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
			String message = data.getStringExtra(SCAN_RESULT);
			// A null scan text clears the view, and no upload starts.
			resultText.setText(message);
			if (message != null) {
				new UploadScanTask().execute(message);
			}
		}
	}

	private class UploadScanTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			scanPb.setVisibility(View.VISIBLE);
			// Disabling the button keeps a new scan from starting during the upload.
			scanBtn.setEnabled(false);
			statusText.setText(R.string.capture_sending);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The application context is used for the upload so the call doesn't depend on this
			// activity, which may be closed while the upload runs.
			return ScanManagement.getInstance().upload2DScanInfo(
					getApplicationContext(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			scanPb.setVisibility(View.GONE);
			// The button is enabled again whether the upload succeeded or failed.
			scanBtn.setEnabled(true);
			statusText.setText(result ? R.string.save_success : R.string.save_failed);
		}
	}
}
