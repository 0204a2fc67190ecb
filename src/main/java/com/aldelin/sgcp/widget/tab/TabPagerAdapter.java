/*
 * Serves a fixed list of fragments to a ViewPager and keeps the tab row's styling in step with the
 * current page. It listens for page changes and for taps on every tab. In each case it walks all
 * tabs, giving the matching tab the selected background and title color and the rest the
 * unselected ones. A tap also moves the pager, so swipes and taps end in the same styling.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;

import java.util.ArrayList;

/**
 * TabPagerAdapter
 * 
 *@ClassName: TabPagerAdapter 
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private Context context;

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ViewPager viewPager, LinearLayout tabContainer, Context context) {
        super(fm);
        this.fragments = fragments;
        this.viewPager = viewPager;
        this.tabContainer = tabContainer;
        this.context = context;
        // Tabs must already be in the container, because only children present now get this click
        // listener.
        viewPager.setOnPageChangeListener(this);
        for(int i=0 ; i<tabContainer.getChildCount() ; i++)
            tabContainer.getChildAt(i).setOnClickListener(this);
    }
  
    /**
     * 设置Tab选中还是未选
     * @param tabItem Tab节点
     * @param selected 选中或未选
     */
	private void setTabSelected(View tabItem, boolean selected) {
        // Expects each tab to be a RelativeLayout whose child 0 is the title TextView, as TabView
        // builds it; the dot added later comes after it.
        TextView tab = (TextView) ((RelativeLayout)tabItem).getChildAt(0);
    	if (selected)
        {
            tab.setTextColor(context.getResources().getColor(R.color.work_bench_tab_title_selected));
        }
        else
        {
        	tab.setTextColor(context.getResources().getColor(R.color.Black));
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages not yet in the FragmentManager, so the
        // list's instances are reused rather than recreated.
        return fragments.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
    	// Tab index equals page index, so the tab and fragment counts must match, which
    	// TabController checks in setup.
    	for(int index=0 ; index < tabContainer.getChildCount() ; index++ ) {
            if (position == index) {
            	tabContainer.getChildAt(index).setBackgroundResource(R.drawable.bg_view_pager_scroll_selected);
                setTabSelected(tabContainer.getChildAt(index), true);
            } else {
            	tabContainer.getChildAt(index).setBackgroundResource(R.drawable.bg_view_pager_scroll_unselect);
                setTabSelected(tabContainer.getChildAt(index), false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onClick(View v) {
        for(int i=0 ; i<tabContainer.getChildCount() ; i++) {
            // View.equals compares identity, so this matches only the tapped tab itself.
            if (v.equals(tabContainer.getChildAt(i))) {
            	tabContainer.getChildAt(i).setBackgroundResource(R.drawable.bg_view_pager_scroll_selected);
                setTabSelected(tabContainer.getChildAt(i), true);
                // When the page changes, this also fires onPageSelected, which applies the same
                // styling again.
                viewPager.setCurrentItem(i);
            } else {
                tabContainer.getChildAt(i).setBackgroundResource(R.drawable.bg_view_pager_scroll_unselect);
                setTabSelected(tabContainer.getChildAt(i), false);
            }
        }
    }
}
