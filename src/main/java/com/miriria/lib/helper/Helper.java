/*
 * Independent static helpers for a null-or-empty string check, a bold red alert dialog, toasts,
 * the telephony device ID and rounding to decimal places.
 */
package com.miriria.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

public class Helper {
	/**
	 * True only for null or zero length; a string of spaces counts as non-empty.
	 */
	public static Boolean isNullOrEmpty(String obj) {
		if (obj == null)
			return true;

		if (obj.length() < 1)
			return true;

		return false;
	}

	public static void showAlert(Context context, String strMessage) {
		// The message is inserted into the HTML markup, so any tags it contains are interpreted
		// rather than shown literally.
		Spanned SpannedMsg = Html
				.fromHtml("<b><font color=#ff0000> " + strMessage
						+ "</font></b><br>");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(SpannedMsg);
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton("  OK  ", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showToast(Context context, String strMessage) {
		Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToast(Context context, String strMessage,
			boolean isShort) {
		// Any exception from creating or showing the toast is swallowed, unlike the two-argument
		// overload.
		try {
			if (isShort) {
				Toast toast = Toast.makeText(context, strMessage,
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = Toast.makeText(context, strMessage,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
		}
	}

	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Worked example: round(1.234, 2) uses factor 100, so 123.4 rounds to 123
	 * and the result is 1.23.
	 */
	public static double round(double value, int places) {
		  double factor = 1.0;
		  // Zero or negative places leave factor at 1, so the value rounds to a whole number.
		  while (places > 0) {
			  factor *= 10.0;
			  places--;
		  }
		  return Math.round(value * factor) / factor;
		}
}
