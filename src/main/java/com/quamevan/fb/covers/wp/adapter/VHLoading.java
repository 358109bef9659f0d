/*
 * Holds the progress wheel of a loading row in a RecyclerView, found once by ID when the holder is
 * created.
 */
package com.quamevan.fb.covers.wp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.quamevan.fb.covers.R;

public class VHLoading extends RecyclerView.ViewHolder {
    public ProgressWheel progressBar;

    public VHLoading(View view) {
        super(view);
        progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
    }
}
