/*
 * Picks which memo screen fills the activity's root content view, based on the launching intent's
 * extras. A memo id opens the edit fragment for that memo. Without one, an image or audio flag
 * opens the edit fragment in that mode. With none of these, the memo list is shown. Each branch
 * passes on only the one extra that chose it, so a fragment never receives more than one of them.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.android.fragment.MemoEditFragment;
import com.aldelin.sgcp.android.fragment.MemoListFragment;

public class MemoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are ActionBar flags: the mask 10 covers show-title (8) and show-home (2). Setting
        // 8 turns the title on and the home icon off.
        getSupportActionBar().setDisplayOptions(8, 10);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // -1 means no memo id was given. The checks run in a fixed order, so an intent carrying
        // both memoid 5 and isImageBtn true takes this branch, and the image flag is dropped.
        int memoid = getIntent().getIntExtra("memoid", -1);
        if(memoid != -1){
            Bundle args = new Bundle();
            args.putInt("memoid", memoid);
            Fragment memoEditInstance = new MemoEditFragment();
            memoEditInstance.setArguments(args);
            transaction.replace(android.R.id.content,
                    memoEditInstance);
            transaction.commit();
        }else{
            boolean isImageBtn = getIntent().getBooleanExtra("isImageBtn", false);
            if(isImageBtn){
                Bundle args = new Bundle();
                args.putBoolean("isImageBtn", isImageBtn);
                Fragment memoEditInstance = new MemoEditFragment();
                memoEditInstance.setArguments(args);
                transaction.replace(android.R.id.content,
                        memoEditInstance);
                transaction.commit();
            }else{
                boolean isAudioBtn = getIntent().getBooleanExtra("isAudioBtn", false);
                if(isAudioBtn){
                    Bundle args = new Bundle();
                    args.putBoolean("isAudioBtn", isAudioBtn);
                    Fragment memoEditInstance = new MemoEditFragment();
                    memoEditInstance.setArguments(args);
                    transaction.replace(android.R.id.content,
                            memoEditInstance);
                    transaction.commit();
                }else{
                    transaction.replace(android.R.id.content,
                            new MemoListFragment());
                    transaction.commit();

                }
            }
        }

    }
}
