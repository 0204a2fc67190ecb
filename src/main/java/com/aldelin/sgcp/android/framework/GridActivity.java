/*
 * Hosts a selected module fragment in the content frame and a left drawer for browsing an
 * organization tree. The tree lives in the global CommonVariable.CURRENTORGLIST: tapping a child
 * makes it current, and a background thread loads its children into the local database if needed,
 * reloads them from there and posts mRunnable to the main thread. mRunnable redraws the list and
 * appends a breadcrumb view for the current org to the shared MainThreads.orgContainer. Tapping a
 * breadcrumb moves to that org's parent and trims the trail. The static flags mOnCreate and
 * mNoAddOrgView coordinate lifecycle re-setup and whether the next reload adds a breadcrumb.
 */
package com.aldelin.sgcp.android.framework;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.AdanceDrawerLayout;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.LetterBar.LetterBarListener;
import com.aldelin.sgcp.widget.index.IndexListAdapter;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase.OnRefreshListener;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GridActivity extends BaseActivity implements
		LetterBarListener {

	private TextView mLetterView;

	private TextView mCurrentOrgView;
	protected LinearLayout mLeftSelectedOrgView;
	private static final String IS_FROM_LOGIN_KEY = "isFromLoginKey";
	private IndexListAdapter mIndexListAdapter;
	protected static PullToRefreshListView mPullToRefreshListView;
	public AdanceDrawerLayout mContentLayout;
	protected RelativeLayout mLeftViewLayout;
	private LetterBar mLettersBar;
	private androidx.appcompat.app.ActionBarDrawerToggle mLeftViewToggle;
	public String mTitle;
	protected int mMoudleLocation;
	/**
	 * True from onCreate until the first onPause, so onResume rebuilds the drawer only after a
	 * real pause. Being static, it is shared by every instance.
	 */
	private static boolean mOnCreate = true;

	public String mDrawerTitle;
	private Runnable mRunnable;

	protected Handler mHandler = new Handler();
	/**
	 * When true, the next mRunnable run skips adding a breadcrumb. It is set by a back refresh, a
	 * breadcrumb tap and refresh(), and cleared by a list item tap.
	 */
	private static boolean mNoAddOrgView = false;
	private List<Moudle> mMoudles = new ArrayList<Moudle>();

	/**
	 * Disables the list until mRunnable or the failure path re-enables it, and clears
	 * mNoAddOrgView so the reload for the chosen child appends its breadcrumb.
	 */
	private synchronized void onItemClick(int position) {
		mNoAddOrgView = false;
		mPullToRefreshListView.getRefreshableView().setEnabled(false);
		CommonVariable.CURRENTORGLIST.setCurrentOrg(CommonVariable.CURRENTORGLIST
				.getChildOrgList().get(position));
		mPullToRefreshListView.refreshData();
	}

	private void setContentViewLayout() {
		mLeftSelectedOrgView = (LinearLayout) findViewById(R.id.left_left_selected_layout);

		// The breadcrumb container is created once and kept in a static field, so the trail
		// survives pause and resume of this activity.
		if (MainThreads.orgContainer == null) {
			MainThreads.orgContainer = new LinearLayout(this);
			MainThreads.orgContainer.setOrientation(LinearLayout.VERTICAL);
			MainThreads.orgContainer.setLayoutParams(new
					LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// A View can have only one parent, so this re-add after a resume relies on onPause having
		// removed it from mLeftSelectedOrgView.
		mLeftSelectedOrgView.addView(MainThreads.orgContainer);
		mContentLayout = (AdanceDrawerLayout) findViewById(R.id.base_layout);
		mContentLayout.setDrawerShadow(R.drawable.left_layout_shadow, Gravity.START);
		mContentLayout.setDrawerListener(mLeftViewToggle);
		mLeftViewLayout = (RelativeLayout) findViewById(R.id.left_org_layout);
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) mLeftViewLayout.getLayoutParams();
		// Sets the drawer to two thirds of the first getScreenSize value, with integer division
		// first: 1080 / 3 * 2 = 720. A result of 0 keeps the width from the layout.
		lp.width = ToastUtil.getScreenSize()[0] / 3 * 2 == 0 ? lp.width
				: ToastUtil.getScreenSize()[0] / 3 * 2;
		mLeftViewLayout.setLayoutParams(lp);
		mLettersBar = (LetterBar) findViewById(R.id.left_letter_list);
		String[] strLetters = getResources().getStringArray(R.array.letters);
		mLettersBar.setShowString(strLetters);
		mLettersBar.setOnLetterTouchListener(this);
		mLetterView = (TextView) findViewById(R.id.left_letter_text);
		mCurrentOrgView = (TextView) findViewById(R.id.left_select_current_org);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.left_list);
		// Without a current org list, no adapter is built and no header text is set here.
		if (CommonVariable.CURRENTORGLIST != null) {
			cacheCurrentOrgList();
			mIndexListAdapter = new IndexListAdapter(
					CommonVariable.CURRENTORGLIST.getChildOrgList(),GridActivity.this);
			mCurrentOrgView.setText(Html.fromHtml(String.format(getText(R.string.select_current_org).toString(),
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName())));
		}
		if (mIndexListAdapter != null) mIndexListAdapter.setOnItemClickListener(new IndexListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				GridActivity.this.onItemClick(position);
			}
		});
		mPullToRefreshListView.getRefreshableView().setAdapter(mIndexListAdapter);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(boolean isBack) {
				if (isBack) {
					mNoAddOrgView = true;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						OrganizationList list = null;
						LocalDataDao db = new LocalDataDao(GridActivity.this);
						try {
						// Fetches from the server only when the current org has a level with a
						// nonzero internal id and findOrganizationRowId returns a negative row id,
						// meaning it is not stored locally. Otherwise the local database alone
						// supplies the children.
						if (CommonVariable.CURRENTORGLIST.getCurrentOrg()
								.getOrgLevel() != null
								&& CommonVariable.CURRENTORGLIST.getCurrentOrg()
										.getOrgLevel().getInternalId() != 0
								&& db.findOrganizationRowId(null,
										CommonVariable.CURRENTORGLIST
												.getCurrentOrg()) < 0) {
							List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
							formParams.add(new BasicNameValuePair("orgId",
									CommonVariable.CURRENTORGLIST
											.getCurrentOrg().getId() + ""));
							UploadTask task = new UploadTask(
									GridActivity.this,
									HttpClientManager.peekInstance()
											.getHttpClient(), getString(R.string.action_org_info),
									formParams, null, false, false, null,
									new int[] { 0 });
							String json = task.executePost();
							// Returns without posting mRunnable; the refresh is completed and the
							// list re-enabled without loading new data.
							if (task.isFailed()) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mPullToRefreshListView.onRefreshComplete();
										mPullToRefreshListView.getRefreshableView().setEnabled(true);
									}
								});
								return;
							}
							// The parsed response's children are saved under its current org, so
							// the reload below can find them.
							list = new Gson()
									.fromJson(
											json,
											new TypeToken<OrganizationList>() {
											}.getType());
							new LocalDataDao(GridActivity.this).saveOrganizations(list.getChildOrgList(),
									list.getCurrentOrg());
						}
						if (list == null) {
							new LocalDataDao(GridActivity.this)
									.getChildOrganizations(CommonVariable.CURRENTORGLIST
											.getCurrentOrg().getId());
						}
						// Replaces the global list with the current org's children as stored
						// locally, whether they were just downloaded or cached earlier.
						CommonVariable.CURRENTORGLIST = new LocalDataDao(GridActivity.this)
								.getChildOrganizations(CommonVariable.CURRENTORGLIST
										.getCurrentOrg().getId());
						// View updates must run on the main thread, so mRunnable goes through
						// mHandler, which was created with the activity.
						mHandler.post(mRunnable);
						} finally {
							// Runs on the early failure return too, so the database opened at the
							// start of run is always closed.
							db.close();
						}
					}
				}).start();
			}
		});

	}

	/**
	 * Caches the org list loaded at login in orgDatabase (the current org and its children) once,
	 * so drilling into a child and going back through the breadcrumbs find their orgs there.
	 */
	private void cacheCurrentOrgList() {
		// The lookup result's id is negative when the org is not stored. Only then are the current
		// org and its children written, so repeated setup does not save them twice.
		Organization current = CommonVariable.CURRENTORGLIST.getCurrentOrg();
		LocalDataDao dao = new LocalDataDao(this);
		boolean missing = dao.getOrganizationById(current.getId()).getId() < 0;
		// The lookup DAO is closed before the two saves, each of which uses its own DAO.
		dao.close();
		if (missing) {
			new LocalDataDao(this).saveOrganization(current);
			new LocalDataDao(this).saveOrganizations(CommonVariable.CURRENTORGLIST.getChildOrgList(), current);
		}
	}

	public DrawerLayout getContentLayout() {
		return mContentLayout;
	}

	protected List<Moudle> getMoudles() {
		return mMoudles;
	}

	@Override
	public void onActionUp() {
		mLetterView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);
		mOnCreate = true;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The home button opens and closes the drawer through onOptionsItemSelected.
		if (getSupportActionBar() != null) getSupportActionBar().setHomeButtonEnabled(true);
		mDrawerTitle = getString(R.string.select_org);
		setContentView(R.layout.activity_base);
		// 实例化左侧视图的DrawerToggle
		mLeftViewToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this,mContentLayout, null, R.string.pass, R.string.cancel) {
			@Override
			public void onDrawerClosed(View drawerView) {
				if (getSupportActionBar() != null) getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
				mLetterView.setVisibility(View.GONE);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (getSupportActionBar() != null) getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
				mLetterView.setVisibility(View.GONE);
			}
		};
		// A fresh start shows module 0. A restore shows the index saved in onSaveInstanceState. A
		// saved state without the key selects no module.
		if (mSavedInstanceState == null) {
			selectMoudle(0);
		} else if (mSavedInstanceState.containsKey(IS_FROM_LOGIN_KEY)) {
			selectMoudle(mSavedInstanceState.getInt(IS_FROM_LOGIN_KEY));
		}
		// Must be assigned before setContentViewLayout, because the refresh thread posts whatever
		// mRunnable holds when it finishes.
		mRunnable = new Runnable() {

			@Override
			public void run() {
				mCurrentOrgView.setText(Html.fromHtml(String.format(
						getText(R.string.select_current_org).toString(),
						CommonVariable.CURRENTORGLIST.getCurrentOrg()
								.getOrgName())));
				// The adapter is refilled and set again so the list shows the new current org's
				// children.
				mIndexListAdapter.updateData(CommonVariable.CURRENTORGLIST
						.getChildOrgList());
				mPullToRefreshListView.getRefreshableView().setAdapter(
						mIndexListAdapter);
				if (!mNoAddOrgView) {
					final View v = LayoutInflater.from(GridActivity.this)
							.inflate(R.layout.activity_base_left_org,
									(ViewGroup) findViewById(android.R.id.content),
									false);
					// The breadcrumb view is tagged with the org it stands for. Its text view is
					// tagged with that view, so a click can get from the text to the org.
					v.setTag(CommonVariable.CURRENTORGLIST.getCurrentOrg());
					MainThreads.orgContainer.addView(v);
					v.setAnimation(AnimationUtils.loadAnimation(GridActivity.this, R.anim.in_from_left));
					TextView tv = (TextView) v
							.findViewById(R.id.select_current_org_line);
					tv.setTag(v);
					tv.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
							.getOrgName());
					tv.setOnClickListener(new View.OnClickListener() {
						// Removes the given view and every view after it. With 4 breadcrumbs and
						// the view at index 1, indexes 3, 2 and 1 go and index 0 stays. If the
						// view is not found, start stays 0 and all are removed.
						private void removeOrgViewsAfter(View view) {
							int start = 0;
							for (int j = 0; j < MainThreads.orgContainer.getChildCount(); j++) {
								if (MainThreads.orgContainer.getChildAt(j) == view) {
									start = j;
								}
							}
							for (int i = MainThreads.orgContainer
									.getChildCount() - 1; i > -1; i--) {
								if (i >= start) {
									MainThreads.orgContainer.removeViewAt(i);
								}
							}
						}

						@Override
						public void onClick(View view) {
							// The current org becomes the parent of the tapped org, and the tapped
							// breadcrumb and those after it are removed. The flag stops the reload
							// from adding another breadcrumb.
							mNoAddOrgView = true;
							View v = (View) view.getTag();
							Organization org = (Organization) v.getTag();
							CommonVariable.CURRENTORGLIST
									.setCurrentOrg(new LocalDataDao(
											GridActivity.this)
											.getParentOrganization(org));
							removeOrgViewsAfter(v);
							mPullToRefreshListView.refreshData();
						}
					});
				}
				// Ends the refresh and re-enables the list that onItemClick disabled.
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.getRefreshableView().setEnabled(true);
			}
		};
		setContentViewLayout();
	}

	@Override
	public void onLetterTouch(String letter, int touchIndex) {
		mLetterView.setText(letter);
		mLetterView.bringToFront();
		mLetterView.setVisibility(View.VISIBLE);
		// A negative position means no entry for the touched letter, and the list is not moved.
		int position = mIndexListAdapter.getPositionForSection(letter);
		if (position > -1) {
			mPullToRefreshListView.getRefreshableView().setSelection(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 显示左侧布局
		if (item.getItemId() == android.R.id.home) {
			switchLeftView();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOnCreate = false;
		// Detaches the shared breadcrumb container so onResume can add it again without it already
		// having a parent.
		mLeftSelectedOrgView.removeAllViews();
		// Keeps the current org list so onResume can restore it if the global has become null
		// while paused.
		tmp = CommonVariable.CURRENTORGLIST;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Subclasses adjust menu items through setOptionsMenuState depending on whether the drawer
		// is open.
		setOptionsMenuState(mContentLayout.isDrawerOpen(mLeftViewLayout), menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private OrganizationList tmp = null;

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonVariable.CURRENTORGLIST == null)
			CommonVariable.CURRENTORGLIST = tmp;
		// After the first pause the drawer views and listeners are set up again. A resume straight
		// after onCreate skips this, because onCreate already did it.
		if (!mOnCreate) {
			setContentViewLayout();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 選択されているモジュールを記録
		outState.putInt(IS_FROM_LOGIN_KEY, mMoudleLocation);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ToastUtil.adjustWindow(this);
	}

	/**
	 * Clears the whole breadcrumb trail and sets the flag, so the reload does not add a breadcrumb
	 * for the current org.
	 */
	public void refresh() {
		mNoAddOrgView = true;
		mPullToRefreshListView.refreshData();
		MainThreads.orgContainer.removeAllViews();
	}

	protected void selectMoudle(int position) {
		// An index at or past the end does nothing. With an empty list, selectMoudle(0) returns
		// without showing a fragment.
		if (mMoudles.size() <= position) {
			// モジュールリストの長さが位置の長さより小さい場合は表示されません。
			return;
		}
		final Moudle moudle = mMoudles.get(position);
		Bundle args = new Bundle();
		// Subclasses fill the fragment's arguments through putBundleData before the fragment
		// replaces the content frame.
		putBundleData(position, args);
		moudle.getMoudle().setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, moudle.getMoudle()).commit();
		mTitle = moudle.getName();
		setTitle(mTitle);
	}

	public void setDrawerListener(androidx.appcompat.app.ActionBarDrawerToggle listener) {
		mContentLayout.setDrawerListener(listener);

	}

	/**
	 * Stores the caller's list as it is. It must be called before onCreate for the module selected
	 * there to exist.
	 */
	protected void setMoudles(List<Moudle> moudles) {
		mMoudles = moudles;
	}

	/**
	 * Does nothing here. Subclasses may add per-module arguments for the given position.
	 */
	protected void putBundleData(int position, Bundle bundle) {
	}

	/**
	 * Does nothing here.
	 */
	protected void setOptionsMenuState(boolean drawerOpen, Menu menu) {
	}

	@SuppressLint("WrongConstant")
	public void switchLeftView() {
		if (mContentLayout.isDrawerOpen(GravityCompat.START)) {
			mContentLayout.closeDrawer(GravityCompat.START);
		} else {
			mContentLayout.openDrawer(GravityCompat.START);
		}
	}
}
