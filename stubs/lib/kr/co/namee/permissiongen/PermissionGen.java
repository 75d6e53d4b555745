// Stands in for the PermissionGen library: asks for runtime permissions and calls the activity's
// @PermissionSuccess or @PermissionFail method of the request code.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;

public class PermissionGen {
	private Activity mActivity;
	private int mRequestCode;
	private String[] mPermissions;

	private PermissionGen(Activity activity) {
		mActivity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public void request() {
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				// Any one permission not yet granted makes this ask for the whole array again,
				// granted ones included, whereas the library asks only for those still denied.
				ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
				return;
			}
		}
		invoke(mActivity, mRequestCode, true);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		// An empty result means the request was cancelled.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		invoke(activity, requestCode, granted);
	}

	private static void invoke(Activity activity, int requestCode, boolean granted) {
		for (Method method : activity.getClass().getDeclaredMethods()) {
			PermissionSuccess success = method.getAnnotation(PermissionSuccess.class);
			PermissionFail fail = method.getAnnotation(PermissionFail.class);
			if (granted ? success != null && success.requestCode() == requestCode
					: fail != null && fail.requestCode() == requestCode) {
				try {
					method.setAccessible(true);
					method.invoke(activity);
				} catch (Exception e) {
					// A failing annotated method is rethrown here as a RuntimeException, whereas
					// the library only prints the stack trace.
					throw new RuntimeException(e);
				}
				return;
			}
		}
	}
}
