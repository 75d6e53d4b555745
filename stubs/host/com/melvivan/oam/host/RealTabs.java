package com.melvivan.oam.host;

// Part of the Android system stand-in (runs and tests only): Robolectric's own TabActivity and TabHost shadows
// replace the tab host with a detached one that starts no tab activities; these empty shadows let Android's
// real TabActivity, TabHost and TabSpec run instead, as on a device, and LocalActivities starts each tab's
// activity inside its parent, as Android's LocalActivityManager does (whose own path needs a real device).

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

public class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivities {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Reuses the activity started under this id whatever the new intent, unlike Android,
			// which restarts it when the intent differs.
			if (current != null) current.pause();
			current = started.get(id);
			if (current == null) {
				current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				((ShadowActivity) Shadow.extract(current.get())).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				current.create().start().postCreate(null);
				started.put(id, current);
			}
			current.resume();
			return current.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}
}
