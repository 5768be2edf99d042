/*
 * List adapter for emergency contacts. Each row shows the full name, the country code with the
 * phone number, the email, a remove icon and a profile icon. The remove icon passes the row's
 * position and contact to the delete listener. The profile icon is gray for a contact who has not
 * accepted and orange for one who has. Tapping a gray icon opens an SMS composer addressed to the
 * contact's phone with an invite message; tapping an orange one does nothing.
 */
package com.jaldalix.gpstracker.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.interfaces.OnEmergencyContactDeleteClick;
import com.jaldalix.gpstracker.models.EmergencyModel;

import java.util.List;

public class EmergencyAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private List<EmergencyModel> data;
    /**
     * May be null; then the remove icon does nothing.
     */
    private OnEmergencyContactDeleteClick onContactDeleteClick = null;

    public EmergencyAdapter(Activity act, List<EmergencyModel> contacts, OnEmergencyContactDeleteClick listner) {
        activity = act;
        data = contacts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onContactDeleteClick = listner;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final EmergencyModel member;
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_emergency_contact_row, null);
        }

        TextView memberName = view.findViewById(R.id.member_name);
        TextView memberPhone = view.findViewById(R.id.member_phone);
        TextView memberEmail = view.findViewById(R.id.member_email);
        ImageView btnRemove = view.findViewById(R.id.btnRemove);
        final ImageView btnProfile = view.findViewById(R.id.mProfile);

        // The remove handler reads data.get(position) when clicked. The profile handler below
        // instead keeps the model bound at this moment.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onContactDeleteClick != null) {
                    EmergencyModel member = data.get(position);
                    onContactDeleteClick.onDeleteContact(position, member);
                }
            }
        });

        member = data.get(position);
        memberName.setText(member.getFirstName() + " " + member.getLastName());
        // Country code and number are joined with a space, for example "+1" and "5550100" give "+1
        // 5550100".
        memberPhone.setText(member.getCode() + " " + member.getPhone());
        memberEmail.setText(member.getEmail());

        if (!member.getAccepted()) {
            // SRC_IN fills the icon's shape with the solid color, so only the color shows the
            // accepted state.
            btnProfile.setColorFilter(ContextCompat.getColor(activity, R.color.colorGray), PorterDuff.Mode.SRC_IN);
        } else {
            btnProfile.setColorFilter(ContextCompat.getColor(activity, R.color.colorOrange), PorterDuff.Mode.SRC_IN);
        }

        // Captures the final local member, so a reused row's new listener uses the contact it was
        // last bound to.
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!member.getAccepted()) {
                    // The help_invite format string gets the contact's guid as its argument.
                    String message = String.format(activity.getString(R.string.help_invite), member.getGuid());
                    // An ACTION_SENDTO intent with a smsto: URI goes to SMS apps. sms_body fills
                    // in the message, and compose_mode is passed as an extra as well.
                    Uri uri = Uri.parse("smsto:" + member.getPhone());
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    smsIntent.putExtra("sms_body", message);
                    smsIntent.putExtra("compose_mode", true);
                    activity.startActivity(smsIntent);
                }
            }
        });

        return view;

    }

}
