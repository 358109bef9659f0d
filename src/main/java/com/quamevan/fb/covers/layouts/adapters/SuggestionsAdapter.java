/*
 * Shows search suggestions from a Cursor as one-line rows: newView inflates the platform's
 * single-TextView layout, and bindView puts the current row's SUGGEST_COLUMN_TEXT_1 text into it.
 */
package com.quamevan.fb.covers.layouts.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        try {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            TextView tv = (TextView) view;
            // When the column is missing, getColumnIndex returns -1 and getString throws; the
            // error is swallowed and the row keeps no text.
            String text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            tv.setText(text);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }
}
