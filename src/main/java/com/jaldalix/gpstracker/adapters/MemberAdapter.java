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
import com.jaldalix.gpstracker.interfaces.OnMemberDeleteClick;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

/**
 * Row adapter for a circle's members (EditCircle): avatar and name, and a remove button that only
 * the circle's owner sees, on every member but themselves.
 */
public class MemberAdapter extends BaseAdapter {

    /**
     * Held as an Activity because Utility is built from it on every bind.
     */
    private Activity activity;
    /**
     * Static inflater, replaced by every new adapter instance.
     */
    private static LayoutInflater inflater = null;
    private boolean isOwner;
    private List<MemberModel> data;
    private OnMemberDeleteClick onMemberDeleteClick = null;

    public MemberAdapter(Activity act, boolean owner, List<MemberModel> members, OnMemberDeleteClick listener) {
        activity = act;
        isOwner = owner;
        data = members;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onMemberDeleteClick = listener;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the member; the delete callback and callers read members from the
     * list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final because the remove button's listener captures it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_member_row, null);
        }

        TextView memberName = view.findViewById(R.id.member_name);
        ImageView rowAvatar = view.findViewById(R.id.mdAvatarProfile);
        ImageView btnRemove = view.findViewById(R.id.btnRemove);

        MemberModel member = data.get(position);
        memberName.setText(member.getNickName());

        // With no picture and no nickname the default picture is shown; setting it also clears a
        // recycled row's previous avatar.
        Bitmap profileBitmap = new Utility(activity).getCircleProfile(member.getAvatar(), member.getNickName(), position);
        if (profileBitmap != null) {
            rowAvatar.setImageBitmap(profileBitmap);
        } else {
            rowAvatar.setImageResource(R.drawable.ic_user);
        }

        // Only the owner removes members; the owner leaves through the circle's delete link
        // instead of removing themselves.
        btnRemove.setVisibility(isOwner && !member.getSelf() ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind, so a recycled row reports its current position,
        // not the one it was first built for.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMemberDeleteClick != null) {
                    // The member is read from the list when clicked, so it is whoever holds that
                    // position at that moment.
                    onMemberDeleteClick.onDeleteMember(position, data.get(position));
                }
            }
        });

        return view;
    }
}
