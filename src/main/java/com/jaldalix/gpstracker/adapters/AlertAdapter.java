/*
 * List adapter for alerts. Each row shows the member's nickname, the event time formatted by
 * DateTimeUtils and a sentence chosen by the alert's numeric code. Rows come from a reused view
 * when the list offers one, otherwise they are inflated. updateData swaps in a new list and asks
 * the list to redraw.
 */
package com.jaldalix.gpstracker.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.AlertModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;

import java.util.List;

public class AlertAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so all instances share it; each constructor replaces it with one from its own
     * activity.
     */
    private static LayoutInflater inflater = null;
    private List<AlertModel> data;

    public AlertAdapter(Activity act, List<AlertModel> alerts) {
        activity = act;
        data = alerts;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The alert's own id is used as the row id, not the position.
        return data.get(position).getAlertId();

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final AlertModel alert;
        View view = convertView;
        // Inflates a row only when the list offers none to reuse; a reused row has its text
        // overwritten below.
        if (convertView == null)
            view = inflater.inflate(R.layout.list_alert_row, null);

        TextView memberName = view.findViewById(R.id.member_name);
        TextView alertTime = view.findViewById(R.id.alert_time);
        TextView details = view.findViewById(R.id.details);

        alert = data.get(position);
        memberName.setText(alert.getNickName());
        alertTime.setText(DateTimeUtils.getTime(alert.getEventTime()));
        // Codes 1 to 6 each set a sentence, and codes 2, 5 and 6 add the place name; for example,
        // code 5 with place "Home" gives "arrived @ Home". Other codes set no text here.
        switch (alert.getCode()) {
            case 1:
                details.setText("requested for help");
                break;
            case 2:
                details.setText("checked in @ " + alert.getPlaceName());
                break;
            case 3:
                details.setText("had low battery");
                break;
            case 4:
                details.setText("was driving on high speed");
                break;
            case 5:
                details.setText("arrived @ " + alert.getPlaceName());
                break;
            case 6:
                details.setText("left " + alert.getPlaceName());
                break;
            }

        return view;
    }

    public void updateData(List<AlertModel> alerts) {
        // Keeps the given list reference rather than a copy; notifyDataSetChanged makes the list
        // call getView again for visible rows.
        data = alerts;
        notifyDataSetChanged();
    }
}
