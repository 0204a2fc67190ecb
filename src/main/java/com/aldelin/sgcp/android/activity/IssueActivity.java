/*
 * Shows the issue list inside GridActivity's content frame under a custom action bar title. The
 * title view is inflated before the parent's onCreate, and its buttons are wired to this
 * activity's onClick only after the action bar holds it. One button opens or closes the start-edge
 * drawer, and another swaps in a fresh IssueFragment. Window focus changes are forwarded to an
 * optional listener.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class IssueActivity extends GridActivity implements View.OnClickListener {

  private View titleView;
  private ImageButton guidanceButton, statisticsButton, listButton;
  private FragmentTransaction transaction;

  /**
   * Needs titleView inflated first; onCreate calls it after installing the title, and the
   * visibility changes at the end of onCreate rely on these fields being set.
   */
  private void initTitleViews() {
    guidanceButton = (ImageButton) titleView.findViewById(R.id.guidance_icon);
    guidanceButton.setOnClickListener(this);
    statisticsButton = (ImageButton) titleView.findViewById(R.id.show_statistics);
    statisticsButton.setOnClickListener(this);
    listButton = (ImageButton) titleView.findViewById(R.id.show_list);
    listButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Opens or closes the drawer of mContentLayout at the start edge, based on its current
      // state.
      case R.id.guidance_icon:
        if (mContentLayout.isDrawerOpen(Gravity.START)) {
          mContentLayout.closeDrawer(Gravity.START);
        } else {
          mContentLayout.openDrawer(Gravity.START);
        }
        break;
      case R.id.show_list:
        // Each click builds a new transaction and replaces whatever is in content_frame with a new
        // list fragment.
        transaction = getSupportFragmentManager().beginTransaction();
        IssueFragment fragment = new IssueFragment();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // This transaction is opened before super.onCreate and committed at the end of onCreate;
    // onClick later overwrites the field with new transactions.
    transaction = getSupportFragmentManager().beginTransaction();

    titleView = LayoutInflater.from(this).inflate(R.layout.issue_title_layout, null);

    super.onCreate(savedInstanceState);

    ActionBar.LayoutParams layoutParams =
        new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    getSupportActionBar().setCustomView(titleView, layoutParams);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(false);

    // Options 0 with mask 10 clear only the bits in that mask, leaving the other display options
    // as set above.
    getSupportActionBar().setDisplayOptions(0, 10);
    initTitleViews();

    IssueFragment fragment = new IssueFragment();
    transaction.replace(R.id.content_frame, fragment);
    transaction.commit();

    // The list is already showing, so the list button is hidden while statistics stays visible.
    statisticsButton.setVisibility(View.VISIBLE);
    listButton.setVisibility(View.GONE);
  }

  /**
   * Optional; focus changes are dropped while it is null.
   */
  private OnWindowFocusListener listener;

  public interface OnWindowFocusListener {
    void onFocusChanged(boolean hasFocus);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (listener != null) listener.onFocusChanged(hasFocus);
  }

}
