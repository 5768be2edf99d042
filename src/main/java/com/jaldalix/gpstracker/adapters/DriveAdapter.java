/*
 * Shows one row per member for speed alerts. Each row reuses the battery row layout with a
 * nickname, a round avatar and a switch. A tap on the switch stores the new state in that member's
 * SpeedModel and passes the position and model to the listener. getItem and getItemId return the
 * position, not the model.
 */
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
import com.jaldalix.gpstracker.interfaces.OnSpeedSwitchChange;
import com.jaldalix.gpstracker.models.SpeedModel;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

public class DriveAdapter extends BaseAdapter {
    private Activity activity;
    private static LayoutInflater inflater = null;
    private List<SpeedModel> data;
    /**
     * May be null; then taps toggle only the view, and the model and caller are left unchanged.
     */
    private OnSpeedSwitchChange onCheckedListener = null;

    public DriveAdapter(Activity act, List<SpeedModel> objects, OnSpeedSwitchChange listener) {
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
        // Returns the boxed position rather than the SpeedModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final SpeedModel member;
        View view = convertView;
        if (convertView == null) {
            // Uses the same row layout as the battery list, so it expects the same member_name,
            // status and mdAvatarProfile views.
            view = inflater.inflate(R.layout.list_member_battery_row, null);
        }

        TextView memberName = view.findViewById(R.id.member_name);
        SwitchCompat mSwitch = view.findViewById(R.id.status);
        ImageView rowAvatar = view.findViewById(R.id.mdAvatarProfile);

        member = data.get(position);
        memberName.setText(member.getNickName());
        // Set before the click listener is attached. A click listener does not react to
        // setChecked, so binding never reports a change.
        mSwitch.setChecked(member.getStatus());

        Utility util = new Utility(activity);
        // If no avatar bitmap comes back, the row's ImageView is left with its previous image.
        Bitmap profileBitmap = util.GetProfileAvatar(member.getAvatar(), member.getNickName(), position);
        if (profileBitmap != null) {
            ProcessImage processImage = new ProcessImage();
            Bitmap circleBitmap = processImage.getCircleBitmap(profileBitmap);
            rowAvatar.setImageBitmap(circleBitmap);
        }

        // Attached again on each bind, so a reused row reports the position it now shows.
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckedListener != null) {
                    SwitchCompat mSwitch = (SwitchCompat) view;
                    SpeedModel member = data.get(position);
                    // Writes the switch state into the model held in the list, so the next bind
                    // shows the same state.
                    member.setStatus(mSwitch.isChecked());
                    onCheckedListener.onCheckedChanged(position, member);
                }
            }
        });

        return view;

    }

}
