/*
 * A ListView that consumes every move event before dispatch, so the list cannot be scrolled by
 * dragging while taps and other events pass through normally.
 */
package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class PlanListView extends ListView {

    public PlanListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return true;
            default:
                return super.dispatchTouchEvent(ev);
        }
    }
}
