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

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

/**
 * Row adapter for the members the user's location is shared with: avatar and name only. Ids are
 * positions.
 */
public class ShareAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static inflater, replaced by every new adapter instance.
     */
    private static LayoutInflater inflater = null;
    private List<MemberModel> data;

    public ShareAdapter(Activity act, List<MemberModel> objects) {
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
        // Returns the position, not the member; callers map it back through their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse.
            view = inflater.inflate(R.layout.list_share_row, null);
        }

        TextView memberName = view.findViewById(R.id.member_name);
        ImageView rowAvatar = view.findViewById(R.id.mdAvatarProfile);

        MemberModel member = data.get(position);
        // The name is set on every bind, so a recycled row never shows the previous member's name.
        memberName.setText(member.getNickName());

        // A null avatar leaves whatever image a recycled row held.
        Utility util = new Utility(activity);
        Bitmap profileBitmap = util.GetProfileAvatar(member.getAvatar(), member.getNickName(), position);
        if (profileBitmap != null) {
            ProcessImage processImage = new ProcessImage();
            // The avatar is cropped to a circle here before it is shown.
            rowAvatar.setImageBitmap(processImage.getCircleBitmap(profileBitmap));
        }

        return view;
    }
}
