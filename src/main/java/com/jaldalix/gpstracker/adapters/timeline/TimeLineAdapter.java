/*
 * RecyclerView adapter for a timeline of TimelineModel entries. Each row gets a marker chosen by
 * the entry's type string, a time-range and date label, a title, and, for trips, a map of the
 * route. getItemViewType asks TimelineView for a type built from position and item count, and the
 * holder passes that type to its line view. Row taps go to the listener, and binding reuses the
 * context and inflater taken from the parent when holders are created.
 */
package com.jaldalix.gpstracker.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.interfaces.OnTimelineItemClick;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.models.timeline.Orientation;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.jaldalix.gpstracker.utils.VectorDrawableUtils;

import in.jaldalix.timelineview.TimelineView;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {

    private static final String TAG = "Timeline";
    private List<TimelineModel> mFeedList;
    private LayoutInflater mLayoutInflater;
    private Orientation mOrientation;
    private boolean mWithLinePadding;
    private Context mContext;
    private OnTimelineItemClick listener = null;

    public TimeLineAdapter(
        List<TimelineModel> feedList, Orientation orientation, boolean withLinePadding,
        OnTimelineItemClick listener
    ) {
        mFeedList = feedList;
        mOrientation = orientation;
        mWithLinePadding = withLinePadding;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // TimelineView computes the type from the position and the total count, and
        // onCreateViewHolder hands it to the holder's initLine.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // mContext is read by onBindViewHolder, which works because RecyclerView creates a holder
        // before binding it.
        mContext = viewGroup.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(R.layout.list_item_timeline_row, viewGroup, false);
        final TimeLineViewHolder viewHolder = new TimeLineViewHolder(view , viewType);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of being captured at bind time, so a
                // row that has moved still reports its current index.
                int viewHolderPosition = viewHolder.getAdapterPosition();
                final TimelineModel model = mFeedList.get(viewHolderPosition);
                // Only the exact, case-sensitive string "TRIP" opens trip detail. Every other
                // type, including other casings, goes to place detail.
                if (model.getType().equals("TRIP")) {
                    listener.onTimelineDetail(viewHolderPosition, model);
                } else {
                    listener.onTimelinePlaceDetail(viewHolderPosition, model);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, final int position) {
        TimelineModel timelineModel = mFeedList.get(position);
        // Types are matched ignoring case, and any type not listed falls through to the default
        // marker below.
        if (timelineModel.getType().equalsIgnoreCase("RANDOM")) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(
                mContext,
                R.drawable.ic_marker_active,
                android.R.color.darker_gray
            ));
        } else if (timelineModel.getType().equalsIgnoreCase("GEOFENCE")) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(
                mContext,
                R.drawable.ic_map_circle,
                R.color.colorPrimary
            ));
        } else if (timelineModel.getType().equalsIgnoreCase("TRIP")) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(
                mContext,
                R.drawable.ic_car,
                R.color.colorPrimary
            ));
        } else {
            // The default case uses the two-argument setMarker, passing the drawable and a colour
            // already resolved from the resource.
            holder.mTimelineView.setMarker(
                ContextCompat.getDrawable(mContext, R.drawable.ic_marker), 
                ContextCompat.getColor(mContext, R.color.colorPrimary)
            );
        }
        
        // The time label uses both start and end times, and the date label uses the start time
        // alone.
        holder.mTime.setText(
                DateTimeUtils.getTimelineTimeTitle(
                    timelineModel.getStartTime(), timelineModel.getEndTime()
                )    
        );
        
        holder.mDate.setText(
                DateTimeUtils.getTimelineDateTitle(timelineModel.getStartTime())
        );

        if (timelineModel.getType().equalsIgnoreCase("TRIP")) {
            // The model is stored as the MapView's tag because onMapReady reads the route from
            // there when the map arrives later.
            holder.mapView.setTag(timelineModel);
            holder.mapView.setClickable(false);
            holder.mapView.setVisibility(View.VISIBLE);
            // initializeMapView runs on every trip bind, so a recycled holder asks for its map
            // again and redraws it for the new model.
            holder.initializeMapView();
            holder.mMessage.setText(timelineModel.getTitle());
        } else if (timelineModel.getType().equalsIgnoreCase("GEOFENCE")) {
            holder.mMessage.setText(timelineModel.getTitle());
            // Hiding the map is needed because a recycled holder may have shown a trip map before.
            holder.mapView.setVisibility(View.GONE);
        } else {
            holder.mapView.setVisibility(View.GONE);
            holder.mMessage.setText(timelineModel.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, not an exception.
        return (mFeedList != null ? mFeedList.size() : 0);
    }

}
