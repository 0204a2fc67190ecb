/*
 * Lets the user pick an organization down a six-level chain (province, town, region, street,
 * community, grid) through dropdown popups anchored under each level's view. initView hides the
 * levels above the current user's own level, shows the user's organization as a fixed, disabled
 * entry, and puts its id into orgIdMap. Clicking a level loads the children of the level above it
 * on a worker thread, first from the local database and then from the server. The worker posts the
 * result to a main-thread handler, which builds a popup list. orgIdMap is the shared state: a
 * level opens only once the level above has an id in it, and picking an item stores its id, clears
 * every lower level and notifies the host activity.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One click handler serves all six level views and tells them apart by view id.
 */
public class ServiceObjectSelectOrgFragment extends Fragment implements
		View.OnClickListener {

	private RelativeLayout provinceLayout, townLayout, regionLayout,
			streetLayout, communityLayout;
	private CheckedTextView provinceView, townView, regionView,
			streetView, communityView, griddingView;
	private PopupWindow popupWindow;
	private View dropdownView;
	private ListView dropdownList;
	/**
	 * Maps a level view's id to the organization id chosen or pinned at that level, stored as a
	 * string; rootKey holds the top-level id when the user is at level 60.
	 */
	private HashMap<Integer, String> orgIdMap;
	private View rootView;
	/**
	 * Created in onCreate and receives the results of loadChildOrgs; msg.arg1 carries the id of
	 * the view that asked for the list.
	 */
	private Handler handler = null;
	private OrgSelectListener listener;
	// key under which the top-level organization id is stored
	private int rootKey = 60;
	/**
	 * The anchor that popupWindow was last built for; the popup is rebuilt only when this differs
	 * from the clicked anchor.
	 */
	private CheckedTextView lastAnchor;
	private DialogWindow loadingDialog;
	/**
	 * The level view currently drawn as checked with the checked arrow; markSelected resets it
	 * when another level is chosen.
	 */
	private CheckedTextView selectedView;

	public interface OrgSelectListener {
		/**
		 * 每选中一个组织对象时，触发此事件，可以在此处做复杂业务逻辑和事件传递。
		 * 
		 * @param levelName
		 *            组织的级别名称
		 * @param orgId
		 *            当前组织对象的id
		 */
		public void onOrgSelected(String levelName, String orgId);
	}

	/**
	 * Must run after onCreate has created orgIdMap, because the branches below write into it.
	 */
	private void initView() {
		provinceLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_province);
		townLayout = (RelativeLayout) rootView.findViewById(R.id.layout_town);
		regionLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_region);
		streetLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_street);
		communityLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_community);
		RelativeLayout griddingLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_gridding);

		provinceView = (CheckedTextView) rootView
				.findViewById(R.id.ctv_province);
		townView = (CheckedTextView) rootView.findViewById(R.id.ctv_town);
		regionView = (CheckedTextView) rootView.findViewById(R.id.ctv_region);
		streetView = (CheckedTextView) rootView.findViewById(R.id.ctv_street);
		communityView = (CheckedTextView) rootView
				.findViewById(R.id.ctv_community);
		griddingView = (CheckedTextView) rootView
				.findViewById(R.id.ctv_gridding);

		provinceView.setOnClickListener(this);
		townView.setOnClickListener(this);
		regionView.setOnClickListener(this);
		streetView.setOnClickListener(this);
		communityView.setOnClickListener(this);
		griddingView.setOnClickListener(this);

		// Example: at level 30 the province and town rows are hidden, and the region view shows
		// the user's organization, is disabled and has its id stored under its own view id.
		// Clicking street then loads that region's children. At level 0 all five upper rows are
		// hidden and only the grid view shows the user's organization name.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 0) {// 网格员
			provinceLayout.setVisibility(View.GONE);
			townLayout.setVisibility(View.GONE);
			regionLayout.setVisibility(View.GONE);
			streetLayout.setVisibility(View.GONE);
			communityLayout.setVisibility(View.GONE);
			griddingView.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			griddingView.setEnabled(false);
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 10) {
			provinceLayout.setVisibility(View.GONE);
			townLayout.setVisibility(View.GONE);
			regionLayout.setVisibility(View.GONE);
			streetLayout.setVisibility(View.GONE);
			communityView.setText(CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getOrgName());
			communityView.setEnabled(false);
			orgIdMap.put(communityView.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 20) {// 街道负责人
			provinceLayout.setVisibility(View.GONE);
			townLayout.setVisibility(View.GONE);
			regionLayout.setVisibility(View.GONE);
			streetView.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			streetView.setEnabled(false);
			orgIdMap.put(streetView.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 30) {// 区属县级市负责人
			provinceLayout.setVisibility(View.GONE);
			townLayout.setVisibility(View.GONE);
			regionView.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			regionView.setEnabled(false);
			orgIdMap.put(regionView.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 40) {// 市负责人
			provinceLayout.setVisibility(View.GONE);
			townView.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			townView.setEnabled(false);
			orgIdMap.put(townView.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 50) {// 省负责人
			provinceView.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgName());
			provinceView.setEnabled(false);
			orgIdMap.put(provinceView.getId(), CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 60) {// 全国负责人
			// Nothing is hidden or pinned at this level; the id goes under rootKey so that a
			// province click has a parent to load from.
			orgIdMap.put(rootKey, CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId() + "");
		}
	};

	/**
	 * If the activity does not implement OrgSelectListener, listener stays null and selections are
	 * not reported.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OrgSelectListener)
			listener = (OrgSelectListener) activity;
	}

	@Override
	public void onClick(View v) {
		// Each level opens only when its parent level has an id in orgIdMap, so the user must
		// choose from the top down. Province uses the rootKey entry as its parent.
		switch (v.getId()) {
		case R.id.ctv_province:
			if (orgIdMap.containsKey(rootKey)) {
				provinceView.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down_checked);
				provinceView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				// The clicked view's id is passed along so that the handler can find the same view
				// again and anchor the popup to it.
				loadChildOrgs(R.id.ctv_province, orgIdMap.get(rootKey));
			}
			// This call sits outside the check, so markSelected runs for province even when there
			// is no root entry.
			markSelected(provinceView);
			break;
		case R.id.ctv_town:
			if (orgIdMap.containsKey(provinceView.getId())) {
				townView.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down_checked);
				townView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				loadChildOrgs(R.id.ctv_town,
						orgIdMap.get(provinceView.getId()));
				markSelected(townView);
			}
			break;
		case R.id.ctv_region:
			if (orgIdMap.containsKey(townView.getId())) {
				regionView.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down_checked);
				regionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				loadChildOrgs(R.id.ctv_region,
						orgIdMap.get(townView.getId()));
				markSelected(regionView);
			}
			break;
		case R.id.ctv_street:
			if (orgIdMap.containsKey(regionView.getId())) {
				streetView.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down_checked);
				streetView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				loadChildOrgs(R.id.ctv_street,
						orgIdMap.get(regionView.getId()));
				markSelected(streetView);
			}
			break;
		case R.id.ctv_community:
			if (orgIdMap.containsKey(streetView.getId())) {
				communityView.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down_checked);
				communityView.setCompoundDrawablesWithIntrinsicBounds(null,
						null, drawable, null);
				loadChildOrgs(R.id.ctv_community,
						orgIdMap.get(streetView.getId()));
				markSelected(communityView);
			}
			break;
		case R.id.ctv_gridding:
			if (orgIdMap.containsKey(communityView.getId())) {
				griddingView.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down_checked);
				griddingView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				loadChildOrgs(R.id.ctv_gridding,
						orgIdMap.get(communityView.getId()));
				markSelected(griddingView);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A null msg.obj, as sent by the failure path in loadChildOrgs, only closes the loading
		// dialog. A list with no children shows a toast and no popup.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				OrganizationList orgList = (OrganizationList) msg.obj;
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (orgList != null) {
					CheckedTextView anchor = (CheckedTextView) rootView
							.findViewById(msg.arg1);
					// Names and ids are filled at the same index, so the position chosen in the
					// popup gives the matching organization id.
					String[] array = new String[orgList.getChildOrgList()
							.size()];
					String[] idArray = new String[orgList.getChildOrgList()
							.size()];
					int i = 0;
					for (Organization org : orgList.getChildOrgList()) {
						array[i] = org.getOrgName();
						idArray[i] = org.getId() + "";
						i++;
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (array.length == 0) {
						ToastUtil.showToast("没有数据!", false);
						return;
					}
					showPopup(anchor, array, idArray);
				}
			}
		};
		// Created here rather than in onCreateView because initView, called from onCreateView,
		// writes into it.
		orgIdMap = new HashMap<Integer, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_org_layout,
				container, false);
		initView();
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item does anything, by finishing the activity. Every item is reported as
		// handled because true is always returned.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Clears the text and stored ids of every level below the anchor, so a lower choice made under
	 * an older parent cannot serve as a parent later. Example: choosing a new region clears
	 * street, community and grid. Choosing a grid clears nothing.
	 */
	private void clearBelow(CheckedTextView anchor) {
		if (anchor == provinceView) {
			townView.setText("");
			regionView.setText("");
			streetView.setText("");
			communityView.setText("");
			griddingView.setText("");
			orgIdMap.remove(townView.getId());
			orgIdMap.remove(regionView.getId());
			orgIdMap.remove(streetView.getId());
			orgIdMap.remove(communityView.getId());
			orgIdMap.remove(griddingView.getId());
		} else if (anchor == townView) {
			regionView.setText("");
			streetView.setText("");
			communityView.setText("");
			griddingView.setText("");
			orgIdMap.remove(regionView.getId());
			orgIdMap.remove(streetView.getId());
			orgIdMap.remove(communityView.getId());
			orgIdMap.remove(griddingView.getId());
		} else if (anchor == regionView) {
			streetView.setText("");
			communityView.setText("");
			griddingView.setText("");
			orgIdMap.remove(streetView.getId());
			orgIdMap.remove(communityView.getId());
			orgIdMap.remove(griddingView.getId());
		} else if (anchor == streetView) {
			communityView.setText("");
			griddingView.setText("");
			orgIdMap.remove(communityView.getId());
			orgIdMap.remove(griddingView.getId());
		} else if (anchor == communityView) {
			griddingView.setText("");
			orgIdMap.remove(griddingView.getId());
		}
	}

	/**
	 * Puts the plain arrow back on the previously selected view and unchecks it, unless the same
	 * view is chosen again.
	 */
	private void markSelected(CheckedTextView anchor) {
		if (selectedView != null && anchor != selectedView) {
			selectedView.setChecked(false);
			Drawable drawable = getResources().getDrawable(
					R.drawable.arrow_down);
			selectedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		}
		selectedView = anchor;
	}

	/**
	 * Shows the loading dialog on the calling thread and then queries on a new thread. orgId must
	 * parse as an integer for the local lookup. A null or empty local result falls back to a POST
	 * carrying orgId, and the JSON reply is parsed into an OrganizationList.
	 */
	private void loadChildOrgs(final int viewId, final String orgId) {
		loadingDialog = ToastUtil.showLoadingDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalDataDao dao = new LocalDataDao(getActivity());
				LocalDataDao selectDao = new LocalDataDao(getActivity());
				OrganizationList result = selectDao
						.getChildOrganizations(Integer.valueOf(orgId));
				selectDao.close();
				// nothing cached locally, fetch from the server
				if (result == null || result.getChildOrgList() == null
						|| result.getChildOrgList().size() == 0) {
					List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
					valuePairs.add(new BasicNameValuePair("orgId", orgId));
					UploadTask task = new UploadTask(getActivity(),
							HttpClientManager.peekInstance().getHttpClient(),
							getString(R.string.action_org_info), valuePairs,
							null, false, false, null, new int[] { 0 });
					// A blocking call, which is why it runs on this worker thread and not the main
					// thread.
					String resultJson = task.executePost();
					// On failure an empty message is sent, so the loading dialog closes and no
					// popup appears for this click.
					if (task.isFailed()) {
						dao.close();
						handler.sendEmptyMessage(0);
						return;
					}
					Gson gson = new Gson();
					result = gson.fromJson(resultJson,
							new TypeToken<OrganizationList>() {
							}.getType());
				}
				dao.close();
				// The result goes back through the handler because the popup and views may only be
				// touched on the main thread.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.arg1 = viewId;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A click while a popup is showing only closes it and returns, so a second click is needed to
	 * open the new list.
	 */
	private void showPopup(final CheckedTextView anchor,
			final String[] listItems, final String[] idArray) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		// A new adapter, list and popup are built when no popup exists yet or when the popup
		// belonged to another level.
		if (popupWindow == null || lastAnchor != anchor) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spin_item_bg, listItems);
			dropdownView = LayoutInflater.from(getActivity()).inflate(
					R.layout.spin_dropdown_layout, null);
			dropdownList = (ListView) dropdownView
					.findViewById(R.id.spin_dropdown);

			dropdownList.setAdapter(adapter);
			dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking the entry that is already shown changes nothing and only closes the
					// popup. A different entry stores its id, clears the lower levels and reports
					// a level name with the id.
					if (!anchor.getText().toString()
							.equals(listItems[position])) {
						anchor.setText(listItems[position]);
						orgIdMap.put(anchor.getId(), idArray[position]);
						clearBelow(anchor);
						if (listener != null) {
							String levelName = null;
							if (anchor == provinceView) {
								levelName = "省";
							} else if (anchor == townView) {
								levelName = "市";
							} else if (anchor == regionView) {
								levelName = "区";
							} else if (anchor == streetView) {
								levelName = "街道";
							} else if (anchor == communityView) {
								levelName = "社区";
							} else if (anchor == griddingView) {
								levelName = "网格";
							}
							listener.onOrgSelected(levelName, idArray[position]);
						}
					}
					popupWindow.dismiss();
				}
			});
			// Each row is measured with unspecified size specs to estimate the list's full natural
			// height.
			int totalHeight = 0;
			for (int i = 0; i < dropdownList.getAdapter().getCount(); i++) {
				View listItem = dropdownList.getAdapter().getView(i, null,
						dropdownList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// cap the popup height at a third of the screen height
			if (totalHeight > ToastUtil.getScreenSize()[1] / 3) {
				popupWindow = new PopupWindow(dropdownView, anchor.getWidth(),
						ToastUtil.getScreenSize()[1] / 3);
			} else if (listItems.length <= 5) {
				popupWindow = new PopupWindow(dropdownView, anchor.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				popupWindow = new PopupWindow(dropdownView, anchor.getWidth(),
						totalHeight);
			}
			lastAnchor = anchor;
		}
		// The popup is placed directly beneath the anchor in screen coordinates: same left edge,
		// top at the anchor's top plus its height.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
				location[1] + anchor.getHeight());
	}
}
