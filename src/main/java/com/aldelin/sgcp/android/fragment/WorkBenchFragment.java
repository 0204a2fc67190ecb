/*
 * Builds a workbench screen: regions, each with a grid of module icons, read once from a raw XML
 * resource and filtered by the permissions in PermissionDao and by the current user's joint code.
 * onCreate fills the regions list, which RegionListAdapter shows with a new MoudleGridAdapter for
 * each row. A receiver for "com.getMsgNum" is registered on the activity in onAttach and
 * unregistered in onDestroy; it only re-binds the list. Binding reads CommonVariable.msgNum for
 * the to-do badge. Tapping a module icon starts the module's activity class, passing its path.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.WorkBenchRegion;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ImageHelper;
import com.aldelin.sgcp.util.ModuleXmlReader;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.widget.tab.WorkBenchMoudleGridView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkBenchFragment extends Fragment{
	/**
	 * The host activity, taken in onCreate and handed to RegionListAdapter.
	 */
	private Context context;
	/**
	 * Filled once by loadRegions; the adapter holds this same list, not a copy.
	 */
	private List<WorkBenchRegion> regions = new ArrayList<WorkBenchRegion>();
	private ListView regionList;
	private RegionListAdapter regionAdapter;

	/**
	 * Region elements are kept when their permission attribute is missing or granted. Module elements
	 * need a non-null, granted permission and must pass isModuleHidden. Any exception ends the
	 * whole load, and the regions added before it stay in the list.
	 */
	private void loadRegions() {
		PermissionDao dao = null;
		try {
			// Module definitions come from the raw resource, parsed here before the permission
			// store is opened.
			ModuleXmlReader reader = new ModuleXmlReader(getResources().openRawResource(R.raw.moudles_new));
			// Matches every WorkBenchRegion element in document order, at any depth.
			NodeList regionNodeList = reader.getDocument()
					.getElementsByTagName("WorkBenchRegion");
			// Opened only after parsing succeeds; the finally block closes it on every path once
			// it exists.
			dao = new PermissionDao(getActivity());
			for (int i = 0; i < regionNodeList.getLength(); i++) {
				Node regionNode = regionNodeList.item(i);
				if (regionNode.getNodeType() == Node.ELEMENT_NODE) {
					Element regionElement = (Element) regionNode;
					String reqionPermission = regionElement
							.getAttribute("permission");
					// TextUtils.isEmpty treats both null and "" as no restriction on the region.
					if (TextUtils.isEmpty(reqionPermission)
							|| dao.hasPermission(reqionPermission)) {
						WorkBenchRegion region = new WorkBenchRegion();
						String regionName = regionElement.getAttribute("name");
						String regionIcon = regionElement.getAttribute("icon");
						List<Moudle> moudles = new ArrayList<Moudle>();
						// Searching from the region element limits the matches to Module elements
						// beneath this region.
						NodeList moudleNodeList = regionElement
								.getElementsByTagName("Module");
						for (int j = 0; j < moudleNodeList.getLength(); j++) {
							Node moudleNode = moudleNodeList.item(j);
							if (moudleNode.getNodeType() == Node.ELEMENT_NODE) {
								Element moudleElement = (Element) moudleNode;
								String permission = moudleElement
										.getAttribute("permission");
								if (permission != null && dao.hasPermission(permission)) {
									if (!isModuleHidden(permission)) {
										Moudle moudle = new Moudle();
										String name = moudleElement.getAttribute("name");
										String cls = moudleElement.getAttribute("class");
										String icon = moudleElement.getAttribute("icon");
										String path = moudleElement.getAttribute("path");
										Class clazz = null;
										// A class attribute of "null" or blank leaves the module
										// without a class, so it still shows but a tap does
										// nothing. An unknown class name makes Class.forName
										// throw, which stops the load.
										if (!cls.equals("null") && ToastUtil.hasText(cls)) {
											clazz = Class.forName(cls);
										}
										moudle.setIconRes(ToastUtil.getDrawableId(icon));
										moudle.setName(name);
										moudle.setPath(path);
										if (clazz != null) {
											moudle.setClass(clazz);
										}
										moudles.add(moudle);
									}
								}
							}
						}
						region.setmIconRes(ToastUtil.getDrawableId(regionIcon));
						region.setmName(regionName);
						region.setmMoudles(moudles);
						// A region is added even when none of its modules passed the filters.
						regions.add(region);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dao != null) {
				dao.close();
			}
		}
	}

	/**
	 * Only re-binds; the badge values themselves come from CommonVariable.msgNum during getView.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			regionAdapter.notifyDataSetChanged();
		}
	};

	public void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.getMsgNum");
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered on the activity at attach time and paired with the unregister in onDestroy.
		registerRefreshReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// Runs in onCreate, so regions are built once per fragment instance, even if the view is
		// created again.
		loadRegions();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_work_bench,
				container, false);
		regionList = (ListView) rootView.findViewById(R.id.work_bench_region);
		// A new adapter over the same regions list each time the view is created.
		regionAdapter = new RegionListAdapter(context, regions);
		regionList.setAdapter(regionAdapter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private class RegionListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<WorkBenchRegion> regions;

		public RegionListAdapter(Context context, List<WorkBenchRegion> regions) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.regions = regions;
		}

		@Override
		public int getCount() {
			return regions.size();
		}

		@Override
		public Object getItem(int position) {
			return regions.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RegionViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.fragment_work_bench_item, parent, false);
				// Horizontal padding is 5% of screen size [0] and top padding 2% of [1], rounded
				// by the added 0.5; with 1080 and 1920, 54.5 gives 54 and 38.9 gives 38.
				convertView.setPadding((int)(ToastUtil.getScreenSize()[0]*0.05f + 0.5f),
						(int)(ToastUtil.getScreenSize()[1]*0.02f + 0.5f),
						(int)(ToastUtil.getScreenSize()[0]*0.05f + 0.5f), 0);
				holder = new RegionViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.work_bench_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.work_bench_name);
				holder.moudleGrid = (WorkBenchMoudleGridView) convertView.findViewById(R.id.work_bench_moudles);
				// Columns are 30% of screen size [0]; 1080 × 0.3 + 0.5 = 324.5 gives 324.
				holder.moudleGrid.setColumnWidth((int)(ToastUtil.getScreenSize()[0]*0.3f + 0.5f));
				convertView.setTag(holder);
			} else {
				holder = (RegionViewHolder) convertView.getTag();
			}
			//设置图片
			holder.icon.setImageResource(regions.get(position).getmIconRes());
			holder.nameView.setText(regions.get(position).getmName());
			//module GridView
			MoudleGridAdapter moudleAdapter = new MoudleGridAdapter(context, regions.get(position).getmMoudles());
			holder.moudleGrid.setAdapter(moudleAdapter);
			return  convertView;
		}
		
		class RegionViewHolder {
			ImageView icon;
			TextView nameView;
			WorkBenchMoudleGridView moudleGrid;
		}
	}

	private class MoudleGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Moudle> moudles;

		public MoudleGridAdapter(Context context, List<Moudle> moudles) {
			inflater = LayoutInflater.from(context);
			this.moudles = moudles;
		}

		@Override
		public int getCount() {
			return moudles.size();
		}

		@Override
		public Object getItem(int position) {
			return moudles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MoudleViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_work_bench_moudle_item, parent,
						false);
				holder = new MoudleViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.moudle_icon1);
				holder.promptView = (TextView) convertView
						.findViewById(R.id.moudle_icon_prompt);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.moudle_name);
				holder.iconBackground = (RelativeLayout) convertView
						.findViewById(R.id.moudle_icon_background);
				// The icon background is a square 27% of screen size [0]; 1080 gives 291.6 + 0.5,
				// so 292 px.
				holder.iconBackground
						.setLayoutParams(new RelativeLayout.LayoutParams((int) (ToastUtil.getScreenSize()[0] * 0.27f + 0.5f),
								(int) (ToastUtil.getScreenSize()[0] * 0.27f + 0.5f)));
				// The icon is 23% (1080 gives 248 px), centred in the background; -1 is
				// RelativeLayout.TRUE.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) (ToastUtil.getScreenSize()[0] * 0.23f + 0.5f),
						(int) (ToastUtil.getScreenSize()[0] * 0.23f + 0.5f));
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				// The badge is 5% (1080 gives 54 px) and is aligned to the background's right
				// edge.
				RelativeLayout.LayoutParams itemparams = new RelativeLayout.LayoutParams(
						(int) (ToastUtil.getScreenSize()[0] * 0.05f + 0.5f),
						(int) (ToastUtil.getScreenSize()[0] * 0.05f + 0.5f));
				itemparams
						.addRule(RelativeLayout.ALIGN_RIGHT, holder.iconBackground.getId());
				holder.promptView.setLayoutParams(itemparams);
				holder.icon.setLayoutParams(layoutParams);

				convertView.setTag(holder);
			} else {
				holder = (MoudleViewHolder) convertView.getTag();
			}
			// 设置图片
			holder.icon.setImageResource(moudles.get(position).getIconRes());
			holder.nameView.setText(moudles.get(position).getName());
			// The global count is read at bind time; the refresh broadcast triggers a re-bind to
			// pick up new values.
			GetMsgNum msgNum=CommonVariable.msgNum;
			// Only the first module of each region can carry a badge. It shows when the to-do
			// count is above 0 and the user has no joint code; otherwise it is GONE.
			if (position == 0) {
				holder.promptView.setVisibility(View.VISIBLE);
				if (msgNum != null && msgNum.getMyNeedDoNum() > 0 && TextUtils.isEmpty(CommonVariable.currentUser.getJointCode())) {
					holder.promptView.setText(msgNum.getMyNeedDoNum() + "");
				} else {
					holder.promptView.setVisibility(View.GONE);
				}
			} else {
				holder.promptView.setVisibility(View.GONE);
			}
			ImageHelper.applyIconEffect(holder.icon);
			// A listener per bind captures the position, so the module is looked up when the icon
			// is tapped.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only modules with a class start an activity; the module's path goes along as
					// the "path" extra.
					if (moudles.get(position).getmClass() != null
							&& !moudles.get(position).getmClass().equals("")) {
						Intent intent = new Intent(getActivity(), moudles.get(position).getmClass());
						intent.putExtra("path", moudles.get(position).getPath());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class MoudleViewHolder {
			ImageView icon;
			TextView promptView;
			TextView nameView;
			RelativeLayout iconBackground;
		}
	}

	// Users with a joint code only see the two listed modules; other users never see doubleHouseholdsManagement
	private boolean isModuleHidden(String permission) {
		if (!TextUtils.isEmpty(CommonVariable.currentUser.getJointCode())) {
			if (TextUtils.equals("doubleHouseholdsManagement", permission) || TextUtils.equals("serviceWork", permission)) {
				return false;
			} else {
				return true;
			}
		} else {
			if (TextUtils.equals("doubleHouseholdsManagement", permission)) {
				return true;
			}
		}
		// For example, without a joint code, "serviceWork" reaches this line and stays visible.
		return false;
	}
}
