/*
 * Opens the contacts fragment in selection mode. It passes along any contacts and group contacts
 * already chosen, and whether the picker was opened from a group. The up arrow in the action bar
 * closes the activity.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactsFragment;
import com.aldelin.sgcp.bean.Action;

import java.util.ArrayList;

public class SelectContacterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_issue);

        ArrayList hasSelectedContacts = (ArrayList) getIntent()
                .getSerializableExtra("hasSelectedContacts");
        ArrayList hasSelectedGroupContacts = (ArrayList) getIntent()
                .getSerializableExtra("hasSelectedGroupContacts");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        // Each list is added only when the intent carries it, so a missing key tells the fragment
        // no list was passed, which differs from an empty list.
        if (hasSelectedContacts != null)
            args.putSerializable("hasSelectedContacts",
                    hasSelectedContacts);
        if (hasSelectedGroupContacts != null)
            args.putSerializable("hasSelectedGroupContacts",
                    hasSelectedGroupContacts);

        // The action is fixed to Select regardless of what the intent holds.
        args.putSerializable("action", Action.Select);
        args.putBoolean("isFromGroup", getIntent().getBooleanExtra("isFromGroup", false));
        Fragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(args);

        transaction.replace(R.id.content_frame,
                contactsFragment);
        transaction.commit();
        // Shows the title and up arrow and hides the home icon (value 8|4 within mask 8|4|2).
        getSupportActionBar().setDisplayOptions(12, 14);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, but the item still goes to the superclass, and its result is
            // what gets returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
