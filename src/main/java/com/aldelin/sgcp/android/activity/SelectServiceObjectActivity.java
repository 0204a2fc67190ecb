/*
 * Hosts three fragments taken from the layout (object type, organisation and search) and shows one
 * at a time through hide/show transactions. When the "isSelectMembers" extra is true, the tab
 * header is hidden and only the search fragment is shown. Otherwise two tabs switch between the
 * object-type and organisation fragments. The organisation fragment reports a pick through
 * onOrgSelected, which labels the org tab and stores the id returned by getSelectedOrgId.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceObjectSelectOrgFragment;

public class SelectServiceObjectActivity extends AppCompatActivity
        implements View.OnClickListener, ServiceObjectSelectOrgFragment.OrgSelectListener {

    /**
     * Taken from the "isSelectMembers" extra (default false); it decides which views are bound and
     * which fragment is shown first.
     */
    private boolean selectMembers;
    private FragmentManager fragmentManager;
    /**
     * A fresh transaction is begun before each switch because a committed transaction cannot be
     * reused.
     */
    private FragmentTransaction transaction;

    private CheckedTextView objectTypeTab;
    private CheckedTextView orgTab;

    private Fragment objectFragment;
    private Fragment orgFragment;
    private Fragment searchFragment;

    private String selectedOrgId;

    /**
     * Changes only the text colour and the right-hand arrow drawable; the view's checked state is
     * left as it is.
     */
    private void updateTabStyle(CheckedTextView tab, boolean selected) {
        if (selected) {
            tab.setTextColor(getResources().getColor(R.color.issue_title));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.arrow_down_checked), null);
        } else {
            tab.setTextColor(getResources().getColor(R.color.issue_type_txt));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.arrow_down), null);
        }
    }

    private void initViews() {
        // The tabs are bound only outside member mode; in member mode objectTypeTab and orgTab
        // stay null and the header is hidden.
        if (!selectMembers) {
            objectTypeTab = (CheckedTextView) findViewById(R.id.ctv_obj_type);
            orgTab = (CheckedTextView) findViewById(R.id.ctv_org);
            objectTypeTab.setOnClickListener(this);
            orgTab.setOnClickListener(this);
        } else {
            LinearLayout headLayout = (LinearLayout) findViewById(R.id.head_layout);
            headLayout.setVisibility(View.GONE);
        }

        // Fragments are looked up by id in the content view, so this must run after
        // setContentView.
        objectFragment = fragmentManager.findFragmentById(R.id.fragment_select_obj);
        orgFragment = fragmentManager.findFragmentById(R.id.fragment_select_org);
        searchFragment = fragmentManager.findFragmentById(R.id.fragment_search);

    }


    public String getSelectedOrgId() {
        return selectedOrgId;
    }

    public boolean isSelectMembers() {
        return selectMembers;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_obj_type:
                // Switching happens only when the tab is not already checked; the transaction
                // hides the other two fragments and shows the object-type one.
                if (!objectTypeTab.isChecked()) {
                    updateTabStyle(objectTypeTab, true);
                    updateTabStyle(orgTab, false);

                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(orgFragment);
                    transaction.hide(searchFragment);
                    transaction.show(objectFragment);

                    transaction.commit();
                }
                break;
            case R.id.ctv_org:
                // Same switch toward the organisation fragment.
                if (!orgTab.isChecked()) {
                    updateTabStyle(objectTypeTab, false);
                    updateTabStyle(orgTab, true);
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(objectFragment);
                    transaction.hide(searchFragment);
                    transaction.show(orgFragment);
                    transaction.commit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initViews because it decides which views get bound.
        selectMembers = getIntent().getBooleanExtra("isSelectMembers", false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_select_serviceobj_layout);
        ActionBar actionBar = getSupportActionBar();
        // With this mask the title is shown and the home icon is hidden; the next line adds the up
        // arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();
        initViews();
        // The initial transaction always hides the organisation fragment and shows search or
        // object type depending on the mode.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(orgFragment);
        if (selectMembers) {
            transaction.hide(objectFragment);
            transaction.show(searchFragment);
        } else {
            transaction.hide(searchFragment);
            transaction.show(objectFragment);
        }

        transaction.commit();
    }

    @Override
    public void onOrgSelected(String orgName, String orgId) {
        orgTab.setText(orgName);
        selectedOrgId = orgId;
    }
}
