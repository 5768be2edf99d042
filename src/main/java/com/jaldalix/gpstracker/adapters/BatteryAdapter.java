/*
 * Shows one row per member with a nickname, a round avatar and an on/off switch. A tap on the
 * switch writes the new state into that member's model in the list and passes the position and
 * model to the listener. getItem and getItemId both return the position, not the model.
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
import com.jaldalix.gpstracker.interfaces.OnBatterySwitchChange;
import com.jaldalix.gpstracker.models.BatteryModel;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

public class BatteryAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private List<BatteryModel> data;
    /**
     * May be null; then switch taps still toggle the view, but the model is not updated and nobody
     * is told.
     */
    private OnBatterySwitchChange onCheckedListener = null;

    public BatteryAdapter(Activity act, List<BatteryModel> objects, OnBatterySwitchChange listener) {
        activity = act;
        data = objects;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            onCheckedListener = listener;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the BatteryModel; callers that need the model must read
        // it from their own list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final BatteryModel member;
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_member_battery_row, null);
        }

        TextView memberName = view.findViewById(R.id.member_name);
        SwitchCompat mSwitch = view.findViewById(R.id.status);
        ImageView rowAvatar = view.findViewById(R.id.mdAvatarProfile);

        member = data.get(position);
        memberName.setText(member.getNickName());
        // Set during binding and before the click listener is attached. A click listener is used
        // rather than a check-change listener, so this setChecked call never reports a change.
        mSwitch.setChecked(member.getStatus());

        Bitmap profileBitmap = null;
        Utility util = new Utility(activity);
        // The avatar is built from the member's avatar, nickname and position. If it is null, the
        // ImageView keeps whatever image it already had.
        profileBitmap = util.GetProfileAvatar(member.getAvatar(), member.getNickName(), position);
        if (profileBitmap != null) {
            ProcessImage processImage = new ProcessImage();
            Bitmap circleBitmap = processImage.getCircleBitmap(profileBitmap);
            rowAvatar.setImageBitmap(circleBitmap);
        }

        // A new listener is attached on every bind, so a reused row reports the position it
        // currently shows.
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckedListener != null) {
                    SwitchCompat mSwitch = (SwitchCompat) view;
                    BatteryModel member = data.get(position);
                    // Updates the model in the shared list, so the row keeps the new state when it
                    // is bound again.
                    member.setStatus(mSwitch.isChecked());
                    onCheckedListener.onCheckedChanged(position, member);
                }
            }
        });

        return view;
    }
}
