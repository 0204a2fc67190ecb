/*
 * Hosts three child fragments as tabs through TabController, choosing the tab titles by whether
 * the current user has a joint code. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy shows or hides the tab view tagged 1 according to the personnel message count in
 * CommonVariable.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.tab.TabController;

import java.util.ArrayList;

public class HomeTabFragment extends Fragment {
	private TabController tabManager;
	private ArrayList<Fragment> fragments;
	private Context context;
	private String[] tabTitles;
	private LinearLayout tabContainer;
	private View rootView;

	/**
	 * Titles come from guidance_tab_module when a user is logged in with an empty joint code, and
	 * from guidance_tab_module_joincode otherwise, including when there is no current user.
	 */
	private void initTabs() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new WorkBenchFragment());
		fragments.add(new InteractionFragment());
		fragments.add(new ContactsFragment());

		User user = CommonVariable.currentUser;
		boolean flag = user != null
				&& TextUtils.isEmpty(user.getJointCode());
		if (flag) {
			tabTitles = getResources().getStringArray(R.array.guidance_tab_module);
		}else{
			tabTitles = getResources().getStringArray(R.array.guidance_tab_module_joincode);
		}
	}

	/**
	 * Uses rootView from onCreateView and fragments from onCreate; the tabs' fragments go into
	 * this fragment's child fragment manager.
	 */
	private void initView() {
		tabContainer = (LinearLayout) rootView.findViewById(R.id.llTabSwipPager);
		tabManager = new TabController(context,getChildFragmentManager(), tabContainer);
		// A failed setup only prints a message; onCreateView still returns the view.
		if (!tabManager.setup(fragments, tabTitles)) {
			System.out.println("初始化失败");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		initTabs();
		registerMsgReceiver();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_home_tab, container, false);
		initView();
		return rootView;
	}
	
	public void onDestroy() {
		getActivity().unregisterReceiver(msgReceiver);
		super.onDestroy();
	};
	
	/**
	 * On each "com.getMsgNum" broadcast it reads CommonVariable.msgNum at that moment rather than
	 * anything in the intent, and returns early when the tab container has no view tagged 1.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if(tabContainer.findViewWithTag(1) == null){
				return;
			}
			if(CommonVariable.msgNum != null && CommonVariable.msgNum.getPersonnelMessageNum() > 0 && tabContainer.findViewWithTag(1)!=null){
				tabContainer.findViewWithTag(1).setVisibility(View.VISIBLE);
			}else {
				tabContainer.findViewWithTag(1).setVisibility(View.GONE);
			}
		}

	};
	
	/**
	 * Registered on the activity, so onDestroy unregisters it from the same activity.
	 */
	public void registerMsgReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.getMsgNum");
		getActivity().registerReceiver(msgReceiver, filter);
	}
}
