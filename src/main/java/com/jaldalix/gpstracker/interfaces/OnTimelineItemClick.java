/*
 * Callback with two actions on a timeline item, opening its detail or its place detail, each
 * passing the position and the TimelineModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.TimelineModel;

public interface OnTimelineItemClick {

    void onTimelineDetail(int position, TimelineModel timelineModel);
    void onTimelinePlaceDetail(int position, TimelineModel timelineModel);

}
