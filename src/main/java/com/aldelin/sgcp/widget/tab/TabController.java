/*
 * Builds a tab strip with a paging view under it and adds it to a caller's container. setup makes
 * a TabView from the titles, gives its tab row and ViewPager to a TabPagerAdapter that links taps
 * and swipes, and adds the TabView root to the container. It then adds a hidden dot to the second
 * tab. setup must run before addBadge, because addBadge reads the tabBar field that setup fills.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;

import java.util.ArrayList;

/**
 *Tab管理器
 * 
 *@ClassName: TabController 
 */
public class TabController {
    private Context context;
    private FragmentManager fragmentManager;
    
    /**
     * Receives the whole tab view at full width and height in setup.
     */
    private LinearLayout container; //父容器
    private TabView tabView;
    private LinearLayout tabBar;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    
    public TabController(Context context, FragmentManager fragmentManager, LinearLayout container) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }
    
    /**
     * 初始化配置
     * @param fragments Fragment组
     * @param titles 标题组 
     * @return 标题数与Fragment数不一致时返回false
     */
    public boolean setup(ArrayList<Fragment> fragments, String[] titles) {
        // Nothing is built on a mismatch: three fragments with two titles returns false and leaves
        // the container unchanged.
        if (titles.length != fragments.size()) 
            return false;
        tabView = new TabView(context, titles);
        
        tabBar = tabView.getTabContainer();
        viewPager = tabView.getViewPager();
        
        pagerAdapter = new TabPagerAdapter(fragmentManager, fragments, 
                viewPager, tabBar, context);
        viewPager.setAdapter(pagerAdapter);
        container.addView(tabView.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addBadge();
        return true;
    }
    
    public void addBadge(){
          //得到第二个小图标布局进行添加红点
    	  RelativeLayout ll = (RelativeLayout)tabBar.getChildAt(1);
    	  if(ll == null){  //当标签小于两个的时候直接返回为空
    		  return;
    	  }
          // Dot width, height and left margin are the value at index 0 of
          // ToastUtil.getScreenSize() times 0.03 and 0.02, with +0.5 rounding to nearest: for 1080
          // the size is (int)32.9 = 32 and the margin is (int)22.1 = 22.
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                 (int)(ToastUtil.getScreenSize()[0]*0.03f+0.5f),(int)(ToastUtil.getScreenSize()[0]*0.03f+0.5f));
          // Child 0 of each tab is its title TextView, so the dot sits just right of the title
          // text.
          lp.addRule(RelativeLayout.RIGHT_OF, ll.getChildAt(0).getId());
          lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
          lp.setMargins((int)(ToastUtil.getScreenSize()[0]*0.02f+0.5f),0, 0, 0);
          //定义一个显示未读消息红点的控件
          TextView shapecount = new TextView(context);
          shapecount.setBackgroundResource(R.drawable.work_bench_moulde_shapecount);
          //放入标记
          shapecount.setTag((Integer)1);
          // GONE takes no space in the layout, and the tag 1 lets the dot be found with
          // findViewWithTag.
          shapecount.setVisibility(View.GONE);
          ll.addView(shapecount, lp);
      }

}
