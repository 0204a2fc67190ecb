/*
 * Lists IssueLogNew entries one row each: a title line built from the creating user, the deal time
 * and the deal description, and a message line holding the content after a fixed label. Rows are
 * recycled through an IssueLogViewHolder stored in the view's tag.
 */
package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.IssueLogNew;

import java.util.List;

public class IssueLogAdapter extends BaseAdapter {

    private Context context;
    private List<IssueLogNew> logs;

    public IssueLogAdapter(Context context, List<IssueLogNew> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view.
        if (logs != null)
            return logs.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the log entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class IssueLogViewHolder {
        public TextView title;
        public TextView message;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IssueLogViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_flow_layout, null);
            holder = new IssueLogViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            TextView annex = (TextView) convertView.findViewById(R.id.annex);
            convertView.setTag(holder);
        } else {
            holder = (IssueLogViewHolder) convertView.getTag();
        }

        // Parts are joined by plain concatenation: user "A", time "T" and description "D" give "A
        // 于TD", with no space before the description.
        String title = logs.get(position).getCreateUser() + " 于"
                + logs.get(position).getDealTime()
                + logs.get(position).getDealDescription();
        holder.title.setText(title);
        String message = logs.get(position).getContent();
        // String concatenation turns null content into the text "null".
        holder.message.setText("留言 ：" + message);

        // Set on every bind so long messages can scroll inside the row.
        holder.message.setMovementMethod(ScrollingMovementMethod.getInstance());

        return convertView;
    }

}
