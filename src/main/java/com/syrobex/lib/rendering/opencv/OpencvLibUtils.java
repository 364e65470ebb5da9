/*
 * Loads the OpenCV native library at most once and records whether it succeeded. A failed load is
 * logged, still marks setup as done so it is never retried, and leaves OpenCV disabled.
 */
package com.syrobex.lib.rendering.opencv;

import com.syrobex.lib.logging.DebugManager;

public class OpencvLibUtils {
	private static boolean mIsSetupDone = false;
	private static volatile boolean mIsOpencvEnabled = false;

	public static synchronized void setupOpenCV() {
		if (mIsSetupDone) {
			return;
		}

		try {
			System.loadLibrary("opencv_java");
			mIsOpencvEnabled = true;
			mIsSetupDone = true;
		} catch (Throwable e) {
			DebugManager.getDefault().printException("OpenCV JNI cannot be initialized.", e);
		}

		mIsSetupDone = true;
	}

	public static boolean isOpencvEnabled() {
		return mIsOpencvEnabled;
	}
}
