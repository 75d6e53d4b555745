package com.melvivan.oam.host;

// Stand-in for the Android system around the app under Robolectric (runs and tests only): launches an
// activity, follows the intents it starts, hands results back, runs the services it starts and stops, opens its
// notifications, waits for background tasks and reads the screen. The app's clock runs only as the driver moves it.

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

public class Driver {
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	/** Activities on the back stack, the top one last; with each, the intent it was started for a result with. */
	private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final ArrayDeque<Intent> forResult = new ArrayDeque<>();
	/** The last intent that went to an app outside this one (camera, gallery, scanner, home screen). */
	public Intent external;
	/** The services the app started and has not stopped, by class name: each is created at its first start and handed every start. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	public Driver() {
		// frames wait for the clock, so animations and delays run only as long as settle lets the clock run
		ShadowChoreographer.setPaused(true);
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peekLast().get();
	}

	public Driver start(Class<? extends Activity> cls, Intent intent) {
		launch(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent, null);
		return settle();
	}

	private void launch(Class<? extends Activity> cls, Intent intent, Intent requestIntent) {
		// every finished activity on top goes, also one that finished under another that has finished since
		boolean stopped = false;
		for (; !stack.isEmpty() && current().isFinishing(); stopped = true) dropTop();
		// as on a device, singleTask brings the running instance forward and singleTop (mode or flag) reuses the top one
		int mode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			// not declared: a standard activity
		}
		boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().getClass() == cls && !c.get().isFinishing() && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || singleTop && c == stack.peekLast())) {
				if (c == stack.peekLast() && !stopped) {
					c.pause().newIntent(intent).resume();
					return;
				}
				while (stack.peekLast() != c) dropTop();
				c.newIntent(intent).restart().resume();
				return;
			}
		}
		if (!stack.isEmpty() && !stopped) stack.peekLast().pause().stop();
		stack.addLast(Robolectric.buildActivity(cls, intent).setup());
		forResult.addLast(requestIntent == null ? new Intent() : requestIntent);
	}

	private void dropTop() {
		stack.removeLast().pause().stop().destroy();
		forResult.removeLast();
	}

	/**
	 * Runs background tasks and the main looper until both are quiet, then follows started and finished activities.
	 * The app's clock runs 10 ms a turn and, once all is quiet, 1.2 s more, as a person takes to look: short delays
	 * and one-second fade-ins (whose frames run a little behind the clock) are over, a message that stays up for some
	 * seconds is still on the screen.
	 */
	@SuppressWarnings("unchecked")
	public Driver settle() {
		boolean looked = false;
		for (int quiet = 0, n = 0; quiet < 3 && n < 3000; n++) {
			pass(10);
			quiet = running.get() == 0 ? quiet + 1 : 0;
			if (quiet == 3 && !looked) {
				pass(1200);
				looked = true;
				quiet = 0;
			}
			sleep(10);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				quiet = 0;
				String name = next.getComponent() == null ? null : next.getComponent().getClassName();
				Class<?> cls = null;
				try {
					if (name != null) cls = Class.forName(name);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				// Any started intent without an explicit component is taken as going to an outside
				// app. On a device an implicit intent is instead matched against the declared
				// intent filters, the app's own activities included.
				if (cls == null || !Activity.class.isAssignableFrom(cls)) {
					external = next;
				} else {
					launch((Class<? extends Activity>) cls, next, next);
				}
			}
			while (stack.size() > 0 && current().isFinishing()) {
				quiet = 0;
				Activity done = current();
				stack.removeLast().pause().stop().destroy();
				Intent request = forResult.removeLast();
				if (stack.isEmpty()) break;
				stack.peekLast().restart().resume();
				// a result asked for from a tab goes back to the tab's activity, as the tab host hands it on on a device
				Activity asker = current() instanceof ActivityGroup && ((ActivityGroup) current()).getLocalActivityManager().getCurrentActivity() != null ? ((ActivityGroup) current()).getLocalActivityManager().getCurrentActivity() : current();
				if (request.getComponent() != null) shadowOf(asker).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null) {
				quiet = 0;
				String name = started.getComponent().getClassName();
				try {
					if (!services.containsKey(name)) services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				// Every start is handed start id 1. On a device each start gets a new, increasing
				// id, so a service that stops itself with an older id behaves otherwise there.
				services.get(name).withIntent(started).startCommand(0, 1);
			}
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			if (stopped != null && services.containsKey(stopped.getComponent().getClassName())) {
				quiet = 0;
				services.remove(stopped.getComponent().getClassName()).destroy();
			}
		}
		return this;
	}

	/** Lets time pass on the app's clock a frame at a time, as on a device: animations run, delayed work is done. */
	public Driver pass(long ms) {
		for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
		return this;
	}

	/** Hands back the answer of the outside app (camera, gallery, scanner) that the current screen asked. */
	public Driver answer(int resultCode, Intent data) {
		shadowOf(current()).receiveResult(external, resultCode, data);
		return settle();
	}

	/** Taps the posted notification whose title or text holds text, as a person does in the status bar. */
	public Driver notification(String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
				try {
					n.contentIntent.send();
				} catch (PendingIntent.CanceledException e) {
					throw new RuntimeException(e);
				}
				return settle();
			}
		}
		throw new AssertionError("no notification " + text);
	}

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
		return current().getWindow().getDecorView();
	}

	/** A view by its id name (R.id or android.R.id) or, failing that, by its text. */
	public View view(String idOrText) {
		List<View> all = views(root());
		for (String pkg : new String[]{current().getPackageName(), "android"}) {
			int id = current().getResources().getIdentifier(idOrText, "id", pkg);
			// a tab's views sit in its own window, which findViewById does not enter: the shown one first
			for (View v : all) if (id != 0 && v.getId() == id && v.isShown()) return v;
			for (View v : all) if (id != 0 && v.getId() == id) return v;
		}
		for (View v : all) {
			if (v instanceof TextView && v.isShown() && idOrText.contentEquals(((TextView) v).getText())) return v;
		}
		for (View v : all) {
			if (v instanceof TextView && idOrText.contentEquals(((TextView) v).getText())) return v;
		}
		throw new AssertionError("no view " + idOrText + " on " + screen());
	}

	public Driver type(String id, String text) {
		((TextView) view(id)).setText(text);
		return this;
	}

	public Driver click(String idOrText) {
		View v = view(idOrText);
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		if (!v.performClick() && v.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		return settle();
	}

	public Driver longClick(String idOrText) {
		View v = view(idOrText);
		while (v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
			if (v.isLongClickable() || v.getParent() instanceof AbsListView) break;
			v = (View) v.getParent();
		}
		if (!v.performLongClick() && v.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) v.getParent();
			int position = list.getPositionForView(v);
			list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
		}
		return settle();
	}

	/** Pulls a list down from its top and lets go, as a finger does to refresh it. */
	public Driver pull(String id) {
		return drag(view(id), 10, 1000);
	}

	/** Drags a list up by its height and lets go, as a finger does to reach the rows below its edge. */
	public Driver scroll(String id) {
		View list = view(id);
		return drag(list, list.getHeight() - 1, 0);
	}

	/** Touches a view at fromY, moves the finger to toY in five steps of 100 ms and lets go. */
	private Driver drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, toY, 0));
		return settle();
	}

	public Driver back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
		else current().onBackPressed();
		return settle();
	}

	/** The screen as a person sees it: the activity's name, then each visible text, the notifications' titles, the latest toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder("[" + current().getClass().getSimpleName() + "]");
		for (View v : views(root())) {
			if (v instanceof TextView && v.isShown()) {
				TextView t = (TextView) v;
				CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
				if (text == null || text.length() == 0) continue;
				sb.append(" | ").append(text);
				if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			}
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) sb.append(" | notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE));
		if (ShadowToast.getTextOfLatestToast() != null) sb.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
		return sb.toString();
	}

	public void png(File file) throws Exception {
		View v = root();
		// drawn as in a frame of now, so a view that is animating shows as it stands at this moment
		ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static List<View> views(View v) {
		List<View> all = new ArrayList<>();
		all.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
		}
		return all;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
