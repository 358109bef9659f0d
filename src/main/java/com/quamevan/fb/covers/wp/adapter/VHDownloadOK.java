/*
 * Builds a non-cancelable, untitled dialog from the download-finished layout and exposes its
 * location text and two buttons so callers can fill them and attach listeners before calling
 * showDialog. The constructor does all setup, so the dialog is ready once the object exists.
 */
package com.quamevan.fb.covers.wp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;

public class VHDownloadOK {
	Context ctx;

	public TextView txtLocation;

	public Button btnOk;
	public Button btnOpen;

	public Dialog dialogDownloadOK;
	public View m_view;
	public VHDownloadOK(Context ctx){
		this.ctx = ctx;
		dialogDownloadOK = new Dialog(ctx);
		dialogDownloadOK.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDownloadOK.setCancelable(false);
		try {
			m_view = LayoutInflater.from(ctx).inflate(R.layout.dialog_download_ok, null);
		} catch (OutOfMemoryError e) {
			// ignored; inflation is retried below
		} catch (Exception e) {
			Keys.reportCrash(e);
		}
		// A failed first inflation, including an out-of-memory error, leaves m_view null, so
		// inflation is tried one more time.
		if (m_view == null) {
			try {
				m_view = LayoutInflater.from(ctx).inflate(R.layout.dialog_download_ok, null);
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
				Keys.reportCrash(e);
			}

		}
		// The width is capped at 720 px before taking 80%, so a 1080 px screen gives a minimum of
		// 576 px.
		int screenW = Function.getScreenWPx(ctx);
		if (screenW > 720) {
			screenW = 720;
		}
		m_view.setMinimumWidth(Math.round(screenW * 0.8f));
		txtLocation = (TextView) m_view.findViewById(R.id.txtLocation);
		btnOk = (Button) m_view.findViewById(R.id.btnOk);
		btnOpen = (Button) m_view.findViewById(R.id.btnOpen);
		dialogDownloadOK.setContentView(m_view);
	}

	public void showDialog() {
		// ctx must be an Activity because of the cast; showing is skipped while the dialog is
		// already up or the activity is finishing.
		if (dialogDownloadOK != null && !dialogDownloadOK.isShowing()
				&& ctx != null
				&& !((Activity) ctx).isFinishing()) {
			dialogDownloadOK.show();
		}

	}
}
