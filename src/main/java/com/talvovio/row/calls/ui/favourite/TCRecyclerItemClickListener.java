/*
 * Turns touches on a RecyclerView's rows into item click and long-click callbacks. A
 * GestureDetector built in the constructor watches the touch stream. onInterceptTouchEvent feeds
 * events that land on a child into the detector, and when a tap completes it finds that child's
 * adapter position and calls onItemClick. Long presses are reported from the detector's own
 * onLongPress callback, not from the intercept path.
 */
package com.talvovio.row.calls.ui.favourite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TCRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    @Nullable
    GestureDetector gestureDetector;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View v, int position);
    }

    public TCRecyclerItemClickListener(Context context, @NonNull final RecyclerView recyclerView,
                                       OnItemClickListener listener) {
        mListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, which is the signal onInterceptTouchEvent waits for before firing
                // onItemClick.
                return true;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent e) {
                // The press coordinates locate the row, so a long press over empty space between
                // or below rows finds null and reports nothing.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (childView != null && mListener != null) {
                    mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {

        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // The child and listener checks short-circuit first, so events outside any row never reach
        // the detector. Returning true intercepts the event, so the child view itself does not
        // also handle the tap.
        if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));

            return true;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
