/*
 * List adapter for circles. Each row shows a title, a member count and a settings icon. Tapping
 * the title or the count calls onSwitchClick, and tapping the icon calls onSettingClick; each gets
 * the row's position and the CircleModel read from the current list at click time. updateData
 * replaces the list and triggers a redraw.
 */
package com.jaldalix.gpstracker.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.interfaces.OnCircleDetailClick;
import com.jaldalix.gpstracker.models.CircleModel;

import java.util.List;

public class CircleAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private List<CircleModel> data;
    /**
     * May be null; then every tap in a row is ignored.
     */
    private OnCircleDetailClick onCircleDetailClick = null;

    public CircleAdapter(Activity act, List<CircleModel> circles, OnCircleDetailClick listner) {
        activity = act;
        data = circles;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onCircleDetailClick = listner;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Uses the circle's id as the row id, so it does not change when rows move.
        return data.get(position).getCircleId();

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final CircleModel circle;
        View view = convertView;
        if (convertView == null)
            view = inflater.inflate(R.layout.list_circle_row, null);

        TextView title = view.findViewById(R.id.circle_title);
        TextView membercount = view.findViewById(R.id.people_count);
        ImageView settings = view.findViewById(R.id.circle_setting);

        circle = data.get(position);
        title.setText(circle.getTitle());
        // Converted to a String because setText(int) would treat the number as a string resource
        // id.
        membercount.setText(String.valueOf(circle.getMembers()));

        // The title and the count share the same callback, so either one opens the same action for
        // that circle.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCircleDetailClick != null) {
                    // Read at click time from whichever list data holds then, so the position is
                    // resolved after any updateData call.
                    CircleModel circle = data.get(position);
                    onCircleDetailClick.onSwitchClick(position, circle);
                }
            }
        });

        membercount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCircleDetailClick != null) {
                    CircleModel circle = data.get(position);
                    onCircleDetailClick.onSwitchClick(position, circle);
                }
            }
        });

        // Only the settings icon goes to onSettingClick.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCircleDetailClick != null) {
                    CircleModel circle = data.get(position);
                    onCircleDetailClick.onSettingClick(position, circle);
                }
            }
        });

        return view;
    }

    public void updateData(List<CircleModel> circles) {
        // Keeps the given reference and rebinds the visible rows. Listeners attached earlier read
        // from this new list on their next click.
        data = circles;
        notifyDataSetChanged();
    }
}
