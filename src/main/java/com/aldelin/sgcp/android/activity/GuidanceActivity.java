/*
 * Hosts the home screen: it loads the activity_setting layout, places a custom view in the action
 * bar and adds a HomeFragment to the content frame. The statistics button in that action bar view
 * is routed to onClick. onClick saves a preference flag and then opens the personal statistics
 * screen.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.HomeFragment;

public class GuidanceActivity extends AppCompatActivity implements View.OnClickListener {
  private View actionBarView;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // 点击数据统计，显示相关的统计图表
      case R.id.show_statistics:
        SharedPreferences isnoprefs = getSharedPreferences("isNoShow", MODE_PRIVATE);
        SharedPreferences.Editor editor = isnoprefs.edit();
        // Stores false under key isNoShow in the private preferences file of the same name; commit
        // writes synchronously, so the value is saved before the next screen starts.
        editor.putBoolean("isNoShow", false);
        editor.commit();
        Intent intent = new Intent(this, PersonStatisticsActivity.class);
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    // 加载标题布局
    actionBarView = LayoutInflater.from(this).inflate(R.layout.activity_collectinfo_actionbar,
        (ViewGroup) findViewById(android.R.id.content), false);

    // The inflate call above passes the content view as parent but false for attach, so the view
    // is sized but not added; the action bar then takes it with these match-parent params.
    ActionBar.LayoutParams layoutParams =
        new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.MATCH_PARENT);
    getSupportActionBar().setCustomView(actionBarView, layoutParams);
    // 点击数据统计
    actionBarView.findViewById(R.id.show_statistics).setOnClickListener(this);

    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    HomeFragment homefragment = new HomeFragment();

    // The layout must contain content_frame; the commit is carried out asynchronously after
    // onCreate returns.
    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, homefragment).commit();
  }
}
