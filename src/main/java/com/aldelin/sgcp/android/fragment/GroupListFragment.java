/*
 * Lists the user's groups fetched from the server. A tapped group opens for editing, or, when the
 * fragment starts with Action.Select, the user ticks groups and returns them to the calling
 * activity. onResume requests the group list, remaps any ticked groups onto their new positions,
 * replaces groups and refreshes the adapter. The checkbox listeners keep selectedPositions (keyed
 * by list position) and checkedGroups (the group objects) in step. The submit menu item sends
 * checkedGroups back as the "checkedGroupList" extra, while tapping a row fetches that group's
 * members and opens GroupCreateFragment with them.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.aldelin.sgcp.util.LogUtil;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**手机通讯录中分组列表
 */
public class GroupListFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView listView;
	private Context context;
	/**
	 * Read from the "selectGroup" argument; only Action.Select turns on the checkboxes, the submit
	 * menu and the selection state below.
	 */
	private Action action;
	private ActionBar actionBar;
	/**
	 * Positions currently ticked, allocated only in select mode, so null here also tells onResume
	 * that nothing is being selected. Every stored value is true; only whether a key is present
	 * matters.
	 */
	private HashMap<Integer, Boolean> selectedPositions;
	/**
	 * Groups chosen before this screen opened, read from the "hasSelectedGroupContacts" argument
	 * and matched against rows by id as the rows are drawn.
	 */
	private ArrayList<ContactMobileManage> hasSelectedContacts;
	private List<ContactMobileManage> groups = new ArrayList<ContactMobileManage>();
	/**
	 * Ticked groups returned on submit; allocated only in select mode, so only select-mode paths
	 * touch it.
	 */
	private ArrayList<ContactMobileManage> checkedGroups = null;
	
	/**
	 * Opens an empty GroupCreateFragment in the activity's fragment container and adds it to the
	 * back stack so Back returns to this list; the cast requires a FragmentActivity host.
	 */
	private View.OnClickListener createGroupListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			FragmentTransaction transaction = ((FragmentActivity) context)
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, new GroupCreateFragment());
			transaction.addToBackStack(null);
			transaction.commit();
		
		}
	};
	private BaseAdapter adapter = new BaseAdapter() {
		public long getItemId(int position) {
			// Item ids come from group ids, so each shown group needs a non-null id.
			return groups.get(position).getId();
		}
		
		public Object getItem(int position) {
			return groups.get(position);
		}
		
		public int getCount() {
			return groups.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps whatever was set on it before, so the select-mode block below
			// resets its checkbox state and listener each time.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_my_group_list_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.my_group_item_name)).setText(((ContactMobileManage) getItem(position)).getName());
			if(action == Action.Select){
				final CheckBox _checked = (CheckBox) convertView.findViewById(R.id.group_check);
				ImageView jump = (ImageView) convertView.findViewById(R.id.img_arrow);
				_checked.setVisibility(View.VISIBLE);
				jump.setVisibility(View.GONE);
				// Preselection is applied as each row is drawn: a row whose id string equals one
				// in hasSelectedContacts is marked, and the containsKey check stops a redraw from
				// adding the same group to checkedGroups twice.
				if(hasSelectedContacts !=null&&hasSelectedContacts.size()>0){
					for(ContactMobileManage selectContact :hasSelectedContacts){
						if(selectContact.getId().toString().equals(groups.get(position).getId().toString())){
							if(!selectedPositions.containsKey(position)){
								selectedPositions.put(position, true);
								checkedGroups.add(selectContact);
							}
						}
						
					}
				}
				// The listener is replaced before setChecked below, so on a recycled row the state
				// change reaches this position's listener rather than one bound to the row's
				// earlier position.
				_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches test selectedPositions first, so a repeated event for the
						// same state leaves both collections unchanged.
						if (isChecked) {
							if (!selectedPositions.containsKey(position)) {
								checkedGroups.add(groups.get(position));
								selectedPositions.put(position, true);
							}
						} else {
							if (selectedPositions.containsKey(position)) {
								checkedGroups.remove(groups.get(position));
								selectedPositions.remove(position);				
							}
						}	
					}
				});
				// The state set here equals the row's selectedPositions entry, so the listener
				// just installed finds nothing to change.
				_checked.setChecked(selectedPositions.containsKey(position));	
			}
			return convertView;
		}
	};
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		actionBar = ((AppCompatActivity) activity).getSupportActionBar();
	}
	
	/**
	 * Arguments are read here, before onCreateView, so action and the selection state exist when
	 * the adapter first draws rows.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			action = (Action) bundle.getSerializable("selectGroup");
		}
		if(action == Action.Select){
			checkedGroups = new ArrayList<ContactMobileManage>();
			hasSelectedContacts = (ArrayList<ContactMobileManage>) bundle.getSerializable("hasSelectedGroupContacts");
			selectedPositions = new HashMap<Integer, Boolean>();
		}
	}
	
	/*启动后加载Menu*/
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clears any items already in the menu so only this screen's items show; outside select
		// mode the menu stays empty.
		menu.clear();
		if(action == Action.Select){
			menuInflater.inflate(R.menu.menu_select_contacts,menu);
		}

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_grouplist_layout,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.my_group_list);
		Utils.setupView(rootView);
		listView.setAdapter(adapter);
		rootView.findViewById(R.id.my_group_create).setOnClickListener(
				createGroupListener);
		return rootView;
	}
	
	/**
	 * Requests the tapped group's members by its id from the current groups list. On success the
	 * response is parsed into a MyGroup, and GroupCreateFragment replaces this list with it passed
	 * as "mygroup"; Back returns here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UploadTask request = new UploadTask(this.getActivity(),
				HttpClientManager.peekInstance().getHttpClient(),
				getString(R.string.action_get_group_members) + "?groupId="
						+ groups.get(position).getId(), null, null, false,
				false, new ResponseListener() {
					
					public void onReceive(String responseData, int... status) {
						try {
							MyGroup mygroup = new Gson().fromJson(responseData,
									new TypeToken<MyGroup>() {
									}.getType());
							Bundle bundle = new Bundle();
							bundle.putSerializable("mygroup", mygroup);
							FragmentTransaction transaction = getFragmentManager()
									.beginTransaction();
							GroupCreateFragment createFragment = new GroupCreateFragment();
							createFragment.setArguments(bundle);
							transaction.replace(R.id.fragment_container,
									createFragment);
							transaction.addToBackStack(null);
							transaction.commit();
						} catch (JsonSyntaxException e) {
							// A body that does not parse as a MyGroup leaves the list in place and
							// only shows a toast.
							Utils.showToast(R.string.error_msg_invalid,
									false);
						}

					}
					public void onFail(String responseData, int... status) {
						Utils.showToast(R.string.error_response_data_invalid, false);
						
					}
				}, new int[] { 0 });
		HttpClientManager.getInstance(context).execRequestWithProgress(request);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			((Activity) context).finish();
			break;
		case R.id.contacts_menu_sumbie:
			Intent i = new Intent();
			// The submit item is inflated only in select mode, which is where checkedGroups is
			// allocated.
			i.putExtra("checkedGroupList", checkedGroups);
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
			break;
		}
		// Returns false in every case, including the two handled ones.
		return false;
	}
	
	/**
	 * The group list is requested again on every resume, so returning from GroupCreateFragment
	 * shows a freshly fetched list.
	 */
	public void onResume() {
		super.onResume();
		
		UploadTask request = new UploadTask(this.getActivity(),
				HttpClientManager.peekInstance().getHttpClient(), getString(R.string.action_find_mygroups),
				null, null, false, false, new ResponseListener() {
					
					public void onReceive(String responseData, int... status) {
						try {
							List<ContactMobileManage> newGroups = new Gson().fromJson(responseData,
									new TypeToken<List<ContactMobileManage>>() {
							}.getType());
							// Positions are rebuilt by id because the new list may order groups
							// differently. Example: a group with id 7 ticked at position 2 that
							// comes back at position 0 ends as selectedPositions {0=true}, with
							// checkedGroups holding the new object.
							if (selectedPositions != null) {
								// Carry the checked groups over to their positions in the new list.
								ArrayList<ContactMobileManage> kept = new ArrayList<ContactMobileManage>(checkedGroups);
								selectedPositions.clear();
								checkedGroups.clear();
								for (int p = 0; p < newGroups.size(); p++) {
									for (ContactMobileManage c : kept) {
										if (c.getId().toString().equals(newGroups.get(p).getId().toString())) {
											selectedPositions.put(p, true);
											checkedGroups.add(newGroups.get(p));
											break;
										}
									}
								}
							}
							// The list is replaced only after the remap, then the adapter redraws
							// its rows from it.
							groups = newGroups;

							adapter.notifyDataSetChanged();
						} catch (JsonSyntaxException e) {
							// Invalid JSON leaves the previous groups and selection as they were.
							LogUtil.logException(e);
							Utils.showToast(R.string.error_response_data_invalid,
									false);
						}
					}
					
					public void onFail(String responseData, int... status) {
						Utils.showToast(R.string.error_msg_invalid,
								false);
					}
				}, new int[] { -1 });
		HttpClientManager.peekInstance().addRequest(request);
	}
	
	/**
	 * Setting the options-menu flag here makes the host call onCreateOptionsMenu, which picks the
	 * menu by action.
	 */
	public void onStart() {
		super.onStart();
		listView.setOnItemClickListener(this);
		actionBar.setTitle(R.string.my_group_title);
		this.setHasOptionsMenu(true);	
	}
	
	

}
