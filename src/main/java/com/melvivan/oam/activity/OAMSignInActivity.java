/*
 * Runs the sign-in screen, which plays the dialog animations, fills in remembered credentials,
 * asks for runtime permissions and logs the user in. Pressing the sign-in button opens the input
 * dialog. Pressing OK puts the form into a busy state and then takes one of two paths. When the
 * plugin is enabled in preferences, macnetsLogin runs first and starts UserAuthenticationTask on
 * success; otherwise the task starts directly. The task checks the network, the inputs and the
 * server, then calls userLogin. Its onPostExecute either shows a fading error message or saves the
 * credentials and opens the tab screen. Each path that ends a login calls showLoginButtons, and
 * grandPermission decides whether the device id is sent.
 */
package com.melvivan.oam.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvomex.macnets.MacAddressUtils;
import com.lorvomex.macnets.Macnets;
import com.melvivan.android.animation.RotationHelper;
import com.melvivan.android.common.Constants;
import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.android.managment.UserManagement;
import com.melvivan.android.util.ErrorMsg;
import com.melvivan.android.util.HttpClientUtils;
import com.melvivan.android.util.NetworkChecker;
import com.melvivan.oam.R;
import com.melvivan.oam.utils.SharedPrefrenceUtils;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class OAMSignInActivity extends Activity implements View.OnClickListener {
	private Button btnConfig;
	private Button btnSignIn;
	public RelativeLayout signInLayout;
	protected RotationHelper rotateHelper;
	private SharedPreferences pref;
	private ImageView signBgImageView;
	private ImageView glowBgImageView;
	private AnimationSet loginDiagShowAnim;
	private AnimationSet loginDiagHideAnim;
	private Button cancelBtn;
	private Button okBtn;
	private LinearLayout userLoginDiaglog;
	private Animation bgAnim;
	private RelativeLayout signInPbLayout;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private RelativeLayout signInErrorMsgLayout;
	private TextView errorMsg;
	private CheckBox remberMe;
	/**
	 * Holds the last remember_me value read from preferences, at creation and again on a
	 * successful login.
	 */
	private boolean isRemeber;
	/**
	 * Written by doInBackground and read by onPostExecute. Here -1 means userLogin refused the
	 * user.
	 */
	private int userId=-1;

	private boolean grandPermission = false; // 申请权限标志
	/**
	 * This handler is created with the activity, so the permission request it posts runs on the UI
	 * thread.
	 */
	private final Handler permissionHandler = new Handler();
	/**
	 * Read from preferences again each time OK is pressed, so a change made in the config screen
	 * takes effect on the next attempt.
	 */
	private boolean usePlugin=false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sign_in);

		pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		signBgImageView = (ImageView) findViewById(R.id.signed_out_iv);
		glowBgImageView = (ImageView) findViewById(R.id.glow_iv);
		btnConfig = (Button) findViewById(R.id.btn_config);
		btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		signInLayout = (RelativeLayout) findViewById(R.id.sign_in_layout);
		userLoginDiaglog = (LinearLayout) findViewById(R.id.sign_in_input);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		okBtn = (Button) findViewById(R.id.btn_ok);
		signInPbLayout = (RelativeLayout) findViewById(R.id.pb_rl);
		userNameEditText = (EditText) findViewById(R.id.user_name_et);
		userNameEditText.setText(pref.getString("preference_key_user_name", ""));
		passwordEditText = (EditText) findViewById(R.id.passwor_et);
		signInErrorMsgLayout = (RelativeLayout) findViewById(R.id.sign_up_error_msg);
		errorMsg = (TextView) findViewById(R.id.error_msg_view);

		remberMe = (CheckBox) findViewById(R.id.rememberme);
		isRemeber = pref.getBoolean("remember_me", false);
		// The saved password is filled in only when remember_me is stored as true.
		if (isRemeber) {
			remberMe.setChecked(true);
			passwordEditText.setText(pref.getString(
					"preference_key_user_passwd", ""));
		}
		// The checkbox listener is attached only after one second. Toggles made before then are
		// not written; after that, each toggle commits remember_me at once, and onPostExecute
		// reads that value on success.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				remberMe
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								pref.edit()
										.putBoolean(
												"remember_me",
												isChecked).commit();
							}
						});
			}
		}, 1000);
		btnConfig.setOnClickListener(this);
		btnSignIn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		initLoginDiaglogAnim();
	}

	/**
	 * Plays the fade animation on both background images. SignedBackgroundAnimationListener
	 * restarts the animation at each end, so the images cycle without stopping.
	 */
	private void initConfigAnim() {
		bgAnim = AnimationUtils.loadAnimation(this,
				R.anim.gb_signed_fade_in_out);
		bgAnim.setAnimationListener(new SignedBackgroundAnimationListener());
		signBgImageView.startAnimation(bgAnim);
		glowBgImageView.startAnimation(bgAnim);
	}

	/**
	 * The show set fades from 0 to 1 over 1000 ms and scales from 0 to 1 with a bounce over 500
	 * ms, both about the centre. The hide set fades out over 500 ms and shrinks over 700 ms.
	 * AnimationSet(false) lets each child keep its own interpolator.
	 */
	private void initLoginDiaglogAnim() {

		loginDiagShowAnim = new AnimationSet(false);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(1000);

		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setInterpolator(new BounceInterpolator());
		scaleAnimation.setDuration(500);

		loginDiagShowAnim.addAnimation(alphaAnimation);
		loginDiagShowAnim.addAnimation(scaleAnimation);

		loginDiagHideAnim = new AnimationSet(false);

		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
		alphaAnimation2.setDuration(500);

		ScaleAnimation scaleAnimation2 = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation2.setDuration(700);

		loginDiagHideAnim.addAnimation(alphaAnimation2);
		loginDiagHideAnim.addAnimation(scaleAnimation2);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Turns the layout back from 90 to 0 degrees, the reverse of the 0 to 90 turn that the
		// config button starts in onClick.
		rotateHelper = new RotationHelper(this, true);
		rotateHelper.applyLastRotation(signInLayout, width, height, 90f, 0f);
		checkPermission();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The rotation back runs only when the intent carries back set to true.
			if (bundle.getBoolean("back")) {
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int width = getWindowManager().getDefaultDisplay().getWidth();
				rotateHelper = new RotationHelper(this, true);
				rotateHelper.applyLastRotation(signInLayout, width, height,
						90f, 0f);
			}
		}

	}

	public void onClick(View v) {

		if (v.getId() == R.id.btn_config) {
			rotateHelper = new RotationHelper(this, true);
			rotateHelper.applyFirstRotation(signInLayout, 0f, 90f);
		} else if (v.getId() == R.id.btn_sign_in) {
			// The dialog opens only when it is hidden. The sign-in button stays disabled until
			// cancel hides the dialog again.
			if (userLoginDiaglog.getVisibility() == View.GONE) {
				userLoginDiaglog.setVisibility(View.VISIBLE);
				btnSignIn.setEnabled(false);
				userLoginDiaglog.startAnimation(loginDiagShowAnim);
			}

		} else if (v.getId() == R.id.btn_cancel) {
			if (userLoginDiaglog.getVisibility() == View.VISIBLE) {
				// The hide animation starts, and the view is set to GONE right after, in the same
				// call.
				userLoginDiaglog.startAnimation(loginDiagHideAnim);
				userLoginDiaglog.setVisibility(View.GONE);
				btnSignIn.setEnabled(true);
			}
		} else if (v.getId() == R.id.btn_ok) {
			usePlugin=SharedPrefrenceUtils.getInstance().getPluginEnable(this);
			// Shows the progress layout, hides OK and disables cancel and config while the login
			// runs. showLoginButtons undoes all four changes.
			signInPbLayout.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.GONE);
			cancelBtn.setEnabled(false);
			btnConfig.setEnabled(false);

			if(usePlugin){
				macnetsLogin(SharedPrefrenceUtils.getInstance().getMacnetsAccount(this),
						SharedPrefrenceUtils.getInstance().getMacnetsDomain(this),
						SharedPrefrenceUtils.getInstance().getMacnetsPassword(this));
			}else{
				// The trimmed name and password are passed in that order, because doInBackground
				// reads them as params[0] and params[1].
				new UserAuthenticationTask()
				.execute(
						userNameEditText.getText().toString().trim(),
						passwordEditText.getText().toString().trim());
			}


		}
	}

	public void startConfigActivity() {
		Intent intent = new Intent();
		intent.setClass(this, OAMSignInConfigActivity.class);
		this.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkPermission();

	}

	private void checkPermission() {
		// onRestart is followed by onStart, and both call this: a request still waiting
		// gives way to the new one.
		permissionHandler.removeCallbacksAndMessages(null);
		// After a 500 ms delay, asks for six permissions under request code 1100. The two
		// annotated methods below listen for that same code.
		permissionHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PermissionGen
						.with(OAMSignInActivity.this)
						.addRequestCode(1100)
						.permissions(Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.WAKE_LOCK,
								Manifest.permission.ACCESS_FINE_LOCATION).request();
			}
		}, 500);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[]
			permissions, @NonNull int[] grantResults) {
		// PermissionGen passes the result on to the method marked with @PermissionSuccess or
		// @PermissionFail for code 1100.
		PermissionGen.onRequestPermissionsResult(this, requestCode,
				permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 1100)
	public void permissionSuccess() {
		grandPermission = true;
	}

	@PermissionFail(requestCode = 1100)
	public void permissionFailed() {
		grandPermission = false;
		Toast.makeText(this, R.string.permission_forbidden, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Cycles the background through the images numbered 1 to 3. onAnimationStart shows image
	 * signed_out_<index>, and onAnimationEnd advances the index and restarts the animation.
	 */
	private class SignedBackgroundAnimationListener extends
			OAMAnimationListenerAdapter {
		private int index = 1;

		@Override
		public void onAnimationEnd(Animation animation) {
			signBgImageView.setVisibility(ImageView.INVISIBLE);
			glowBgImageView.setVisibility(ImageView.INVISIBLE);
			// The index goes 1 to 2, then 2 to 3, and at 3 it wraps back to 1, so the fourth run
			// shows the first image again.
			if (index < 3) {
				index++;
			} else {
				index = 1;
			}
			signBgImageView.setImageResource(android.R.color.black);
			glowBgImageView.setImageResource(android.R.color.black);
			signBgImageView.startAnimation(bgAnim);
			glowBgImageView.startAnimation(bgAnim);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// getIdentifier returns 0 when no drawable has that name.
			int drawId = getResources().getIdentifier("signed_out_" + index,
					"drawable", getPackageName());
			signBgImageView.setImageResource(drawId);
			glowBgImageView
					.setImageResource(R.drawable.signed_out_title_gradient);
			signBgImageView.setVisibility(ImageView.VISIBLE);
			glowBgImageView.setVisibility(ImageView.VISIBLE);
		}

	}

	private class UserAuthenticationTask extends
			AsyncTask<String, Void, Integer> {

		/**
		 * The checks run in order, and the first one that fails returns its code: network, empty
		 * name, empty password, missing server address, then an unreachable server.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// 无网络
			if (!NetworkChecker.checkNetwork(getApplicationContext()))
				return Constants.AUTHEN_NETWORK_ERROR;

			// 用户名为空
			String name = params[0];
			if (name == null || name.length() == 0)
				return Constants.AUTHEN_USERNAME_ERROR;

			// 密码为空
			String password = params[1];
			if (password == null || password.length() == 0)
				return Constants.AUTHEN_PASSWORD_ERROR;

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(OAMSignInActivity.this);
			String url = pref.getString("preference_key_server_address", "");
			// 未设置服务器地址
			if (url.trim().length() == 0) {
				return Constants.AUTHEN_CONFIG_ERROR;
			}
			// 服务器无法连接
			if (!HttpClientUtils.getInstance().checkLink(url)) {
				return Constants.SERVER_ADDRESS_UNABLE_CONNECT;
			}
			// 获取手机识别码
			TelephonyManager tm = (TelephonyManager) OAMSignInActivity.this
					.getSystemService(TELEPHONY_SERVICE);
			String equipmentId="";
			// The device id is read only when the telephony service exists and the permissions
			// were granted. Otherwise an empty id is sent.
			if(tm!=null && grandPermission){
				equipmentId=tm.getDeviceId();
			}

			// The result goes into the activity field from the background thread, and
			// onPostExecute reads it after this method returns.
			userId = UserManagement.getInstance().userLogin(
					getApplicationContext(), name, password,equipmentId);
			// 0 登录成功, 3 用户名或密码错误
			if (userId != -1)
				return Constants.AUTHEN_PASSED;
			return Constants.AUTHEN_REFUSE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The form is given back before either outcome is handled.
			showLoginButtons();
			if (result.intValue() != Constants.AUTHEN_PASSED) {
				signInErrorMsgLayout.setVisibility(View.VISIBLE);
				// Shows the error message on a timeline. It fades in from 0 to 1000 ms, stays
				// visible, then fades out from 4000 to 5000 ms. At the end the layout is hidden
				// and the text is cleared.
				AnimationSet animation = new AnimationSet(false);

				AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setInterpolator((new DecelerateInterpolator()));
				animation.addAnimation(alphaAnimation);

				AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0f);
				alphaAnimation1.setAnimationListener(new OAMAnimationListenerAdapter() {
									@Override
									public void onAnimationEnd(
											Animation animation) {
										super.onAnimationEnd(animation);
										signInErrorMsgLayout
												.setVisibility(View.INVISIBLE);
										errorMsg.setText("");
									}
								});
				alphaAnimation1.setStartOffset(4000);
				alphaAnimation1.setDuration(1000);
				alphaAnimation1
						.setInterpolator((new DecelerateInterpolator()));
				animation.addAnimation(alphaAnimation1);
				// The message text is looked up from the result code.
				errorMsg.setText(ErrorMsg.getStringResId(result.intValue()));
				signInErrorMsgLayout.startAnimation(animation);
			} else {
				// On success, the name is always saved. The password is saved only when the stored
				// remember_me is true; otherwise it is cleared. The user id is stored as a string,
				// and remember_me is then overwritten with the checkbox's current state.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("preference_key_user_name",
						userNameEditText.getText().toString().trim());
				isRemeber = pref.getBoolean("remember_me",
						false);
				if (isRemeber) {
					editor.putString("preference_key_user_passwd",
							passwordEditText.getText().toString().trim());
				} else {
					editor.putString("preference_key_user_passwd", "");
				}
				editor.putString("user_id", String.valueOf(userId));
				editor.putBoolean("remember_me",
						remberMe.isChecked());
				editor.commit();

				// Opens the tab screen and finishes this activity, so pressing back does not
				// return to it.
				Intent intent=new Intent();
				intent.setClass(OAMSignInActivity.this.getApplicationContext(), OAMTabActivity.class);
				OAMSignInActivity.this.startActivity(intent);
				OAMSignInActivity.this.finish();
			}
		}
	}

	/**
	 * Checks the three stored plugin values in order: account, domain, then password. For the
	 * first empty one it shows a toast, gives the form back and returns without logging in.
	 */
	public void macnetsLogin(String macnetsAccount, String macnetsDomain,
			String macnetsPassword) {
		if(TextUtils.isEmpty(macnetsAccount)){
			Toast.makeText(this, "请设置物云插件帐号", Toast.LENGTH_SHORT).show();
			showLoginButtons();
			return;
		}
		if(TextUtils.isEmpty(macnetsDomain)){
			Toast.makeText(this, "物云插件帐号格式不正确", Toast.LENGTH_SHORT).show();
			showLoginButtons();
			return;
		}
		if(TextUtils.isEmpty(macnetsPassword)){
			Toast.makeText(this, "请设置物云插件密码", Toast.LENGTH_SHORT).show();
			showLoginButtons();
			return;
		}
		// Passes the device MAC address to the plugin login. On success, the same authentication
		// task runs with the current field values; on error, the form is given back.
		Macnets.getInstance().login(this, macnetsAccount,
				macnetsDomain, macnetsPassword, MacAddressUtils.getMac(this),
				new Macnets.OnMacnetsLoginListener() {
					@Override
					public void success() {
						Toast.makeText(OAMSignInActivity.this,
								"插件连接成功", Toast.LENGTH_SHORT).show();
						new UserAuthenticationTask()
						.execute(userNameEditText.getText().toString().trim(),
								passwordEditText.getText().toString().trim());
						
					}

					@Override
					public void connecting() {
						// A connecting callback only logs, so the form stays busy until success or
						// error arrives.
						Log.e("MainActivity",
								"连接中");

					}

					@Override
					public void error(String errorMsg) {
						Toast.makeText(OAMSignInActivity.this,
								"连接失败", Toast.LENGTH_SHORT).show();
						showLoginButtons();

					}
				});
	}

	// gives the form back when a login ends, by the authentication task or before it
	private void showLoginButtons() {
		signInPbLayout.setVisibility(View.GONE);
		okBtn.setVisibility(View.VISIBLE);
		cancelBtn.setEnabled(true);
		btnConfig.setEnabled(true);
	}

}
