/*
 * Hosts the group list fragment and hands it the selection action, plus any group contacts already
 * selected in the launching intent.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.GroupListFragment;
import com.aldelin.sgcp.bean.Action;

import java.util.ArrayList;

public class MyGroupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_content);
        Intent data = getIntent();
        Action action = null;
        ArrayList hasSelectedGroupContacts = null;
        if (data != null) {
            action = (Action) getIntent().getSerializableExtra("selectGroup");
            hasSelectedGroupContacts = (ArrayList) getIntent().getSerializableExtra("hasSelectedGroupContacts");
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        // The action is stored even when it is null, while the contacts list is added only when
        // present.
        args.putSerializable("selectGroup", action);
        if (hasSelectedGroupContacts != null)
            args.putSerializable("hasSelectedGroupContacts",
                    hasSelectedGroupContacts);
        Fragment groupFragment = new GroupListFragment();
        groupFragment.setArguments(args);

        transaction.add(R.id.fragment_container,
                groupFragment);
        transaction.commit();
        }
        // Shows the title and up arrow and hides the home icon (value 8|4 within mask 8|4|2).
        getSupportActionBar().setDisplayOptions(12, 14);
    }
}
