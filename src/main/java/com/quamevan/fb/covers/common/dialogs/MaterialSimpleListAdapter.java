/*
 * Supplies the rows of a MaterialDialog list and sends taps back to a Callback. Items are appended
 * with add, which also tells the RecyclerView about the new row. Each view holder keeps a link to
 * this adapter, so a click goes from the holder through onRowClicked to the callback, along with
 * the dialog stored by setDialog. Binding reads the same dialog to pick up the builder's item text
 * colour, so rows bound before setDialog runs keep the layout's own colour.
 */
package com.quamevan.fb.covers.common.dialogs;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDAdapter;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon-and-text rows for MaterialDialog.Builder.adapter. The dialog hands itself over through
 * setDialog when it is built, so a tap can report the dialog, the row's index and its item.
 */
public class MaterialSimpleListAdapter extends RecyclerView.Adapter<MaterialSimpleListAdapter.SimpleListVH>
        implements MDAdapter {

    public interface Callback {
        void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item);
    }

    /**
     * Rows in display order; a row's index here is the index passed to the callback.
     */
    private final List<MaterialSimpleListItem> items;
    private final Callback callback;
    /**
     * Null until setDialog runs; binding and clicks both allow for that.
     */
    private MaterialDialog dialog;

    public MaterialSimpleListAdapter(Callback callback) {
        this.items = new ArrayList<>(4);
        this.callback = callback;
    }

    public void add(MaterialSimpleListItem item) {
        items.add(item);
        // The new item is always last, so its position is size minus one; a list of 3 announces
        // position 2.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public SimpleListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout's own parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.md_simplelist_item, parent, false);
        return new SimpleListVH(view, this);
    }

    @Override
    public void onBindViewHolder(SimpleListVH holder, int position) {
        // Any exception while binding goes to Keys.reportCrash instead of reaching the
        // RecyclerView, which can leave a row only partly filled.
        try {
            MaterialSimpleListItem item = items.get(position);
            if (item.getIcon() != null) {
                holder.icon.setImageDrawable(item.getIcon());
                // The builder's padding is already in pixels and is applied equally on all four
                // sides, which shrinks the icon inside its circle.
                holder.icon.setPadding(item.getIconPadding(), item.getIconPadding(),
                        item.getIconPadding(), item.getIconPadding());
                // The colour fills a circle behind the icon.
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(item.getBackgroundColor());
                holder.icon.setBackground(circle);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so a row without an icon gives that space to the
                // title.
                holder.icon.setVisibility(View.GONE);
            }
            // The dialog's item colour keeps the text readable on its theme.
            if (dialog != null) {
                int color = dialog.getBuilder().getItemColor();
                // Color.TRANSPARENT is 0, so an unset colour of 0 leaves the text colour from the
                // layout.
                if (color != 0 && color != Color.TRANSPARENT)
                    holder.title.setTextColor(color);
            }
            holder.title.setText(item.getContent());
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void onRowClicked(int index) {
        // getAdapterPosition gives NO_POSITION (-1) when the holder has no current position, for
        // example while its row is being removed; such clicks and any index past the end are
        // dropped.
        if (callback == null || index < 0 || index >= items.size())
            return;
        // The dialog argument is null if setDialog never ran.
        callback.onMaterialListItemSelected(dialog, index, items.get(index));
    }

    static class SimpleListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        /**
         * Lets a click reach onRowClicked without an inner (non-static) class.
         */
        final MaterialSimpleListAdapter adapter;

        SimpleListVH(View itemView, MaterialSimpleListAdapter adapter) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            this.adapter = adapter;
            // The whole row is the click target, not only the icon or title.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the position at click time, so a row that has moved since binding still
            // reports its current index.
            adapter.onRowClicked(getAdapterPosition());
        }
    }
}
