package com.miriria.lib.helper;

import android.os.Process;

public class UIHelper {
	/**
	 * Ends the app's process. With killSafely, pending finalizers run first.
	 */
	public static void killApp(boolean killSafely) {
		if (killSafely) {
			System.runFinalization();
		}
		Process.killProcess(Process.myPid());
	}
}
