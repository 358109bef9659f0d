package com.quamevan.fb.covers.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into ClickListener calls with the row's view
 * and adapter position. Touches that land between rows, or on a row without an adapter position,
 * are ignored.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                try {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child == null || clickListener == null)
                        return;
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION)
                        clickListener.onLongClick(child, position);
                } catch (OutOfMemoryError ex) {
                } catch (Exception ex) {
                    Keys.reportCrash(ex);
                }
            }
        });
    }

    /**
     * Never intercepts, so scrolling and the rows' own touch handling go on as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        try {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event, so it can tell a tap from a scroll or a long press.
            if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
                int position = rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION)
                    clickListener.onClick(child, position);
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
