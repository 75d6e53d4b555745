/*
 * Implements the ViewSwitcher view factory; makeView returns null instead of a view.
 */
package com.melvivan.android.widget;

import android.view.View;
import android.widget.ViewSwitcher;

public class HomeTabViewSwitchFactory implements ViewSwitcher.ViewFactory {

	@Override
	public View makeView() {
		return null;
	}

}
