/*
 * Start-up screen that chooses between automatic sign-in and the sign-in screen. When
 * "remember_me" is set in the default shared preferences, it logs in on a background task with the
 * stored name and password and then opens OAMTabActivity, passing on any "TAB_NAME" extra.
 * Otherwise, or when the login is refused, it opens OAMSignInActivity. It finishes in every
 * branch.
 */
package com.melvivan.oam.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.UserManagement;
import com.melvivan.android.util.ErrorMsg;

public class OAMMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences.getBoolean("remember_me", false)) {
			String userName = sharedPreferences.getString("preference_key_user_name", "");
			String password = sharedPreferences.getString("preference_key_user_passwd", "");
			new UserAuthenticationTask().execute(userName, password);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, OAMSignInActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private class UserAuthenticationTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(final String... params) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is sent only when READ_PHONE_STATE is granted; otherwise login goes
			// ahead with an empty string.
			String imei = "";
			if (tm != null && ContextCompat.checkSelfPermission(OAMMainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				imei = tm.getDeviceId();
			}
			// 0 on success, otherwise the error code 3
			if (UserManagement.getInstance().userLogin(getApplicationContext(), params[0], params[1], imei) != -1) {
				// Any return value from userLogin other than -1 counts as passed.
				return Constants.AUTHEN_PASSED;
			}
			return Constants.AUTHEN_REFUSE_ERROR;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (result == Constants.AUTHEN_PASSED) {
				Intent intent = new Intent();
				// TAB_NAME is passed on only when the launching Intent carries extras, and the
				// value is null if those extras lack it.
				if (getIntent() != null && getIntent().getExtras() != null) {
					Bundle bundle = new Bundle();
					bundle.putString("TAB_NAME", getIntent().getExtras().getString("TAB_NAME"));
					intent.putExtras(bundle);
				}
				intent.setClass(getApplicationContext(), OAMTabActivity.class);
				startActivity(intent);
				finish();
			} else {
				// ErrorMsg maps the refusal code to a message resource before the user is sent to
				// the sign-in screen.
				Toast.makeText(OAMMainActivity.this,
						ErrorMsg.getStringResId(result), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(OAMMainActivity.this, OAMSignInActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}

}
