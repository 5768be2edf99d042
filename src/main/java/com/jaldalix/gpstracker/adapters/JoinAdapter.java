package com.jaldalix.gpstracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

/**
 * Recycler adapter for the members of a circle about to be joined (JoinActivity's horizontal
 * list): avatar and nickname per member.
 */
public class JoinAdapter extends RecyclerView.Adapter<JoinAdapter.MemberViewHolder> {

    private Context context;
    private List<MemberModel> data;

    public JoinAdapter(Context ctx, List<MemberModel> members) {
        context = ctx;
        data = members;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent for its layout parameters but not attached, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_join_member_row, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        MemberModel member = data.get(position);
        holder.memberName.setText(member.getNickName());
        // With no picture and no nickname the default picture is shown; setting it also clears a
        // recycled row's previous avatar.
        Bitmap profileBitmap = new Utility(context).getCircleProfile(member.getAvatar(), member.getNickName(), position);
        if (profileBitmap != null) {
            holder.memberAvatar.setImageBitmap(profileBitmap);
        } else {
            holder.memberAvatar.setImageResource(R.drawable.ic_user);
        }
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it show only after a notify call.
        return data.size();
    }

    /**
     * Holds one member's avatar and name views.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView memberAvatar;
        TextView memberName;

        MemberViewHolder(View view) {
            super(view);
            // Looked up once per holder, so binding does no view searches.
            memberAvatar = view.findViewById(R.id.mdAvatarProfile);
            memberName = view.findViewById(R.id.member_name);
        }
    }
}
