/*
 * Holds one image item's views in a RecyclerView, found once by ID when the holder is created, so
 * binding can set the thumbnail, download, vote and name texts without repeated lookups.
 */
package com.quamevan.fb.covers.wp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.fb.covers.R;

public class VHImage extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    TextView txtDownload;
    TextView txtVote;
    TextView txtName;

    public VHImage(View v) {
        super(v);
        thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        txtDownload = (TextView) v.findViewById(R.id.txtDownload);
        txtVote = (TextView) v.findViewById(R.id.txtVote);
        txtName = (TextView) v.findViewById(R.id.txtName);
    }
}
