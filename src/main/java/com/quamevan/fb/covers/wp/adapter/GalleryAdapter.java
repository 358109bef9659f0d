/*
 * Shows Photo models as a grid in a RecyclerView that uses a GridLayoutManager. A normal photo
 * takes one column, and a null list entry is a loading row that spans all colums columns. init
 * stores the settings, caps the thumbnail width at 400 and installs a span lookup that relies on
 * getItemViewType. Binding builds a cropped thumbnail URL 0.6 times as high as it is wide, loads
 * it through Glide and shows the name and compact vote and download counts. addAll appends to the
 * list the caller passed in.
 */
package com.quamevan.fb.covers.wp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.layouts.models.Photo;

import java.util.List;

// Adapter show image grid view
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type codes are shared by getItemViewType, onCreateViewHolder and the span lookup
     * in init.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_ADS = 2;
    RequestManager glide;
    Photo photo;
    private Context ctx;
    int imgW = 500;
    int colums = 2;
    String catName;
    int sortType = Keys.SortNew;
    private List<Photo> images;
    Intent intent;

    public GalleryAdapter(RequestManager glide, List<Photo> images, RecyclerView recyclerView, int imgW, int colums, int sortType) {
        init(glide, images, recyclerView, imgW, colums, sortType, null);
    }

    public GalleryAdapter(RequestManager glide, List<Photo> images, RecyclerView recyclerView, int imgW, int colums, int sortType, String catName) {
        init(glide, images, recyclerView, imgW, colums, sortType, catName);
    }

    void init(RequestManager glide, List<Photo> images, RecyclerView recyclerView, int imgW, int colums, int sortType, String catName) {
        try {
            this.glide = glide;
            this.images = images;
            this.imgW = imgW;
            // The cap keeps requested thumbnails at most 400 wide, for example 720 becomes 400,
            // whatever column width the caller measured.
            if (imgW > 400) {
                this.imgW = 400;
            }
            this.colums = colums;
            this.sortType = sortType;

            // The fields are assigned before this cast. If the layout manager is not a
            // GridLayoutManager, they stay set and only the span lookup is skipped.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case VIEW_TYPE_ITEM:
                            // A photo takes one column, while a loading row takes the full width
                            // of colums columns.
                            return 1;
                        case VIEW_TYPE_LOADING:
                            return colums;
                        default:
                            return -1;
                    }
                }
            });
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list every position counts as a photo, though getItemCount then reports 0.
        // Positions past the end are the ads type, and a null element means "still loading".
        if (images == null) {
            return VIEW_TYPE_ITEM;
        } else if (position >= images.size()) {
            return VIEW_TYPE_ADS;
        } else {
            return images.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        try {
            ctx = viewGroup.getContext();
            // When no category name was given, it is derived from sortType using the first
            // parent's context.
            catName = catName == null ? Keys.getTypeSr(sortType, ctx) : catName;
            if (i == VIEW_TYPE_ITEM) {
                try {
                    view = LayoutInflater.from(ctx).inflate(R.layout.wp_item_img, viewGroup, false);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    Keys.reportCrash(e);
                }
                // If inflation fails, the holder is null, and the ads type falls through to the
                // null return below.
                return view != null ? new VHImage(view) : null;
            } else if (i == VIEW_TYPE_LOADING) {
                view = LayoutInflater.from(ctx).inflate(R.layout.wp_item_loading, viewGroup, false);
                return new VHLoading(view);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof VHImage) {
                Photo photo = images.get(position);
                VHImage vhImage = (VHImage) holder;

                // With the default 400 width, the height is round(240.0) = 240, so the request
                // ends "?w=400&h=240&mode=crop".
                int imgH = Math.round(imgW * 0.6f);

                // Setting the thumbnail height before loading keeps each cell at the cropped
                // image's aspect ratio.
                vhImage.thumbnail.getLayoutParams().height = imgH;

                String imgPath = Keys.getFolderPhoto(photo.albumId) + photo.picture;
                imgPath = imgPath + "?w=" + imgW + "&h="+ imgH  + "&mode=crop";
                // Only the first cell logs its URL.
                if (position == 0) {
                    Log.e("WpDebug", "Wallpaper imgPath url: " + imgPath);
                }

                try {
                    if (glide != null) UIUtil.loadImage(glide, imgPath, vhImage.thumbnail);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    Keys.reportCrash(e);
                }

                String name = photo.getName();
                vhImage.txtName.setText(name);
                // coolFormat2 formats the vote and download counts as short display strings.
                vhImage.txtVote.setText(Function.coolFormat2(photo.voteCount));
                vhImage.txtDownload.setText(Function.coolFormat2(photo.downCount));

                vhImage.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else if (holder instanceof VHLoading) {
                ((VHLoading) holder).progressBar.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    public void addAll(List<Photo> photos) {
        // Photos are appended to the caller's shared list. This method does not notify the adapter
        // of the change.
        if (images == null) return;
        images.addAll(photos);
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    void checkAdsGo() {
        go();
    }

    void go() {
        // Needs ctx, which is set in onCreateViewHolder, and does nothing while intent is null.
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }

}
