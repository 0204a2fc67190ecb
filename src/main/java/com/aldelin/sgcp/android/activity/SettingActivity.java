/*
 * Shows either a change-password form or the settings screen as a fragment that fills the
 * activity's content view. The boolean "change_password" extra chooses between them, and its
 * absence means settings. The action bar shows the title and up arrow without the home icon, and
 * the soft keyboard starts hidden.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.android.fragment.ChangePasswordFragment;
import com.aldelin.sgcp.android.fragment.SettingFragment;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The first argument sets up-arrow and title; the mask also covers DISPLAY_SHOW_HOME, so
        // that flag is cleared.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Defaults to false, so a plain launch opens SettingFragment.
        boolean menu = getIntent().getBooleanExtra("change_password", false);
        if (menu) {
            Fragment fragment = new ChangePasswordFragment();
            // android.R.id.content is the window's root content container, so the activity needs
            // no layout of its own.
            ft.replace(android.R.id.content, fragment);
            ft.commit();
        } else {
            Fragment fragment = new SettingFragment();
            ft.replace(android.R.id.content, fragment);
            ft.commit();
        }
    }
}
