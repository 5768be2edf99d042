/*
 * List adapter for FAQ groups. Each row shows a group title and an icon whose drawable is looked
 * up at runtime by the name stored in the model. getItem and getItemId return the position.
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
import com.jaldalix.gpstracker.models.FAQGroupModel;

import java.util.List;

public class FAQGroupAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private List<FAQGroupModel> data;

    public FAQGroupAdapter(Activity act, List<FAQGroupModel> groups) {
        activity = act;
        data = groups;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the FAQGroupModel.
        return position;
    }

    public long getItemId(int position) {
        return position;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final FAQGroupModel group;
        View view = convertView;
        if (convertView == null)
            view = inflater.inflate(R.layout.list_faq_group_row, null);

        TextView groupTitle = view.findViewById(R.id.group_title);
        ImageView faqIcon = view.findViewById(R.id.faq_group_icon);

        group = data.get(position);
        groupTitle.setText(group.getTitle());
        // The context is taken from the icon view so the drawable lookup uses this app's package
        // and resources.
        Context context = faqIcon.getContext();
        // getIdentifier turns a name such as "ic_help" into its R.drawable id. If no drawable has
        // that name it returns 0, and setImageResource(0) leaves the icon empty.
        int faqResourceId = context.getResources().getIdentifier(group.getIcon(), "drawable", context.getPackageName());
        faqIcon.setImageResource(faqResourceId);

        return view;
    }
}
