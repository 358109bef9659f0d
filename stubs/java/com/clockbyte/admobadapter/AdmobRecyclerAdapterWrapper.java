// Stand-in for the clockbyte admobadapter's AdmobRecyclerAdapterWrapper (not served here): a
// RecyclerView adapter that would mix native ads into a wrapped adapter's rows. The ads stand-in
// never fills, so it passes the wrapped adapter through unchanged: item count, view types,
// create/bind and data-change notifications.
package com.clockbyte.admobadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.EnumSet;
import java.util.List;

public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final String adUnitId;
    private final EnumSet<EAdType> adTypes;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int limitOfAds;
    private int firstAdIndex;
    private int noOfDataBetweenAds;
    private InstallAppAdLayoutContext installAdsLayoutContext;
    private ContentAdLayoutContext contentAdsLayoutContext;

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
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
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
            // The stand-in moves one row at a time, as RecyclerView only reports single moves.
            for (int i = 0; i < itemCount; i++)
                notifyItemMoved(fromPosition + i, toPosition + i);
        }
    };

    public AdmobRecyclerAdapterWrapper(Context context, String adUnitId, EnumSet<EAdType> adTypes) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adTypes = adTypes;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        if (this.adapter != null)
            this.adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setInstallAdsLayoutContext(InstallAppAdLayoutContext layoutContext) {
        this.installAdsLayoutContext = layoutContext;
    }

    public void setContentAdsLayoutContext(ContentAdLayoutContext layoutContext) {
        this.contentAdsLayoutContext = layoutContext;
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
        return adapter != null ? adapter.getItemViewType(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return adapter != null ? adapter.getItemId(position) : RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (adapter == null)
            throw new IllegalStateException("No adapter set on AdmobRecyclerAdapterWrapper");
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (adapter != null)
            adapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (adapter != null)
            adapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (adapter != null)
            adapter.onViewRecycled(holder);
    }
}
