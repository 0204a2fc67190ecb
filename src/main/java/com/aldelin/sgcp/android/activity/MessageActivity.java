/*
 * Hosts a message list fragment in the settings layout and lets that fragment react to the back
 * button. The fragment's list type comes from the intent's name extra. An optional listener,
 * registered through setBackListener, is called after each back press.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MessageListFragment;

public class MessageActivity extends AppCompatActivity {
    /**
     * Holds at most one listener. A later setBackListener call replaces the earlier one, and
     * passing null stops the notification.
     */
    public BackPressListener backListener;

    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }

    public interface BackPressListener {
        void onBackAction();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBackAction();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_setting);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Bundle args = new Bundle();
        String name = getIntent().getStringExtra("name");
        // listType is true only when the name extra equals that one fixed label. A missing name or
        // any other name gives false.
        boolean listType = (name != null && name.equals("发件箱")) ? true : false;
        args.putBoolean("listType", listType);
        Fragment messageInstance = new MessageListFragment();
        messageInstance.setArguments(args);
        transaction.replace(R.id.content_frame,
                messageInstance);
        transaction.commit();
        getSupportActionBar().setDisplayOptions(12, 14);
    }
}
