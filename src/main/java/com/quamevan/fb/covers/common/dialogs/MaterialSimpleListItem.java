/*
 * Holds what a MaterialSimpleListAdapter row shows: an icon, a text, the icon's padding and the
 * colour of the circle behind it. A Builder resolves resources with its Context as each setter
 * runs, and build wraps the builder itself, so every getter reads the builder's fields at call
 * time.
 */
package com.quamevan.fb.covers.common.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * One row of a MaterialSimpleListAdapter: an icon on a coloured background and a line of text.
 */
public class MaterialSimpleListItem {
    /**
     * Not copied: a change made through the builder after build still shows through these getters.
     */
    private final Builder builder;

    private MaterialSimpleListItem(Builder builder) {
        this.builder = builder;
    }

    public Drawable getIcon() {
        return builder.icon;
    }

    public CharSequence getContent() {
        return builder.content;
    }

    public int getIconPadding() {
        return builder.iconPadding;
    }

    @ColorInt
    public int getBackgroundColor() {
        return builder.backgroundColor;
    }

    public static class Builder {
        private final Context context;
        protected Drawable icon;
        protected CharSequence content;
        int iconPadding;
        /**
         * With the transparent default, the circle behind the icon draws no visible colour.
         */
        int backgroundColor = Color.TRANSPARENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(@DrawableRes int iconRes) {
            // Resolved right away with the builder's context, so the item holds a Drawable, not a
            // resource id.
            this.icon = ContextCompat.getDrawable(context, iconRes);
            return this;
        }

        /**
         * The padding around the icon, in dp; kept in pixels.
         */
        public Builder iconPaddingDp(int paddingDp) {
            // Converted with the screen density: 8 dp at density 2.0 gives 16 px, and the cast
            // drops any fraction, so 8 dp at 1.5 gives 12 px.
            this.iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                    context.getResources().getDisplayMetrics());
            return this;
        }

        public Builder content(@StringRes int contentRes) {
            // getText rather than getString, so styled spans in the resource stay in the row's
            // text.
            this.content = context.getText(contentRes);
            return this;
        }

        public Builder backgroundColor(@ColorInt int color) {
            this.backgroundColor = color;
            return this;
        }

        public MaterialSimpleListItem build() {
            // The new item shares this builder instead of taking a snapshot.
            return new MaterialSimpleListItem(this);
        }
    }
}
