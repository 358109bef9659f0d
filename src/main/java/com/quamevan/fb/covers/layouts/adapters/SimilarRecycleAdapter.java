/*
 * Binds a list of Photo objects to RecyclerView rows, one photo card each. getItemViewType treats
 * null entries as ad slots. onCreateViewHolder inflates the card layout, falling back to a second
 * layout. onBindViewHolder fills name, counts and description, and loads a cropped thumbnail
 * through the Glide RequestManager it was given. The list is kept by reference, so later edits the
 * caller makes to it show once the adapter is notified.
 */
package com.quamevan.fb.covers.layouts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.layouts.models.Photo;

import java.util.ArrayList;
import java.util.List;

public class SimilarRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RequestManager glide;
    Boolean isMap;
    private Context ctx;
    private List<Photo> data = new ArrayList<Photo>();
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;

    public SimilarRecycleAdapter(RequestManager glide, List<Photo> data, Boolean isMap) {
        this.glide = glide;
        this.data = data;
        this.isMap = isMap;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list counts as an item, and a null entry or a position past the end counts as an
        // ad slot; for data [p1, null, p2] the types come out 1, 2, 1.
        if (data == null) {
            return VIEW_TYPE_ITEM;
        } else if (position >= data.size()) {
            return VIEW_TYPE_ADS;
        } else if (data.get(position) == null) {
            return VIEW_TYPE_ADS;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            ctx = parent.getContext();
            if (viewType == VIEW_TYPE_ITEM) {
                View view = null;
                try {
                    // Each inflation attempt catches its own errors. An OutOfMemoryError is
                    // dropped silently and other exceptions go to Keys.reportCrash. Either way
                    // view stays null, so the item_map2 layout is tried next.
                    view = LayoutInflater.from(ctx).inflate(R.layout.item_map, parent, false);
                } catch (OutOfMemoryError e) {
                } catch (Exception ex) {
                    Keys.reportCrash(ex);
                }
                // Fall back to the alternative layout if the first one failed to inflate
                if (view == null) {
                    try {
                        view = LayoutInflater.from(ctx).inflate(R.layout.item_map2, parent, false);
                    } catch (OutOfMemoryError e) {
                    } catch (Exception ex) {
                        Keys.reportCrash(ex);
                    }
                }
                if (view != null)
                    return new SimilarHolder(view);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SimilarHolder) {
                SimilarHolder myHolder = (SimilarHolder) holder;
                Photo info = data.get(position);
                // A null entry is an ad slot as typed by getItemViewType and gets no binding here.
                if (info == null) return;

                final String fileName = info.getName();
                myHolder.txtName.setText(fileName);

                myHolder.txtVoteCount.setText(Function.coolFormat2(info.voteCount));
                myHolder.txtViewCount.setText(Function.coolFormat2(info.viewCount));
                myHolder.txtDownloadCount.setText(Function.coolFormat2(info.downCount));

                if (info.des != null)
                    myHolder.txtDes.setText(info.des);

                // Asks for a 200×120 cropped rendition: for albumId 7 and picture "a.jpg" the URL
                // is Keys.getFolderPhoto(7) + "a.jpg?h=120&w=200&mode=crop".
                String image_url = Keys.getFolderPhoto(info.albumId) + info.picture + "?h=120&w=200&mode=crop";

                // With no RequestManager, text is bound but no image is requested.
                if (glide != null)
                    UIUtil.loadImage(glide, image_url, myHolder.image);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            // An OutOfMemoryError here is ignored, leaving the row bound only up to the failing
            // step; other exceptions are reported through Keys.reportCrash.
            Keys.reportCrash(ex);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        if (data == null)
            return 0;

        return data.size();
    }

    class AdsHolder extends RecyclerView.ViewHolder {
        public AdsHolder(View itemView) {
            super(itemView);
        }
    }
}
