/*
 * Two-level picker for the kind of service object to search for. The top list shows nine big
 * types, and the second list shows the subtypes of the tapped type, read from
 * BaseInfoTables.keyTablesMaps. Tapping a subtype passes the big type and the subtype key to the
 * search fragment. It then hides the org and object pickers and shows the search fragment in one
 * transaction.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.BaseInfoTables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceObjSelectTypeFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;
	private ListView typeListView, subTypeListView;
	/**
	 * Index-aligned with typeKeys: row i shows the display name of typeKeys[i]. Both arrays need
	 * the same order and length.
	 */
	private String[] typeDisplayNames = {
			BaseInfoTables.getTypeDisplayNames("IMPORTANTPERSONNEL"),
			BaseInfoTables.getTypeDisplayNames("CIVIL"),
			BaseInfoTables.getTypeDisplayNames("BIRTH"),
			BaseInfoTables.getTypeDisplayNames("UNEMPLOY"),
			BaseInfoTables.getTypeDisplayNames("idleYouth"),
			BaseInfoTables.getTypeDisplayNames("actualCompany"),
			BaseInfoTables.getTypeDisplayNames("doubleNew"),
			BaseInfoTables.getTypeDisplayNames("IMPORTANTPLACE"),
			BaseInfoTables.getTypeDisplayNames("ACTUALHOUSE") };
	private String[] typeKeys = new String[] { "IMPORTANTPERSONNEL", "CIVIL",
			"BIRTH", "UNEMPLOY", "idleYouth", "actualCompany", "doubleNew",
			"IMPORTANTPLACE", "ACTUALHOUSE" };
	/**
	 * Defaults to the first key, so a subtype tap works before any type has been tapped.
	 */
	private String selectedTypeKey;
	/**
	 * The row checked last. Unchecking it before checking the new row keeps at most one row
	 * checked.
	 */
	private CheckedTextView selectedTypeView;
	/**
	 * Both arrays are rebuilt together by loadSubTypes, so subTypeKeys[position] matches the
	 * tapped sub-row.
	 */
	private String[] subTypeDisplayNames;
	private String[] subTypeKeys;

	public ServiceObjSelectTypeFragment() {
		// Empty constructor required for fragment subclasses
	}

	private void initView() {
		typeListView = (ListView) rootView.findViewById(R.id.obj_type);
		subTypeListView = (ListView) rootView.findViewById(R.id.sub_obj_type);

		selectedTypeKey = typeKeys[0];
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The subtype list is reloaded before the key changes. Both end up describing the
				// same type.
				loadSubTypes(typeKeys[position]);
				selectedTypeKey = typeKeys[position];
				if (selectedTypeView != null) {
					selectedTypeView.setChecked(false);
				}
				// The cast relies on each row of listview_item being a CheckedTextView.
				CheckedTextView v = (CheckedTextView) view;
				v.setChecked(true);
				selectedTypeView = v;
			}
		});
		subTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// The three fragments are looked up by id in the host's layout, so those ids must
				// exist there.
				SearchServiceObjFragment fragment = (SearchServiceObjFragment) fragmentManager
						.findFragmentById(R.id.fragment_search);
				// The search fragment derives its labels and search mode from the big type, and
				// stores the subtype as a filter.
				fragment.setObjBigType(selectedTypeKey);
				fragment.setObjectType(subTypeKeys[position]);
				transaction.hide(fragmentManager
						.findFragmentById(R.id.fragment_select_org));
				transaction.hide(fragmentManager
						.findFragmentById(R.id.fragment_select_obj));
				transaction.show(fragment);
				transaction.commit();
			}
		});

		// Preloading the first type's subtypes matches the default selectedTypeKey.
		fillTypeList();
		loadSubTypes(typeKeys[0]);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_object_layout,
				container, false);
		initView();
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.service_object);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void fillTypeList() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.listview_item, typeDisplayNames);
		typeListView.setAdapter(adapter);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void loadSubTypes(String typeKey) {
		// Sub-rows follow the map's key-set iteration order. For example, a map with three keys
		// yields two three-element arrays, and index 1 of each refers to the same key. Keys must
		// be Strings for the cast below.
		Map typesMap = BaseInfoTables.keyTablesMaps.get(typeKey);
		List keys = new ArrayList(typesMap.keySet());
		subTypeDisplayNames = new String[keys.size()];
		subTypeKeys = new String[keys.size()];
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			subTypeDisplayNames[i] = BaseInfoTables.getTypeDisplayNames(key);
			subTypeKeys[i] = key;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.listview_item1, subTypeDisplayNames);
		subTypeListView.setAdapter(adapter);
	}
}
