/*
 * Settings screen for the server address and the Macnets plugin account. The address is read from
 * and saved to the default SharedPreferences. A connection test runs off the UI thread in
 * ConnectTestTask, and the plugin-enable flag and plugin login are kept through
 * SharedPrefrenceUtils. onCreate plays the entry rotation and routes every click to onClick, which
 * dispatches on the view id. Back and confirm start the exit rotation rather than finishing
 * directly; a running test disables both buttons until its result message has faded in.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvomex.macnets.MacAddressUtils;
import com.lorvomex.macnets.Macnets;
import com.melvivan.android.animation.RotationHelper;
import com.melvivan.android.common.Constants;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.util.ErrorMsg;
import com.melvivan.android.util.HttpClientUtils;
import com.melvivan.android.util.NetworkChecker;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;
import com.melvivan.oam.utils.SharedPrefrenceUtils;

public class OAMSignInConfigActivity extends Activity implements View.OnClickListener {
	private Button								connTestButton;
	private LinearLayout						connectTestPbLL;							
	private RelativeLayout						connTestSuccMsg;								// 连接测试成功时显示的消息
	private RelativeLayout						connTestErrorMsg;								// 连接测试失败时显示的消息
	private Button								btnCertain;
	private Button								btnBack;
	private OAMNavBar							navBar;
	private RotationHelper						rotateHelper;
	private TextView							errorMsg;
	private EditText							serverAddrEditText;
	private CheckBox							cbUsePlugin;
	private EditText							etMacnetsAccount;
	private EditText							etMacnetsPassword;
	private Button							btnLoginMacnets;
	/**
	 * Root view of the screen; both the entry rotation in onCreate and the exit rotations in
	 * onClick are applied to it.
	 */
	public RelativeLayout						configLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_config);
		// Hides the status bar for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		configLayout = (RelativeLayout) findViewById(R.id.config_layout);
		// Screen width and height in pixels, read with the deprecated Display getters and passed
		// with the layout to the entry rotation.
		@SuppressWarnings("deprecation")
		final int mHeight = getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		final int mWidth = getWindowManager().getDefaultDisplay().getWidth();
		// This helper, built with true, plays the entry turn from 270 to 360 degrees; the field is
		// replaced at the end of onCreate by a helper built with false, and that one runs the exit
		// turns in onClick.
		rotateHelper = new RotationHelper(this, true);
		rotateHelper.applyLastRotation(configLayout, mWidth, mHeight, 270f, 360f);
		btnBack = (Button) findViewById(R.id.back);
		navBar = (OAMNavBar) findViewById(R.id.navbar);
		connTestErrorMsg = (RelativeLayout) findViewById(R.id.conn_test_failure_msg);
		connTestSuccMsg = (RelativeLayout) findViewById(R.id.conn_test_succ_msg);
		connTestButton = (Button) findViewById(R.id.btn_connect_test);
		connectTestPbLL = (LinearLayout) findViewById(R.id.connect_test_pb);
		btnCertain = (Button) findViewById(R.id.btn_certain);
		errorMsg = (TextView) findViewById(R.id.error_msg_view);
		serverAddrEditText = (EditText) findViewById(R.id.server_addr_et);
		cbUsePlugin = (CheckBox) findViewById(R.id.cbUsePlugin);
		etMacnetsAccount = (EditText) findViewById(R.id.etMacnetsAccount);
		etMacnetsPassword = (EditText) findViewById(R.id.etMacnetsPassword);
		btnLoginMacnets = (Button) findViewById(R.id.btnLoginMacnets);
		btnLoginMacnets.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		connTestButton.setOnClickListener(this);
		btnCertain.setOnClickListener(this);
		cbUsePlugin.setOnClickListener(this);
		// setChecked does not fire the OnClickListener, so restoring the saved flag here does not
		// write it back.
		cbUsePlugin.setChecked(SharedPrefrenceUtils.getInstance().getPluginEnable(this));
		navBar.setNavBarTitle(R.string.config);
		rotateHelper = new RotationHelper(this, false);
		// Resizes the layout when the keyboard opens so the input fields stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected void onStart() {
		super.onStart();
		// Runs on every start, so an address saved by the confirm button reappears the next time
		// the screen is shown.
		SharedPreferences sPrefrences = PreferenceManager.getDefaultSharedPreferences(this);

		String serverAddrConfig = sPrefrences.getString("preference_key_server_address", "");
		if (!"".equals(serverAddrConfig.trim())) {
			serverAddrEditText.setText(serverAddrConfig);
		} else {
			// With no saved address, this selects characters 0 to 2 of the field's current text
			// instead of filling it.
			Selection.setSelection(serverAddrEditText.getText(), 0, 2);
		}
	};

	/**
	 * Opens the sign-in activity with CLEAR_TOP, so an instance already in the task is brought
	 * forward. It passes back=true and finishes this screen.
	 */
	public void startSignActivity() {
		Intent intent = new Intent();
		intent.setClass(OAMSignInConfigActivity.this, OAMSignInActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("back", true);
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// Back leaves without saving; only the exit rotation runs.
			rotateHelper.applyFirstRotation(configLayout, 0f, -90f);
		} else if (v.getId() == R.id.btn_certain) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putString("preference_key_server_address", serverAddrEditText.getText().toString());
			// commit writes synchronously, so the value is stored before the rotation starts. The
			// text is saved untrimmed, while the connection test trims it.
			editor.commit();
			rotateHelper.applyFirstRotation(configLayout, 0f, -90f);
		} else if (v.getId() == R.id.btn_connect_test) {
			// Hides the test button and shows the progress row. Confirm and back stay disabled
			// until the result message has finished fading in.
			connTestButton.setVisibility(View.GONE);
			connectTestPbLL.setVisibility(View.VISIBLE);
			btnCertain.setEnabled(false);
			btnBack.setEnabled(false);
			new ConnectTestTask().execute(serverAddrEditText.getEditableText().toString().trim());
		}else if(v.getId()==R.id.btnLoginMacnets){
			String macnetsAccountStr=etMacnetsAccount.getText().toString();
			String macnetsPasswordStr=etMacnetsPassword.getText().toString();
			// The raw field text is passed on; all checks happen in macnetsLogin.
			macnetsLogin(macnetsAccountStr, macnetsPasswordStr);
		}else if(v.getId()==R.id.cbUsePlugin){
			 // Saves the new checked state on every tap.
			 SharedPrefrenceUtils.getInstance().savePluginEnable(this, cbUsePlugin.isChecked());
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty account, no '@', bad
	 * split, empty password. Only then is the login call made.
	 */
	public void macnetsLogin(String macnetsAccount, String macnetsPassword) {

		if (TextUtils.isEmpty(macnetsAccount)) {
			Toast.makeText(OAMSignInConfigActivity.this, "请输入物云插件帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isEmailValid(macnetsAccount)) {
			Toast.makeText(OAMSignInConfigActivity.this, "物云插件帐号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, "user@host" splits into ["user","host"]. "user@" gives just ["user"],
		// because split drops trailing empty strings, so it is rejected. "a@b@c" passes, and only
		// "a" and "b" are used.
		final String[] loginParams = macnetsAccount.trim().split("@");
		if (loginParams.length < 2 || TextUtils.isEmpty(loginParams[0]) || TextUtils.isEmpty(loginParams[1])) {
			Toast.makeText(OAMSignInConfigActivity.this, "物云插件帐号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(macnetsPassword)) {
			Toast.makeText(OAMSignInConfigActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Final copy so the anonymous listener can save the password on success.
		final String macnetsPasswordTmp=macnetsPassword;
		// Sends the two account parts, the password and this device's MAC address; the result
		// comes back through the listener below.
		Macnets.getInstance().login(this, loginParams[0], loginParams[1], macnetsPassword, MacAddressUtils.getMac(this),
				new Macnets.OnMacnetsLoginListener() {
					
					@Override
					public void success() {
						
						Toast.makeText(OAMSignInConfigActivity.this, "测试连接成功", Toast.LENGTH_SHORT).show();
						// Credentials are stored only after a successful login; a failed login
						// leaves earlier saved values untouched.
						SharedPrefrenceUtils.getInstance().savePluginAccount(OAMSignInConfigActivity.this, loginParams[0], loginParams[1], macnetsPasswordTmp);

					}

					@Override
					public void connecting() {
						// The connecting state is only logged; nothing changes on screen.
						Log.e("MainActivity", "连接中");
					}

					@Override
					public void error(String error) {
						
						Toast.makeText(OAMSignInConfigActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Accepts any string containing '@', including "@" alone; the split check in macnetsLogin
	 * rejects the empty parts.
	 */
	private boolean isEmailValid(String email) {
		if(!email.contains("@")){
			return false;
		}
		return true;
	}
	
	/**
	 * Runs the address check in the background and returns a Constants result code, which
	 * onPostExecute shows on the UI thread.
	 */
	private class ConnectTestTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			// The address is read from the EditText on the UI thread when the test starts.
			String serverAddrStr = arg0[0];
			// result codes are resolved to messages by ErrorMsg.getStringResId
			if (serverAddrStr == null || serverAddrStr.length() == 0) {
				return Constants.SERVER_ADDRESS_INVAILD;
			}
			// Network availability is checked before any HTTP attempt, so having no connection
			// gives a separate code from an unreachable server.
			if (!NetworkChecker.checkNetwork(getApplicationContext())) {
				return Constants.AUTHEN_NETWORK_ERROR;
			}
			if (HttpClientUtils.getInstance().checkLink(serverAddrStr)) {
				return Constants.CONN_TEST_SUCC;
			}
			return Constants.SERVER_ADDRESS_UNABLE_CONNECT;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Restores the test button and hides the progress row. Confirm and back stay disabled
			// here and are enabled again by the fade-in listener below.
			connTestButton.setVisibility(View.VISIBLE);
			connectTestPbLL.setVisibility(View.GONE);
			btnCertain.setEnabled(false);
			btnBack.setEnabled(false);
			if (result.intValue() == Constants.CONN_TEST_SUCC) {
				connTestSuccMsg.setVisibility(View.VISIBLE);
				// AnimationSet(false) lets each child keep its own interpolator. The fade-in runs
				// from 0 to 1000 ms and the fade-out from 2000 to 3000 ms, so the message shows
				// for about three seconds and is then hidden.
				AnimationSet animSet = new AnimationSet(false);
				AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
				fadeInAnim.setDuration(1000);
				fadeInAnim.setInterpolator(new DecelerateInterpolator());
				fadeInAnim.setAnimationListener(new OAMAnimationListenerAdapter() {
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						btnCertain.setEnabled(true);
						btnBack.setEnabled(true);
					}
				});
				animSet.addAnimation(fadeInAnim);
				AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
				fadeOutAnim.setAnimationListener(new OAMAnimationListenerAdapter() {
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						connTestSuccMsg.setVisibility(View.GONE);
					}
				});
				// The 2000 ms offset holds the message fully visible for one second after the
				// fade-in ends.
				fadeOutAnim.setStartOffset(2000);
				fadeOutAnim.setDuration(1000);
				fadeOutAnim.setInterpolator(new DecelerateInterpolator());
				animSet.addAnimation(fadeOutAnim);
				connTestSuccMsg.startAnimation(animSet);
			} else {
				// Maps the failure code to a string resource, so each failure shows its own text.
				errorMsg.setText(ErrorMsg.getStringResId(result.intValue()));
				connTestErrorMsg.setVisibility(View.VISIBLE);
				AnimationSet animSet = new AnimationSet(false);
				AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
				fadeInAnim.setDuration(1000);
				fadeInAnim.setInterpolator(new DecelerateInterpolator());
				fadeInAnim.setAnimationListener(new OAMAnimationListenerAdapter() {
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						btnCertain.setEnabled(true);
						btnBack.setEnabled(true);
					}
				});
				animSet.addAnimation(fadeInAnim);
				AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
				fadeOutAnim.setAnimationListener(new OAMAnimationListenerAdapter() {
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						connTestErrorMsg.setVisibility(View.GONE);
						// Clears the text after the message is hidden, so the next failure starts
						// from an empty view.
						errorMsg.setText("");
					}
				});
				fadeOutAnim.setStartOffset(2000);
				fadeOutAnim.setDuration(1000);
				fadeOutAnim.setInterpolator(new DecelerateInterpolator());
				animSet.addAnimation(fadeOutAnim);
				connTestErrorMsg.startAnimation(animSet);
			}
		}

	}

}
