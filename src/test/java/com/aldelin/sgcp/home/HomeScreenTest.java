package com.aldelin.sgcp.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.TestServer;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.PersonStatisticsActivity;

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
		View settings = Screens.workbench(main, all, "设置");
		Activity fewer = Screens.next(TestServer.loginAs("lisi"));
		List<String> some = new ArrayList<String>();
		Screens.workbench(fewer, some, null);
		assertTrue(all + " / " + some, all.containsAll(some) && all.size() > some.size() && all.contains("事件处理"));

		settings.performClick();
		Activity opened = Screens.next(main);
		assertNotNull(opened);
		assertEquals(com.aldelin.sgcp.android.activity.SettingActivity.class, opened.getClass());
	}

	@Test
	public void statisticsModuleChartsTheOrganisationsPopulation() {
		Activity main = Screens.next(TestServer.loginAs("zhangsan"));
		Screens.module(main, "数据统计").performClick();
		Activity statistics = Screens.next(main);
		assertEquals(PersonStatisticsActivity.class, statistics.getClass());
		Screens.waitUntil(() -> statistics.findViewById(R.id.text_item_info) != null);
		// 青山县 has 8 people on the server; the chart opens on its first item
		assertEquals("未落户人口 所占比例 12.5%\n1条", ((TextView) statistics.findViewById(R.id.text_item_info)).getText().toString());
	}
}
