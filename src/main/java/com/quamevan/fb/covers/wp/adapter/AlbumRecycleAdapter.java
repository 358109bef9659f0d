/*
 * Binds a list of Album models to RecyclerView rows, each showing the album name, a formatted
 * photo count and a square cropped cover loaded through Glide. onCreateViewHolder inflates
 * item_category, or item_category2 if the first fails, and keeps the parent's context in ctx. go()
 * later uses that context to start intent when one is set. Failures are passed to Keys.reportCrash
 * or dropped, so one bad row does not stop the list.
 */
package com.quamevan.fb.covers.wp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.layouts.models.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RequestManager glide;
    private Context ctx;
    /**
     * The constructor replaces this empty list with the caller's list, which may be null;
     * getItemCount returns 0 in that case.
     */
    private List<Album> data = new ArrayList<>();
    Intent intent;
    /**
     * Sets both width and height of the cover request, so covers are always square crops.
     */
    int imgW;

    public AlbumRecycleAdapter(RequestManager glide, List<Album> mData, int imgW) {
        this.glide = glide;
        this.data = mData;
        this.imgW = imgW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CatViewHolder catViewHolder = null;
        try {
            // The context comes from the parent view, so it is set only after the first row is
            // created; go() depends on it.
            ctx = viewGroup.getContext();
            View v = null;
            try {
                v = LayoutInflater.from(ctx).inflate(R.layout.item_category, viewGroup, false);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Keys.reportCrash(e);
            }
            // fall back to the alternative layout if the first one could not be inflated
            if (v == null) {
                try {
                    v = LayoutInflater.from(ctx).inflate(R.layout.item_category2, viewGroup, false);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    Keys.reportCrash(e);
                }
            }
            if (v != null) {
                catViewHolder = new CatViewHolder(v);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return catViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            CatViewHolder holder = (CatViewHolder) viewHolder;
            Album album = data.get(position);

            String name = album.name;
            holder.name.setText(name);
            // The count text is the formatted photoCount followed by " Photos".
            String countStr = Function.getDoubleStringFormat(album.photoCount) + " Photos";
            holder.count.setText(countStr);

            // Example: imgW 300 gives "?w=300&h=300&mode=crop", which is appended to the album's
            // thumb name for the cover.
            String paramsStr = "?w=" + imgW + "&h=" + imgW + "&mode=crop";
            String imgPath = "http://api.wallpaper-host.example/Resource/FileUploads/Photos/Albums/" + album.picture + "?h=100&w=100&mode=crop";
            String imgCoverPath = "http://api.wallpaper-host.example/Resource/FileUploads/Photos/Albums/" + album.thumb + paramsStr;

            // Only the first row logs its URLs, so the log does not fill up while scrolling.
            if (position == 0) {

                Log.e("WpDebug", "Album imgPath url: " + imgPath);
                Log.e("WpDebug", "Album imgCoverPath url: " + imgCoverPath);
            }

            // Only imageCover receives an image. The 100×100 URL built from album.picture is used
            // only in the debug log above.
            try {
                if (glide != null) {
                    UIUtil.loadImage(glide, imgCoverPath, holder.imageCover);
                }
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Keys.reportCrash(e);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (data == null) return 0;
        return data.size();
    }

    /**
     * Looks up the row's text and image views once, so binding needs no findViewById calls.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        TextView name, count;
        ImageView image, imageCover;

        public CatViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageCover = (ImageView) itemView.findViewById(R.id.imageCover);
        }
    }

    void checkAdsGo() {
        go();
    }

    void go() {
        // Does nothing until intent is set. Once set, it needs ctx from onCreateViewHolder to
        // start the activity.
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }
}
