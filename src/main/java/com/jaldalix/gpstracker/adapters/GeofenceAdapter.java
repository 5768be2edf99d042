package com.jaldalix.gpstracker.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.interfaces.OnFenceSwitchClick;
import com.jaldalix.gpstracker.models.GeoMemberModel;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

/**
 * Row adapter for a place's per-member alerts: each member has an arrive (Enter) and a leave
 * (Leave) switch. Ids are positions.
 */
public class GeofenceAdapter extends BaseAdapter {
    /**
     * Needed both for the inflater and for the Utility that builds avatars.
     */
    private Activity activity;
    /**
     * Static inflater, replaced by every new adapter instance.
     */
    private static LayoutInflater inflater = null;
    private List<GeoMemberModel> data;
    private OnFenceSwitchClick onCheckedListener = null;

    public GeofenceAdapter(Activity act, List<GeoMemberModel> objects, OnFenceSwitchClick listener) {
        activity = act;
        data = objects;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onCheckedListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the member. Callers must look up the member in data
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // Inflated with no parent, so the row root's own layout parameters are ignored.
            view = inflater.inflate(R.layout.list_geofence_row, null);
        }

        TextView memberName = view.findViewById(R.id.member_name);
        SwitchCompat switchEnter = view.findViewById(R.id.switch_enter);
        SwitchCompat switchLeave = view.findViewById(R.id.switch_leave);
        ImageView rowAvatar = view.findViewById(R.id.mdAvatarProfile);

        GeoMemberModel member = data.get(position);
        memberName.setText(member.getNickName());
        // Click listeners are used rather than checked-change listeners, so these setChecked calls
        // while binding send nothing.
        switchEnter.setChecked(member.getEnter());
        switchLeave.setChecked(member.getLeave());

        // A null avatar leaves whatever image a recycled row held.
        Utility util = new Utility(activity);
        // The avatar is built from the picture, or from the nickname when there is none.
        Bitmap profileBitmap = util.GetProfileAvatar(member.getAvatar(), member.getNickName(), position);
        if (profileBitmap != null) {
            ProcessImage processImage = new ProcessImage();
            // The bitmap is cropped to a circle here before it is shown.
            rowAvatar.setImageBitmap(processImage.getCircleBitmap(profileBitmap));
        }

        // Listeners are rebound on every bind to this row's current position. The model takes the
        // new switch state before the listener gets it, so the update carries both flags.
        switchEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckedListener != null) {
                    // The member is looked up at click time from the shared list, so the same
                    // object the list holds is changed.
                    GeoMemberModel member = data.get(position);
                    member.setEnter(((SwitchCompat) view).isChecked());
                    onCheckedListener.onCheckedClick(position, member);
                }
            }
        });
        switchLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckedListener != null) {
                    GeoMemberModel member = data.get(position);
                    member.setLeave(((SwitchCompat) view).isChecked());
                    onCheckedListener.onCheckedClick(position, member);
                }
            }
        });

        return view;
    }
}
