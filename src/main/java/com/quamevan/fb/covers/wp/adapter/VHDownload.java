/*
 * Inflates the download dialog view, using dialog_download2 if dialog_download fails. It sets the
 * view's minimum width to 80% of the screen width, capped at 720 px, looks up its widgets and puts
 * them in the in-progress state.
 */
package com.quamevan.fb.covers.wp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;

public class VHDownload {
    public View m_view;
    public ProgressBar progressBar;
    public LinearLayout downContent;
    public TextView txtPercent, txtStatus, txtRetryMessage;
    public Button btnCancel, btnReDown;

    public VHDownload(Context ctx) {
        try {
            m_view = LayoutInflater.from(ctx).inflate(R.layout.dialog_download, null);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        // fall back to the alternative layout if the first one could not be inflated
        if (m_view == null) {
            try {
                m_view = LayoutInflater.from(ctx).inflate(R.layout.dialog_download2, null);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Keys.reportCrash(e);
            }
        }
        int w = Function.getScreenWPx(ctx);
        // Example: a 1080 px screen is capped to 720, giving a minimum width of round(576.0) =
        // 576.
        w = w > 720 ? 720 : w;
        m_view.setMinimumWidth(Math.round(w * 0.8f));
        progressBar = (ProgressBar) m_view.findViewById(R.id.progress);
        // A maximum of 100 means progress values are percentages.
        progressBar.setMax(100);
        downContent = (LinearLayout) m_view.findViewById(R.id.downContent);
        txtPercent = (TextView) m_view.findViewById(R.id.percent);
        txtStatus = (TextView) m_view.findViewById(R.id.status);
        txtRetryMessage = (TextView) m_view.findViewById(R.id.retry_message);
        btnCancel = (Button) m_view.findViewById(R.id.btnCancel);
        btnReDown = (Button) m_view.findViewById(R.id.btnRetry);

        // The retry button, retry message and cancel button start hidden, and only the download
        // content is visible.
        btnReDown.setVisibility(View.GONE);
        txtRetryMessage.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        downContent.setVisibility(View.VISIBLE);
    }
}
