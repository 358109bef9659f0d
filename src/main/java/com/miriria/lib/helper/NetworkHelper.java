/*
 * Checks connectivity and, when none is found, shows a Quit dialog whose Exit button calls
 * UIHelper.killApp(false). checkNetworkAvailable relies on isNetworkAvailable, which reads the
 * active network from ConnectivityManager. isNetworkAvailable1 instead tries a DNS lookup of a
 * public host name.
 */
package com.miriria.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

public class NetworkHelper {
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

			// Counts a network that is still connecting as available.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (OutOfMemoryError e) {
			// Errors count as available, so only a confirmed missing or disconnected network
			// returns false.
			return true;
		} catch (Exception e) {
			return true;
		}

		return false;
	}

	public static boolean isNetworkAvailable1(Context context) {
		try {
			String ipAddr = "google.com";

			// Needs a successful DNS lookup. Any exception other than OutOfMemoryError yields
			// false, while OutOfMemoryError yields true.
			InetAddress ip = InetAddress.getByName(ipAddr);

			boolean reachable = !ip.getHostAddress().equals("");

			return reachable;

		} catch (OutOfMemoryError e) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void showAlertExit(final Context context,
			final String strMessage) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Quit")
				.setMessage(strMessage)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.killApp(false);
					}

				}).show();
	}

	public static void checkNetworkAvailable(Context context) {
		if (!isNetworkAvailable(context)) {
			// Uses a fixed default message; the overload below takes the caller's own text.
			showAlertExit(context,
					"Network is not available!. Please check network connection and try again.");
		}
	}

	public static void checkNetworkAvailable(Context context, String strMesssage) {
		if (!isNetworkAvailable(context)) {
			showAlertExit(context, strMesssage);
		}
	}
}
