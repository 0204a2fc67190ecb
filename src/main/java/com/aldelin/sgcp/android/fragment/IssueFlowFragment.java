/*
 * Shows a list of issue log records. onCreate reads the list from the fragment's arguments, and
 * onCreateView inflates the layout and binds that list to its ListView through an IssueLogAdapter.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.adapter.IssueLogAdapter;

import java.util.List;

/**
 * 事件流转记录列表
 *
 */
public class IssueFlowFragment extends Fragment implements android.view.View.OnClickListener {

    private View rootView;
    private List<IssueLogNew> issueLogs;

    private ListView listView;
    private IssueLogAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding a serializable List of IssueLogNew
        // under the key issueLogs, and the cast is unchecked.
        issueLogs = (List<IssueLogNew>)getArguments().getSerializable("issueLogs");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.issue_flow_list, parent, false);
        listView = (ListView) rootView.findViewById(R.id.issue_flow_list);
        // onCreateView runs after onCreate, so issueLogs is already set when the adapter receives
        // it.
        adapter = new IssueLogAdapter(getActivity(), issueLogs);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

}
