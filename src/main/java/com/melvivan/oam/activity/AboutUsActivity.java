/*
 * Shows the app's label and version name from the package manager, and sets the nav bar title each
 * time the screen starts. The back button closes the screen.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

/**
 * 关于：程序名称和版本
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById(R.id.btn_back).setOnClickListener(this);

		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.about_app_name)).setText(pm.getApplicationLabel(getApplicationInfo()));
		try {
			// The version name comes from this app's installed package info, read with flags 0,
			// and fills the about_version format string.
			String version = pm.getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			// 本程序的包总能找到
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The title is set in onStart, so it is applied again on every return to this screen.
		OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.label_about_us);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
