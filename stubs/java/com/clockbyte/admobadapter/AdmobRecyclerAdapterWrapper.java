// Stand-in for the clockbyte admobadapter's AdmobRecyclerAdapterWrapper (not served here): a
// RecyclerView adapter that would mix native ads into a wrapped adapter's rows. The ads stand-in
// never fills, so it passes the wrapped adapter through unchanged (item count, view types,
// create/bind and data-change notifications), and the ad placement settings have no effect.
package com.clockbyte.admobadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.EnumSet;

public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView reports moves one row at a time.
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public AdmobRecyclerAdapterWrapper(Context context, String adUnitId, EnumSet<EAdType> adTypes) {
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        this.adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public void setLimitOfAds(int limitOfAds) {
    }

    public void setFirstAdIndex(int firstAdIndex) {
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
    }

    public void setInstallAdsLayoutContext(InstallAppAdLayoutContext layoutContext) {
    }

    public void setContentAdsLayoutContext(ContentAdLayoutContext layoutContext) {
    }

    /** Would ask for fresh ads; the ads stand-in never fills, so there is nothing to update. */
    public void requestUpdateAd() {
    }

    @Override
    public int getItemCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }
}
