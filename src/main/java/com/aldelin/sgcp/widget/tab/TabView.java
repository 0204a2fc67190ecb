/*
 * Inflates the tab layout and fills its tab row with one equal-width tab per title, leaving the
 * layout's ViewPager for a caller to give an adapter. Each tab is a RelativeLayout holding a
 * centered TextView. The first tab starts in selected colors to match the pager's first page. The
 * getters expose the root, the tab row and the pager.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;

/**
 * 顶部选择栏
 * 
 *@ClassName: TabView 
 */
public class TabView {
    private Context context;
    private String[] titles;
    //layout
    private LinearLayout root;        //根视图
    private LinearLayout tabContainer;//选择栏容器
    private ViewPager viewPager;      //ViewPager
    
    public TabView(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
        FrameLayout wrapper = new FrameLayout(context);
        // The spare FrameLayout parent lets the root's XML layout parameters be read, and
        // attachToRoot false leaves the root free to be added elsewhere.
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_tab_view, wrapper, false);
        tabContainer = (LinearLayout) root.findViewById(R.id.llTab);
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        
        addTabs();
    }
    
    private void addTabs() {
        for(int i = 0 ; i < titles.length ; i++ ) {
            RelativeLayout tab = new RelativeLayout(context);
            TextView textView = new TextView(context);
            // The tab and its text both get the index as id, so tab i and its title have id i; a
            // sibling rule can refer to the title by that id.
            textView.setId(i);
            // The dimen is read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled a
            // second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.margin_medium));
            textView.setText(titles[i]);
            tab.setId(i);
            if (i == 0) {
                textView.setTextColor(context.getResources().getColor(R.color.work_bench_tab_title_selected));
                tab.setBackgroundResource(R.drawable.bg_view_pager_scroll_selected);
            }else{
            	textView.setTextColor(context.getResources().getColor(R.color.Black));
            	tab.setBackgroundResource(R.drawable.bg_view_pager_scroll_unselect);
            }
            RelativeLayout.LayoutParams param_text = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param_text.addRule(RelativeLayout.CENTER_IN_PARENT);
            tab.addView(textView,param_text);            
            // Zero width with weight 1 splits the row evenly, so four titles each get a quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tabContainer.addView(tab, params);
        }
    }
    
    public LinearLayout getRoot() {
        return root;
    }
    
    public LinearLayout getTabContainer() {
        return tabContainer;
    }
    
    public ViewPager getViewPager() {
        return viewPager;
    }
}
