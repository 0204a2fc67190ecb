/*
 * Shows a full-screen, swipeable run of four guidance images and moves to the login screen when
 * the last image is tapped. onCreate builds a ViewPager in code and gives it an inner adapter that
 * holds the drawable ids. The adapter creates one ImageView per page when the pager asks for it
 * and removes that view when the pager discards the page. Every page view reuses the match-parent
 * layout params that onCreate stores in the field.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;

public class FirstGuidanceActivity extends Activity {
  private ViewGroup.LayoutParams layoutParams;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewPager pager = new ViewPager(this);
    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    pager.setLayoutParams(layoutParams);
    setContentView(pager);

    int[] imgArray = new int[] {
        R.drawable.guidance1, R.drawable.guidance2, R.drawable.guidance3, R.drawable.guidance4
    };
    GuidancePagerAdapter adapter = new GuidancePagerAdapter(imgArray);
    pager.setAdapter(adapter);
  }

  class GuidancePagerAdapter extends PagerAdapter {
    private int[] images;

    public GuidancePagerAdapter(int[] images) {
      super();
      this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
      return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      ImageView view = new ImageView(FirstGuidanceActivity.this);
      view.setScaleType(ImageView.ScaleType.CENTER_CROP);
      view.setLayoutParams(layoutParams);
      view.setImageDrawable(getResources().getDrawable(images[position]));
      ((ViewPager) container).addView(view, 0);
      // Only the final page gets a click listener; with four images that is position 3 (getCount()
      // 4 minus 1).
      if (position == getCount() - 1) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Intent intent = new Intent(FirstGuidanceActivity.this, LoginActivity.class);
            FirstGuidanceActivity.this.startActivity(intent);
            // Finishing removes the guidance screen, so pressing Back from login does not come
            // back here.
            finish();
          }
        });
      }
      return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0.equals(arg1);
    }
  }
}
