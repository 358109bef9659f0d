/*
 * Holds the views of one photo card row, looked up once when the holder is built, so
 * SimilarRecycleAdapter can fill name, description, counts and thumbnail on each bind without
 * searching the layout again.
 */
package com.quamevan.fb.covers.layouts.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.fb.covers.R;

public class SimilarHolder extends RecyclerView.ViewHolder {
    TextView txtName;
    TextView txtDes;
    TextView txtVoteCount;
    TextView txtViewCount;
    TextView txtDownloadCount;
    ImageView image;
    Button btnDownload;
    CardView cardView;

    public SimilarHolder(View itemView) {
        super(itemView);

        // Each lookup runs once per holder. An id absent from the inflated layout leaves its field
        // null, and a view of another type makes the cast throw a ClassCastException.
        txtName = (TextView) itemView.findViewById(R.id.txtName);
        txtDes = (TextView) itemView.findViewById(R.id.txtDes);
        txtVoteCount = (TextView) itemView.findViewById(R.id.txtVoteCount);
        txtViewCount = (TextView) itemView.findViewById(R.id.txtViewCount);
        txtDownloadCount = (TextView) itemView.findViewById(R.id.txtDownloadCount);
        image = (ImageView) itemView.findViewById(R.id.image);
        btnDownload = (Button) itemView.findViewById(R.id.btnDownload);
        cardView=(CardView)itemView.findViewById(R.id.cardView);
    }
}
