/*
 * Lists locally saved issue drafts and sets up the host activity's action bar for this screen. The
 * action bar is fetched in onCreate and set up in onCreateView, which then loads the drafts, turns
 * each stored JSON value into an IssueCheck and hands the list to a DraftIssueAdapter. The menu's
 * cancel item closes the whole activity.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.adapter.DraftIssueAdapter;
import com.aldelin.sgcp.util.db.LocalDataDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IssueDraftFragment extends Fragment {
	private ActionBar actionBar;
	private ListView draftList;
	private DraftIssueAdapter draftAdapter;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView uses it; the host must be an AppCompatActivity with a
		// support action bar.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so that items put there by the activity or other fragments give way to
		// this screen's menu.
		menu.clear();
		inflater.inflate(R.menu.fragment_issue_draft_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_issue_draft, null);
		draftList = (ListView) rootView.findViewById(R.id.listView);
		actionBar.setDisplayOptions(10, 10);
		actionBar.setTitle("我的事件-草稿");
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		setHasOptionsMenu(true);
		loadDrafts();
		return rootView;

	}

	/**
	 * Each map key is copied onto its parsed IssueCheck with setId, overriding any id the JSON
	 * carried. The list follows the HashMap's iteration order, not the ids.
	 */
	private void loadDrafts() {
		HashMap<Integer, String> drafts = new LocalDataDao(getActivity())
				.getIssueDrafts();
		Gson gson = new Gson();
		ArrayList<IssueCheck> list = new ArrayList<IssueCheck>();
		for (Map.Entry<Integer, String> i : drafts.entrySet()) {
			Integer id = i.getKey();
			IssueCheck iss = gson.fromJson(i.getValue(), IssueCheck.class);
			iss.setId(id.longValue());
			list.add(iss);
		}
		draftList.setVisibility(View.VISIBLE);
		draftAdapter = new DraftIssueAdapter(getActivity(), list);
		draftList.setAdapter(draftAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.issuedraft_menu_cancel:

			// Finishes the host activity rather than popping this fragment, and the item is still
			// passed to the superclass.
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
