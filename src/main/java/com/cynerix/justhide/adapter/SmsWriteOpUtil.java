package com.cynerix.justhide.adapter;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Reads and sets the platform's SMS-write app op for this app. The calls are hidden in the SDK,
 * so they are reached by reflection; where the platform lacks them, writing counts as off and
 * setting it fails.
 */
public class SmsWriteOpUtil {

	public static boolean isWriteEnabled(Context context) {
		try {
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = (Integer) AppOpsManager.class
					.getMethod("checkOpNoThrow", int.class, int.class, String.class)
					.invoke(appOps, writeSmsOp(), context.getApplicationInfo().uid, context.getPackageName());
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Returns true when the mode was set. */
	public static boolean setWriteEnabled(Context context, boolean enabled) {
		try {
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			AppOpsManager.class
					.getMethod("setMode", int.class, int.class, String.class, int.class)
					.invoke(appOps, writeSmsOp(), context.getApplicationInfo().uid, context.getPackageName(),
							enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static int writeSmsOp() throws Exception {
		return AppOpsManager.class.getField("OP_WRITE_SMS").getInt(null);
	}
}
