/*
 * Holds an editable list of MainParties shown as rows with a name and a delete icon. addParty
 * appends and refreshes. When deletable is set, tapping a row's icon removes that row's position
 * from the list and refreshes. getView inflates a new row on every call, so each bind reads the
 * current list and the current deletable flag.
 */
package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.MainParties;

import java.util.ArrayList;
import java.util.List;

public class MainPartiesAdapter extends BaseAdapter {

    private Context context;
    private List<MainParties> parties;
    private boolean deletable = true;

    public MainPartiesAdapter(Context context) {
        this.context = context;
        this.parties = new ArrayList<MainParties>();
    }

    @Override
    public int getCount() {

        // setParties may set the list to null; the count is then 0.
        return parties == null ? 0 : parties.size();
    }

    @Override
    public Object getItem(int position) {
        return parties.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(R.layout.issue_person_item, null);
        TextView personName = (TextView) v.findViewById(R.id.person_name);
        ImageView img_del = (ImageView) v.findViewById(R.id.img_del);
        // A null entry leaves the name as the layout inflates it.
        if (parties.get(position) != null) {
            personName.setText(parties.get(position).getPartyName());
        }
        if (deletable) {
            img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured at bind; the refresh rebinds every row, so e.g.
                    // deleting row 1 of three moves the old third party to row 1 with a new
                    // captured position.
                    parties.remove(position);
                    MainPartiesAdapter.this.notifyDataSetChanged();
                }
            });
        }

        return v;
    }

    public void addParty(MainParties party) {
        parties.add(party);
        notifyDataSetChanged();
    }

    public List<MainParties> getParties() {
        return parties;
    }

    /**
     * Replaces the list by reference without refreshing; the new list shows on the next
     * notifyDataSetChanged.
     */
    public void setParties(List<MainParties> parties) {
        this.parties = parties;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
