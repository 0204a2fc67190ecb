/*
 * Lists locally saved issue drafts, showing each one's subject, occurrence date and content. A
 * delete link asks for confirmation, removes the draft from local storage and from the shared
 * list, then redraws the list. Tapping a row opens an editing fragment in the host activity's
 * content frame and passes it the draft as an argument.
 */
package com.aldelin.sgcp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.DraftEditFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.LocalDataDao;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftIssueAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The list is held by reference, so a deletion here also removes the draft from the caller's
     * list.
     */
    private ArrayList<IssueCheck> issues = null;

    public DraftIssueAdapter(Context context, ArrayList<IssueCheck> issues) {
        this.context = context;
        this.issues = issues;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null == issues ? 0 : issues.size();
    }

    @Override
    public Object getItem(int position) {
        return issues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder on recycled rows. Both listeners are set again on each bind so they
     * capture this row's position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        IssueViewHolder drafiViewHolder = null;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_draftissue_item, parent, false);
            drafiViewHolder = new IssueViewHolder();

            drafiViewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.issue_title);
            drafiViewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.issue_time);
            drafiViewHolder.deleteView = (TextView) convertView
                    .findViewById(R.id.issue_delete);
            drafiViewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.issue_content);
            convertView.setTag(drafiViewHolder);

        } else {
            drafiViewHolder = (IssueViewHolder) convertView.getTag();
        }

        // Every draft needs a non-null getIssueNew, since it is read three times per row.
        drafiViewHolder.titleView.setText(issues.get(position)
                .getIssueNew().getSubject());
        drafiViewHolder.timeView.setText(issues.get(position)
                .getIssueNew().getOccurDate());
        drafiViewHolder.contentView.setText(issues.get(position)
                .getIssueNew().getIssueContent());

        drafiViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage("确定删除该事件草稿吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        LocalDataDao localData = new LocalDataDao(
                                                context);
                                        // The success toast shows only when deleteIssueDraft
                                        // returns more than 0, yet the list entry is removed
                                        // either way.
                                        if (localData
                                                .deleteIssueDraft(issues.get(position)
                                                        .getId()) > 0) {
                                            ToastUtil.show("删除成功!", false);
                                        }
                                        // Removing the draft shifts later drafts down by one.
                                        // notifyDataSetChanged rebinds the rows so their captured
                                        // positions match again.
                                        issues.remove(position);
                                        notifyDataSetChanged();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be a FragmentActivity; any other context throws
                // ClassCastException here.
                FragmentManager fragmentManager =((FragmentActivity) context).getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = new DraftEditFragment();

                Bundle bundle = new Bundle();
                // The draft is passed under the key issueCheck, together with action Add and a
                // fixed title string.
                bundle.putSerializable("issueCheck", (Serializable) issues.get(position));
                bundle.putSerializable("action", Action.Add);
                bundle.putString("draftTitle", "草稿修改");

                fragment.setArguments(bundle);

                // Replacing the fragment and adding the transaction to the back stack lets the
                // back button return to this list.
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        return convertView;
    }

    /**
     * Caches a row's four text views so getView skips findViewById on recycled views.
     */
    private class IssueViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView deleteView;
        private TextView contentView;
    }
}
