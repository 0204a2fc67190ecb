package com.aldelin.sgcp.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.PersonStatisticsActivity;
import com.aldelin.sgcp.bean.Moudle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/** Tests share one JVM: each ends once the app's requests are answered. */
	@After
	public void requestsAnswered() {
		Screens.settle();
	}

	@Before
	public void returningUser() throws Exception {
		TestServer.start();
		// The gesture-lock setup was done on an earlier launch.
		GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name", 0).edit()
				.putBoolean("isFirstLoad", false).commit();
	}

	@Test
	public void launchReachesMainScreenWithThreeTabs() {
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		assertEquals(GuidanceByTabActivity.class, main.getClass());
		LinearLayout tabs = main.findViewById(R.id.llTab);
		String[] titles = new String[tabs.getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) ((RelativeLayout) tabs.getChildAt(i)).getChildAt(0)).getText().toString();
		}
		assertArrayEquals(main.getResources().getStringArray(R.array.guidance_tab_module), titles);
	}

	@Test
	public void workbenchShowsTheModulesThePermissionsAllow() {
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		List<String> all = new ArrayList<String>();
		View settings = workbench(main, all, "设置");
		Activity fewer = Screens.next(TestServer.loginAs("lisi"));
		List<String> some = new ArrayList<String>();
		workbench(fewer, some, null);
		assertTrue(all + " / " + some, all.containsAll(some) && all.size() > some.size() && all.contains("事件处理"));

		settings.performClick();
		Activity opened = Screens.next(main);
		assertNotNull(opened);
		assertEquals(com.aldelin.sgcp.android.activity.SettingActivity.class, opened.getClass());
	}

	@Test
	public void statisticsModuleChartsTheOrganisationsPopulation() {
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		workbench(main, new ArrayList<String>(), "数据统计").performClick();
		Activity statistics = Screens.next(main);
		assertEquals(PersonStatisticsActivity.class, statistics.getClass());
		Screens.waitUntil(() -> statistics.findViewById(R.id.text_item_info) != null);
		// 青山县 has 8 people on the server; the chart opens on its first item
		assertEquals("未落户人口 所占比例 12.5%\n1条", ((TextView) statistics.findViewById(R.id.text_item_info)).getText().toString());
	}

	/** Adds the workbench's module names to names; returns the icon of the module named tap, if any. */
	public static View workbench(Activity main, List<String> names, String tap) {
		ListView regions = main.findViewById(R.id.work_bench_region);
		View found = null;
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			GridView grid = regions.getAdapter().getView(i, null, regions).findViewById(R.id.work_bench_moudles);
			ListAdapter modules = grid.getAdapter();
			for (int j = 0; j < modules.getCount(); j++) {
				String name = ((Moudle) modules.getItem(j)).getName();
				names.add(name);
				if (name.equals(tap)) {
					found = modules.getView(j, null, grid).findViewById(R.id.moudle_icon1);
				}
			}
		}
		return found;
	}
}
