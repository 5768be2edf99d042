package com.jaldalix.gpstracker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.FAQModel;

import java.util.List;

/**
 * Expandable list adapter for one FAQ topic: each group is a question and its one child is the
 * answer, shown from its HTML markup. Titles and questions are in the same order, so a group
 * position indexes both lists.
 */
public class FAQListAdapter extends BaseExpandableListAdapter {

    /**
     * Static and replaced by each new adapter, so it always comes from the latest activity.
     */
    private static LayoutInflater inflater = null;
    private List<String> titles;
    private List<FAQModel> data;

    /**
     * faqs must hold at least as many entries as questionTitles, in the same order. Otherwise
     * getChild and getChildView index past its end.
     */
    public FAQListAdapter(Activity act, List<String> questionTitles, List<FAQModel> faqs) {
        titles = questionTitles;
        data = faqs;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // The number of questions comes from titles, not from faqs.
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One answer per question.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw markup. Only getChildView turns it into styled text.
        return data.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // Inflated with no parent, so the row root's own layout parameters are ignored.
            view = inflater.inflate(R.layout.list_faq_question_row, null);
        }
        TextView question = view.findViewById(R.id.faq_question);
        question.setText(titles.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_faq_answer_row, null);
        }
        TextView answer = view.findViewById(R.id.faq_answer);
        // The answers are written with tags such as <br>, <b> and <li>.
        answer.setText(Html.fromHtml(data.get(groupPosition).getAnswer()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for a child click listener to receive taps on an answer.
        return true;
    }
}
