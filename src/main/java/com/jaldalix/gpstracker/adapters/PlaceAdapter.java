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
import com.jaldalix.gpstracker.helpers.PlaceHelper;
import com.jaldalix.gpstracker.models.PlaceModel;

import java.util.List;

/**
 * Row adapter for a circle's places: type icon, name and fence radius. The rows hold nothing
 * focusable, so the list's item click (by position) reaches PlaceList.
 */
public class PlaceAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static inflater, replaced by every new adapter instance.
     */
    private static LayoutInflater inflater = null;
    private List<PlaceModel> data;

    public PlaceAdapter(Activity act, List<PlaceModel> objects) {
        activity = act;
        data = objects;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the places' own ids, unlike the other row adapters, whose ids are positions.
        return data.get(position).getPlaceId();
    }

    /**
     * Every field is set on each call, so nothing from a recycled row's previous place is left
     * showing.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_place_row, null);
        }

        ImageView placeIcon = view.findViewById(R.id.place_icon);
        TextView placeName = view.findViewById(R.id.place_name);
        TextView placeRadius = view.findViewById(R.id.place_radius);

        PlaceModel place = data.get(position);
        // The icon follows the place's type, so a recycled row never keeps another place's icon.
        placeIcon.setImageResource(new PlaceHelper().GetIcon(place.getType()));
        placeName.setText(place.getName());
        // The radius is stored in metres; the map marker uses the same text.
        placeRadius.setText(String.format(activity.getString(R.string.place_monitoring), place.getRadius()));

        return view;
    }
}
