/*
 * A form creates a group from a name, a description and a member list, or shows an existing group
 * read-only when arguments are given. Members come from SelectContacterActivity, started for a
 * result. That result replaces selectedContacts, selectedIds and selectedIdsBuilder together;
 * memberAdapter shows selectedContacts, and the delete icons edit all three. The submit menu item
 * checks the fields and queues an UploadTask with the comma-joined member ids. onAttach fills the
 * member list in view mode, onCreateView finds the views, and onStart binds the adapter and sets
 * up one mode or the other.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.Contacter;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群创建和查看
 */
public class GroupCreateFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/**
	 * The host activity, set in onAttach; used to inflate grid cells and to build the picker
	 * intent.
	 */
	private Context context;
	private View rootView;
	
	private ActionBar actionBar;
	private GridView memberGrid;
	private TextView addMemberLabel;
	private EditText nameEdit;
	private EditText descriptionEdit;
	private EditText addMemberEdit;
	private View addMemberButton;
	private MyGroup group;
	
	/**
	 * When true, the picker gets "isCheckAll" instead of the current selection.
	 */
	private boolean checkAllFlag;
	/**
	 * The list memberAdapter shows; onActivityResult may replace it with the list returned by the
	 * picker.
	 */
	private List<ContactMobileManage> selectedContacts = new ArrayList<ContactMobileManage>();
	/**
	 * Stays null until the first picker result, the only place that creates it; delete icons
	 * appear only after such a result has filled the grid.
	 */
	private List<Long> selectedIds = null;
	/**
	 * Comma-terminated ids sent as "contacterIdss"; ids 5 and 9 give "5,9,". Submit refuses when
	 * it is null or empty.
	 */
	private StringBuilder selectedIdsBuilder = null;
	/**
	 * Set in onAttach whenever arguments are present; it selects read-only behaviour in
	 * onCreateOptionsMenu and onStart.
	 */
	private boolean isViewMode = false;
	
	/**
	 * Long-pressing turns it on and a plain tap turns it off; the adapter shows delete icons while
	 * it is true.
	 */
	private boolean deleteMode = false;
	/**
	 * -1 means nothing has been sent. The submit passes -1 to the task and leaves 0 here, so the
	 * menu item sends at most once while a request succeeds. A failed request resets it to -1.
	 */
	int pendingSubmitId = -1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x99 is the request code used by addMemberClickListener; any other result is ignored.
		if (requestCode == 0x99 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<ContactMobileManage> selectedContacts = (List<ContactMobileManage>) data
					.getSerializableExtra("checkedList");
			// All three selection holders are rebuilt, so the picker's list replaces the old
			// selection rather than adding to it.
			selectedIdsBuilder = new StringBuilder();
			selectedIdsBuilder.setLength(0);
			selectedIds = new ArrayList<Long>();
			if (selectedContacts != null) {
				// The returned list itself becomes the adapter's backing list.
				this.selectedContacts = selectedContacts;
				for (BaseDomain selectedContact : selectedContacts) {
					selectedIds.add(selectedContact.getId());
					selectedIdsBuilder.append(selectedContact.getId() + ",");
				}
			} else {
				// With no list returned, the selection is emptied, so a later submit is rejected
				// for having no members.
				this.selectedContacts.clear();
				selectedIds.clear();
				selectedIdsBuilder = new StringBuilder();
			}
			// Leave delete mode so that the refreshed cells hide their delete icons.
			deleteMode = false;
			memberAdapter.notifyDataSetChanged();
			if (this.selectedContacts.size() > 0) {
				addMemberEdit.setHint(R.string.continue_to_add);
			} else {
				addMemberEdit.setHint(R.string.click_to_add);
			}
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// The cast throws ClassCastException unless the host is an AppCompatActivity.
		this.actionBar = ((AppCompatActivity) context).getSupportActionBar();
		// Any arguments at all switch the fragment to view mode and are expected to hold a MyGroup
		// under "mygroup".
		Bundle bundle = getArguments();
		if (bundle != null) {
			isViewMode = true;
			group = (MyGroup) bundle
					.get("mygroup");
			if (group.getSingleContacters() != null) {
				for (Contacter contacter : group.getSingleContacters()) {
					// Each Contacter becomes a ContactMobileManage carrying only an id and a name,
					// which is all the grid cell reads.
					ContactMobileManage phone = new ContactMobileManage();
					phone.setId(contacter.getId());
					phone.setName(contacter.getName());
					selectedContacts.add(phone);
				}
			} else {
				ToastUtil.showToast("系统错误！", false);
			}
		}
	
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// In view mode no submit item is inflated; in create mode menu.clear drops the host's
		// items first.
		if (!isViewMode) {
			menu.clear();
			inflater.inflate(R.menu.menu_select_contacts, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_create_group, container,false);
		// One size is read and reused for the required-field icons on all three labels.
		int drawableSize = getResources().getDimensionPixelSize(
				R.dimen.requiredicon_height);
		((TextView) rootView.findViewById(R.id.my_group_create_name_textview))
				.setCompoundDrawablesWithIntrinsicBounds(
						ToastUtil.getRequiredIcon(drawableSize),
						null, null, null);
		((TextView) rootView
				.findViewById(R.id.my_group_create_description_textview))
				.setCompoundDrawablesWithIntrinsicBounds(ToastUtil.getRequiredIcon(drawableSize), null, null, null);
		// Kept as a field because onStart retitles this label in view mode.
		addMemberLabel = (TextView) rootView
				.findViewById(R.id.my_group_create_add_member_textview);
		addMemberLabel.setCompoundDrawablesWithIntrinsicBounds(ToastUtil.getRequiredIcon(drawableSize), null, null, null);
		memberGrid = (GridView) rootView
				.findViewById(R.id.my_group_create_gridview);
		addMemberButton = rootView.findViewById(R.id.my_group_create_add_member);
		nameEdit = (EditText) rootView.findViewById(R.id.my_group_create_name_edittext);
		descriptionEdit = (EditText) rootView.findViewById(R.id.my_group_create_description_edittext);
		addMemberEdit = (EditText) rootView.findViewById(R.id.my_group_create_add_member_edittext);
		return rootView;
	}
	
	/**
	 * Attached only in create mode, in onStart.
	 */
	private View.OnClickListener addMemberClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SelectContacterActivity.class);
			intent.putExtra("isFromGroup", true);
			// The picker either checks everything or receives the current selection to pre-check;
			// the cast succeeds only while selectedContacts is an ArrayList.
			if (checkAllFlag) {
				intent.putExtra("isCheckAll",
						true);
			} else {
				intent.putExtra(
						"hasSelectedContacts",
						(ArrayList<ContactMobileManage>) selectedContacts);
			}
			// NO_HISTORY keeps the picker off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 0x99);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A tap on any cell only leaves delete mode; entering it needs a long press.
		if (deleteMode) {
			deleteMode = false;
			memberAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		if (!deleteMode) {
			deleteMode = true;
			memberAdapter.notifyDataSetChanged();
		}
		// Returning true consumes the long press, so onItemClick does not also fire and undo it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.contacts_menu_sumbie) {
			// The checks run in order (name, description, members); the first failure shows a
			// toast and returns without sending.
			if (pendingSubmitId == -1) {
				String groupName = nameEdit.getText().toString();
				String groupDescription = descriptionEdit.getText().toString();
				if (!ToastUtil.hasText(groupName)) {
					ToastUtil.showToast("请输入群名称!", false);
					return true;
				}
				if (!ToastUtil.hasText(groupDescription)) {
					ToastUtil.showToast("请输入群描述!", false);
					return true;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("myGroup.name", groupName);
				params.put("myGroup.remark", groupDescription);
				// The member check reads the id builder, not the contact list.
				if (selectedIdsBuilder == null || selectedIdsBuilder.length()==0) {
					ToastUtil.showToast("请选择群成员!", false);
					return true;
				} else {
					params.put("contacterIdss", selectedIdsBuilder.toString());
				}
				UploadTask task = new UploadTask(getActivity(),
						HttpClientManager.peekInstance().getHttpClient(),
						getString(R.string.action_add_mygroup),
						RequestParams.toNameValuePairs(params), null, false,
						true, new ResponseListener() {

							@Override
							public void onReceive(String result, int... ids) {
								// An id of -1 closes this screen; any other id shows the result
								// text as a toast.
								if (ids[0] == -1) {
									getFragmentManager().popBackStack();
								} else {
									ToastUtil.showToast(result, false);
								}
							}
							
							@Override
							public void onFail(String reason, int... ids) {
								pendingSubmitId = -1;
								ToastUtil.showToast(reason, false);
							}
						}, pendingSubmitId++);
				HttpClientManager.peekInstance().addRequest(task);
			}
		}
		// Home also pops the back stack; this is checked separately from the submit item.
		if (item.getItemId() == android.R.id.home) {
			getFragmentManager().popBackStack();
		}
		// Every menu item is reported as handled, including ones this method ignores.
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Enabled here, so onCreateOptionsMenu runs only after the fragment has started.
		setHasOptionsMenu(true);
		memberGrid.setAdapter(memberAdapter);
		// View mode fills the fields from the group and locks them. No grid or button listeners
		// are attached, so neither delete mode nor the picker can be reached.
		if (isViewMode) {
			nameEdit.setText(group.getMyGroup_name());
			descriptionEdit.setText(group.getMyGroup_remark());
			addMemberEdit.setHint("");
			nameEdit.setEnabled(false);
			descriptionEdit.setFocusableInTouchMode(false);
			descriptionEdit.setFocusable(false);
			actionBar.setTitle(R.string.my_group_view_title);
			addMemberLabel.setText(R.string.my_group_view_member);
			addMemberButton.setEnabled(false);
		} else {
			actionBar.setTitle(R.string.my_group_create_title);
			memberGrid.setOnItemClickListener(this);
			memberGrid.setOnItemLongClickListener(this);
			addMemberButton.setOnClickListener(addMemberClickListener);
		}
	}
	
	/**
	 * Every method reads the selectedContacts field at call time, so a list swapped in by
	 * onActivityResult shows after notifyDataSetChanged.
	 */
	private BaseAdapter memberAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return selectedContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return selectedContacts.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView name;
			// Only the name view is cached in the tag; the delete icon is looked up on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_my_group_create_item_layout, parent,
						false);
				name = ((TextView) convertView
						.findViewById(R.id.my_group_create_item_name));
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}
			ImageView delView = (ImageView) convertView
					.findViewById(R.id.my_group_create_item_delete);
			if (deleteMode) {
				delView.setVisibility(View.VISIBLE);
				// A fresh listener on each bind captures this cell's position, so removals go by
				// the position current at bind time.
				delView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedIds.remove(((ContactMobileManage) getItem(position)).getId());
						selectedContacts.remove(position);
						// keep the submitted member ids in step with the list
						selectedIdsBuilder.setLength(0);
						for (Long selectedId : selectedIds) {
							selectedIdsBuilder.append(selectedId + ",");
						}
						notifyDataSetChanged();
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the cell the same size in both modes.
				delView.setVisibility(View.INVISIBLE);
			}
			name.setText(((ContactMobileManage) getItem(position)).getName());
			return convertView;
		}
		
	};
}
