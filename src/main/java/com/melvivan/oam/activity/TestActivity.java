/*
 * Activity that only sets the main layout as its content, with no listeners and no data loading.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.melvivan.oam.R;

public class TestActivity extends Activity {
	private ImageView logo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
