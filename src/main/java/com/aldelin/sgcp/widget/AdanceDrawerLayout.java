package com.aldelin.sgcp.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 页面的根布局：左侧为组织机构抽屉
 */
public class AdanceDrawerLayout extends DrawerLayout {

	public AdanceDrawerLayout(Context context) {
		super(context);
	}

	public AdanceDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
