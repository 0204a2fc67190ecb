/*
 * Shows contacts grouped by organization level in an expandable list and, when opened with the
 * Select action, lets the user pick contacts and return them to the calling activity. Group
 * contents are fetched from the server on demand, and every response is turned into a Message for
 * the fragment's Handler. Depending on arg1, that Handler either fills and expands a group or
 * checks and unchecks its members. A single progressDialog field is shared by all loads: it is
 * created only when null and dismissed and nulled by whichever path finishes a request.
 * onCreateView must run loadPropertyDicts, initView and setupAdapter in that order, because
 * setupAdapter needs the list view and requests that use the dictionary.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MyGroupActivity;
import com.aldelin.sgcp.adapter.ContactListAdapter;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.AppConstants;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.LogUtil;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives letter-bar touches to jump through the list, and group-checkbox events from the adapter
 * to select or clear a whole group.
 */
public class ContactsFragment extends Fragment implements LetterBar.LetterBarListener,
		ContactListAdapter.OnGroupCheckListener {
	public static final String TAG = AppConstants.CONTACTS_TAG;

	private View rootView;
	private ExpandableListView listView;
	/**
	 * Dictionary entries that getOrgLevelId searches to turn a group name into a server-side level
	 * id; they may only arrive after a network round trip.
	 */
	private List<PropertyDict> propertyDicts;
	private LetterBar letterBar;
	private TextView letterText, selectButton;
	private EditText searchEdit;
	private ActionBar actionBar;
	private ContactListAdapter adapter;
	/**
	 * When this is Action.Select, the selection header, options menu and result-returning paths
	 * are enabled.
	 */
	private Action action = null;
	/**
	 * Earlier selection passed in through the arguments; it seeds the adapter's selected list.
	 */
	private ArrayList<ContactMobileManage> selectedContacts;
	/**
	 * Group-level selections coming from MyGroupActivity, returned to the caller under
	 * "checkedGroup".
	 */
	private ArrayList<ContactMobileManage> checkedGroupContacts;
	private Handler handler;
	/**
	 * Null means no dialog is showing, so a second request started while one is pending reuses the
	 * same dialog instead of stacking another.
	 */
	private DialogWindow progressDialog;
	/**
	 * When set, the button that opens group selection is hidden.
	 */
	private boolean fromGroup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			action = (Action) bundle.getSerializable("action");
			// The casts are unchecked, and a missing key leaves the field null, which later code
			// tests for.
			selectedContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("hasSelectedContacts");
			checkedGroupContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("hasSelectedGroupContacts");
			fromGroup = bundle.getBoolean("isFromGroup");
		}
		// Created in onCreate on the main thread, so this Handler uses the main Looper and all
		// adapter and list changes below run on the UI thread, whichever thread delivers the
		// network callback.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1: 291 shows a group's contacts, 292 checks all of them, anything else unchecks them
				if (msg.arg1 == 291) {
					ArrayList<ContactMobileManage> childItems = (ArrayList<ContactMobileManage>) msg.obj;
					if (childItems == null || childItems.size() == 0) {
						ToastUtil.showToast("", false);
					}
					// msg.what carries the group position; for example, what=3 replaces group 3's
					// children, marks it selected, expands it and scrolls to it.
					adapter.replaceChildren(msg.what, childItems);
					adapter.setSelectedGroup(msg.what);
					listView.expandGroup(msg.what);
					listView.setSelectedGroup(msg.what);
				} else {
					try {
						ArrayList<ContactMobileManage> checkAllItems = (ArrayList<ContactMobileManage>) msg.obj;
						if (checkAllItems != null && checkAllItems.size() > 0) {
							if (msg.arg1 == 292) {
								for (int i = 0; i < checkAllItems.size(); i++) {
									// Contains-check before adding keeps the shared selection free
									// of duplicates when a group is checked twice.
									if (!adapter.getSelectedContacts().contains(
											checkAllItems.get(i))) {
										adapter
												.getSelectedContacts()
												.add(checkAllItems.get(i));
									}
									// Per-row check marks are keyed by child index and only
									// updated when the message targets the group last recorded
									// with setSelectedChild.
									if (msg.what == adapter.getSelectedChild()) {
										adapter.getCheckedChildren().put(i,
												true);
									}
								}
							} else {
								for (int i = 0; i < checkAllItems.size(); i++) {
									if (adapter.getSelectedContacts().contains(
											checkAllItems.get(i))) {
										adapter.getSelectedContacts().remove(
												checkAllItems.get(i));
									}
									if (msg.what == adapter.getSelectedChild()) {
										adapter.getCheckedChildren().put(i,
												false);
									}
								}
							}
							// One refresh after the whole batch rather than per item.
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast("", false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Runs after every message, so a finished load always clears the dialog and the
				// next request can create a fresh one.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items the host activity added, so outside Select mode the menu
		// stays empty.
		menu.clear();
		if (action == Action.Select) {
			inflater.inflate(R.menu.menu_select_contacts, menu);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 101 is the one used when the select button starts MyGroupActivity; the host
		// activity is finished with both selections, each extra added only when its list is
		// non-empty.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			checkedGroupContacts = (ArrayList<ContactMobileManage>) data
					.getSerializableExtra("checkedGroupList");
			Intent intent = new Intent();
			if (checkedGroupContacts != null && checkedGroupContacts.size() > 0) {
				intent.putExtra("checkedGroup", checkedGroupContacts);
			}
			if (adapter.getSelectedContacts() != null
					&& adapter.getSelectedContacts().size() > 0) {
				intent.putExtra("checkedList",
						adapter
								.getSelectedContacts());
			}
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_contact, container, false);
		// With an empty local dictionary the fetch is asynchronous, so the first group request can
		// run before propertyDicts is filled and getOrgLevelId then falls back to "201".
		loadPropertyDicts();
		initView();
		setupAdapter();
		return rootView;
	}

	@Override
	public void onLetterTouch(String letter, int index) {
		letterText.setText(letter);
		letterText.bringToFront();
		letterText.setVisibility(View.VISIBLE);
		// The adapter maps the touched letter to a flat list position used directly by
		// setSelection.
		int position = adapter.getLetterPosition(letter);
		listView.setSelection(position);
	}

	@Override
	public void onActionUp() {
		letterText.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Packs the same two extras as onActivityResult, finishes the host, and still passes the
		// item on to the superclass.
		case R.id.contacts_menu_sumbie:
			Intent intent = new Intent();
			if (checkedGroupContacts != null && checkedGroupContacts.size() > 0) {
				intent.putExtra("checkedGroup", checkedGroupContacts);
			}
			if (adapter.getSelectedContacts() != null
					&& adapter.getSelectedContacts().size() > 0) {
				intent.putExtra("checkedList",
						adapter
								.getSelectedContacts());
			}
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		listView = (ExpandableListView) rootView
				.findViewById(R.id.contacts_listview);
		// A null indicator removes the default expand arrow from group rows.
		listView.setGroupIndicator(null);
		View lineView = rootView.findViewById(R.id.contacts_line_layout);
		ToastUtil.adaptView(listView);
		ToastUtil.adaptView(lineView);
		final EditText searchEditCur = (EditText) rootView.findViewById(R.id.edit_search_cur);
		rootView.findViewById(R.id.iv_edit_del).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchEditCur.setText("");
			}
		});
		
		// Searching re-fetches the whole current group, or the user's org-level group when none is
		// selected; requestContacts then keeps only contacts whose name equals the text exactly
		// and replaces that group's children with them.
		rootView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String searchText = searchEditCur.getText().toString();
				int currentChild = adapter.getSelectedGroup();
				
				if(adapter == null){
					ToastUtil.showToast("当前页面已经损坏，请重新打开", false);
				} else {
					requestContacts(currentChild, new ArrayList<ContactMobileManage>(), getGroupNames().get(currentChild >= 0 ? currentChild : getCurrentOrgLevel()), 291, searchText);
				}
			}
		});
		
		// Shows the clear button only while the field has text.
		searchEditCur.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					rootView.findViewById(R.id.iv_edit_del).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.iv_edit_del).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		letterBar = (LetterBar) rootView.findViewById(R.id.letter_list);
		letterBar.setShowString(getResources().getStringArray(R.array.letters));
		letterBar.setOnLetterTouchListener(this);
		letterText = (TextView) rootView.findViewById(R.id.letter_text);

		// Select mode hides the normal search bar, inflates the selection header from the stub and
		// moves the list below it, then enables the options menu.
		if (action == Action.Select) {
			rootView.findViewById(R.id.ll_search).setVisibility(View.GONE);
			View selectView = ((ViewStub) rootView.findViewById(R.id.select_contacts_vs)).inflate();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.layout_select);
			listView.setLayoutParams(params);

			searchEdit = (EditText) rootView.findViewById(R.id.edit_search);
			selectButton = (TextView) rootView.findViewById(R.id.tv_select);
			if (fromGroup) {
				selectButton.setVisibility(View.GONE);
			} else {
				selectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("selectGroup", Action.Select);
						if (checkedGroupContacts != null) {
							intent.putExtra("hasSelectedGroupContacts",
									checkedGroupContacts);
						}
						intent.setClass(getActivity(), MyGroupActivity.class);
						// The result comes back through onActivityResult with request code 101.
						startActivityForResult(intent, 101);
					}
				});
			}
			ToastUtil.adaptView(selectView);
			actionBar = ((AppCompatActivity) getActivity())
					.getSupportActionBar();
			actionBar.setTitle(R.string.checked_contacts);
			setHasOptionsMenu(true);

			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Returns "201" when the dictionary is empty or the name matches none of the cases; a matched
	 * name yields whatever id getIdByDisplayName finds.
	 */
	private String getOrgLevelId(String groupName) {
		if (propertyDicts != null && propertyDicts.size() > 0) {
			switch (groupName) {
			case "全国层级联系人":
				return getIdByDisplayName("");
			case "省级联系人":
				return getIdByDisplayName("");
			case "市级联系人":
				return getIdByDisplayName("");
			case "区县级联系人":
				return getIdByDisplayName("");
			case "乡镇街道级联系人":
				return getIdByDisplayName("");
			case "村社区级联系人":
				return getIdByDisplayName("");
			case "网格层级联系人":
				return getIdByDisplayName("");
			}
		}
		return "201";
	}

	// Maps the current user's organization level to the index of its contact group
	private int getCurrentOrgLevel() {
		// Example: an org level whose internal id is 30 maps to group 3; any other id, or no
		// current user, leaves group 0.
		int selectedGroup = 0;
		if (CommonVariable.currentUser != null) {
			switch (CommonVariable.currentUser.getOrganization().getOrgLevel()
					.getInternalId()) {
			case 0:
				selectedGroup = 6;
				break;
			case 10:
				selectedGroup = 5;
				break;
			case 20:
				selectedGroup = 4;
				break;
			case 30:
				selectedGroup = 3;
				break;
			case 40:
				selectedGroup = 2;
				break;
			case 50:
				selectedGroup = 1;
				break;
			}
		}
		return selectedGroup;
	}

	/**
	 * One empty child list is built per group name so that group and child counts agree before any
	 * data arrives.
	 */
	private void setupAdapter() {
		List<String> groups = getGroupNames();
		ArrayList<ArrayList<ContactMobileManage>> children = new ArrayList<>();
		for (int i = 0; i < groups.size(); i++) {
			children.add(new ArrayList<ContactMobileManage>());
		}
		adapter = new ContactListAdapter(getActivity(), groups, children, action);
		if (selectedContacts != null) {
			adapter.setSelectedContacts(selectedContacts);
		}
		listView.setAdapter(adapter);
		adapter.setOnGroupCheckListener(this);
		// Expanding a collapsed group starts a load and consumes the click; the group is actually
		// expanded by the Handler once contacts arrive, and all other groups are collapsed so only
		// one is open.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (!parent.isGroupExpanded(groupPosition)) {
					loadGroupContacts(
							adapter.getGroupNames().get(groupPosition),
							groupPosition);
					adapter.setSelectedChild(groupPosition);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						if (groupPosition != i && parent.isGroupExpanded(i)) {
							listView.collapseGroup(i);
						}
					}
					return true;
				} else {
					// Clicking an open group clears the selected child and returns false, letting
					// the list collapse it by default.
					adapter.setSelectedChild(-1);
				}
				return false;
			}
		});

		// Prefers the adapter's selected group; otherwise the user's level, e.g. internal id 50
		// opens group 1.
		int currentGroup = 0;
		if (adapter.getSelectedGroup() >= 0) {
			currentGroup = adapter.getSelectedGroup();
		} else {
			currentGroup = getCurrentOrgLevel();
		}
		loadGroupContacts(groups.get(currentGroup), currentGroup);
		adapter.setSelectedChild(currentGroup);
	}

	/**
	 * Tries the local cache first and only goes to the server when it is empty; the returned value
	 * is the field as it is when the call returns, because a network result is stored in the field
	 * and the local database only later, in onReceive.
	 */
	private List<PropertyDict> loadPropertyDicts() {
		propertyDicts = ToastUtil.getPropertyDicts("");
		if (propertyDicts == null || propertyDicts.size() <= 0) {
			List<BasicNameValuePair> valuePairs = new ArrayList<>();
			valuePairs.add(new BasicNameValuePair("domainNames",
					""));
			UploadTask task = new UploadTask(getActivity(),
					HttpClientManager.peekInstance().getHttpClient(),
					getActivity().getString(R.string.action_dicts),
					valuePairs, null, false, true,
					new ResponseListener() {
						@Override
						public void onReceive(String res, int... flags) {
							try {
								List<PropertyDict> propertyDicts1 = new Gson()
										.fromJson(
												res,
												new TypeToken<List<PropertyDict>>() {}.getType());
								LocalDataDao dao = new LocalDataDao(getActivity());
								dao.saveDictionary(propertyDicts1, "");
								propertyDicts = propertyDicts1;
							} catch (Exception e) {
								ToastUtil.showToast("", false);
							}
						}

						@Override
						public void onFail(String res, int... flags) {
						}
					}, 0);
			HttpClientManager.getInstance(getActivity()).execRequestWithProgress(task);
		}
		return propertyDicts;
	}

	/**
	 * Order matters: positions 0 to 6 must line up with getCurrentOrgLevel's mapping, the
	 * adapter's group positions and the literals matched in getOrgLevelId.
	 */
	private List<String> getGroupNames() {
		List<String> grounpNames = new ArrayList<>();
		grounpNames.add("全国层级联系人");
		grounpNames.add("");
		grounpNames.add("");
		grounpNames.add("区县级联系人");
		grounpNames.add("乡镇街道级联系人");
		grounpNames.add("村社区级联系人");
		grounpNames.add("网格层级联系人");
		return grounpNames;
	}

	/**
	 * arg1 selects the Handler's mode (291 replace, 292 check, other values uncheck), what is the
	 * group position and obj the contact list.
	 */
	private void sendContactsMessage(int checkedAll, int what,
			List<ContactMobileManage> items) {
		Message message = handler.obtainMessage();
		message.arg1 = checkedAll;
		message.what = what;
		message.obj = items;
		handler.sendMessage(message);
	}

	/**
	 * Linear scan that returns the first matching entry's id as a string, or the empty-string
	 * fallback when nothing matches.
	 */
	private String getIdByDisplayName(String displayName) {
		for (PropertyDictSimple propertyDict : propertyDicts) {
			if (displayName.equals(propertyDict.getDisplayName())) {
				return String.valueOf(propertyDict.getId());
			}
		}
		return "";
	}

	/**
	 * Always uses mode 291 with no name filter, so the group's children are replaced by the full
	 * server result.
	 */
	private void loadGroupContacts(String groupName,
			final int currentGroupPosition) {
		if (progressDialog == null) {
			progressDialog = ToastUtil.showProgressDialog(getActivity());
		}
		requestContactsByGroup(currentGroupPosition,
				new ArrayList<ContactMobileManage>(), groupName,
				291);
	}

	/**
	 * Contacts are fetched by org-level id; the response is posted to the Handler, while parse
	 * errors and failures dismiss the dialog here because no message will be sent.
	 */
	private void requestContacts(final int currentGroupPosition,
			final ArrayList<ContactMobileManage> contacts,
			final String groupName, final int checkAll, final String contactName) {
		if (progressDialog == null) {
			progressDialog = ToastUtil.showProgressDialog(getActivity());
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("contacterVo.orgLevel", getOrgLevelId(groupName));
		UploadTask task = new UploadTask(getActivity(),
				HttpClientManager.peekInstance().getHttpClient(), getString(R.string.action_contact_info),
				RequestParams.toNameValuePairs(params), null, false, true,
				new ResponseListener() {
					@Override
					public void onReceive(String res, int... flags) {
						try {
							GridPage<ContactMobileManage> gridPage = new Gson()
									.fromJson(
											res,
											new TypeToken<GridPage<ContactMobileManage>>() {}.getType());

							if (gridPage != null && gridPage.getRows() != null) {
								// Rows are appended to the caller's list, which in onGroupChecked
								// can be the adapter's own empty child list.
								contacts.addAll(gridPage.getRows());
							}
							if(!TextUtils.isEmpty(contactName)){
								int currentChild = adapter.getSelectedChild();
								List<ContactMobileManage> mContacts = new ArrayList<>();
								if(contacts != null && contacts.size()>0){
									for(ContactMobileManage contact : contacts){
										if(contactName.equals(contact.getName())){
											mContacts.add(contact);
										}
									}
								}
								// Search results go to the selected child if any, else the given
								// position, else the user's level; e.g. selected child -1 and
								// position 2 targets group 2.
								sendContactsMessage(291, currentChild >= 0 ? currentChild : (currentGroupPosition >= 0 ? currentGroupPosition : getCurrentOrgLevel()), mContacts);
							} else {
								sendContactsMessage(checkAll, currentGroupPosition, contacts);
							}
						} catch (JsonSyntaxException e) {
							LogUtil.logException(e);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}

					@Override
					public void onFail(String res, int... flags) {
						LogUtil.logError(res);
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}, 0);
		// Queued through addRequest, unlike the dictionary fetch, which runs through
		// execRequestWithProgress.
		HttpClientManager.peekInstance().addRequest(task);
	}
	
	/**
	 * Convenience form with no name filter, so the Handler receives the full group.
	 */
	private void requestContactsByGroup(int currentGroupPosition,
			ArrayList<ContactMobileManage> contacts, String groupName,
			int checkAll) {
		requestContacts(currentGroupPosition, contacts, groupName, checkAll, "");
	}
	
	@Override
	public void onGroupChecked(boolean checked, int currentGroupPosition) {
		// Posted so the work runs after the adapter's current callback returns; a group with no
		// loaded children is fetched first, otherwise its loaded children are checked (292) or
		// unchecked (0) straight away.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<ContactMobileManage> items = adapter
						.getChildItems().get(currentGroupPosition);
				if (items == null || items.size() == 0) {
					items = items == null ? new ArrayList<ContactMobileManage>() : items;
					requestContactsByGroup(currentGroupPosition, items, adapter
							.getGroupNames().get(currentGroupPosition),
							checked == false ? 0
									: 292);
				} else {
					sendContactsMessage(checked == false ? 0
							: 292, currentGroupPosition, items);
				}
			}
		});
	}
}
