// Stands in for the AChartEngine chart library: its activity that shows one chart from the
// ChartFactory intent extras.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.renderer.DefaultRenderer;

public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString(ChartFactory.TITLE));
		setContentView(new GraphicalView(this, extras.getSerializable(ChartFactory.DATASET),
				(DefaultRenderer) extras.getSerializable(ChartFactory.RENDERER)));
	}
}
