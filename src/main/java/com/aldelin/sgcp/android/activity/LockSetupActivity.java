/*
 * Lets the user draw an unlock pattern twice and stores it in the sgcp_sp_name preferences when
 * both drawings match. onPatternDetected from the large LockPatternView drives a step counter, and
 * updateStep acts on it: step 1 resets, step 2 asks for the repeat. Step 3 either saves lockKey
 * and haveLock or shows an error dialog that restarts at step 1. The smaller view only displays
 * the first drawing, and the right button skips setup by storing haveLock as false. Either way
 * finishSetup opens the tabbed main screen when launched from the login flow.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.widget.LockPatternView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockSetupActivity extends AppCompatActivity implements LockPatternView.PatternListener, View.OnClickListener {

    private LockPatternView patternView;
    private LockPatternView miniPatternView;
    /**
     * 1 resets input, 2 awaits the confirming drawing, 3 checks the result; it starts at 0, which
     * updateStep ignores.
     */
    private int step;
    private TextView leftButton;
    private TextView rightButton;
    private TextView alarmText;
    /**
     * Set by onPatternDetected from comparing the two drawings and read when step 3 runs.
     */
    private boolean patternMatched = false;
    /**
     * True when the launch passed isFromLoginKey, as LaunchActivity's first load does; decides
     * whether finishing opens the main screen.
     */
    private boolean fromLoginKey = false;
    /**
     * Copy of the first accepted drawing; null means the next valid drawing starts a new attempt.
     */
    private List<LockPatternView.PatternCell> firstPattern = null;
    private SharedPreferences preferences;

    private void finishSetup() {
        // From the login flow the main screen opens with a slide animation; otherwise the activity
        // just closes.
        if (fromLoginKey) {
            startActivity(new Intent(this, GuidanceByTabActivity.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            this.finish();
        } else {
            finish();
        }
    }

    private void updateStep() {
        switch (step) {
            case 1:
                // Step 1 clears all state, so the next drawing is treated as a first pattern
                // again.
                firstPattern = null;
                patternMatched = false;
                patternView.clearPattern();
                miniPatternView.clearPattern();
                patternView.enableInput();
                alarmText.setText(getText(R.string.setting_gesture_password));
                break;
            case 2:
                patternView.clearPattern();
                patternView.enableInput();
                alarmText.setText(getText(R.string.setting_gesture_password_second));
                break;
            case 3:
                if (patternMatched) {
                    patternView.disableInput();
                    // The first pattern is saved as a string via patternToString, and both values
                    // are committed before leaving.
                    preferences.edit()
                            .putString("lockKey", LockPatternView.patternToString(firstPattern))
                            .commit();
                    preferences.edit().putBoolean("haveLock", true).commit();
                    finishSetup();
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.disableInput();
                    leftButton.setVisibility(View.VISIBLE);
                    alarmText.setText(getText(R.string.lockpattern_error));
                    // Giving the mini view an empty pattern clears the first drawing from it.
                    miniPatternView.setPattern(LockPatternView.DisplayMode.Correct,
                            new ArrayList<LockPatternView.PatternCell>());
                    DialogBuilder errorDialog = new DialogBuilder(this);
                    errorDialog.setMessageRes(R.string.error_dual_gesture_pwd);
                    errorDialog.setTitleRes(R.string.tip);
                    errorDialog.setConfirmButton(new DialogBuilder.ButtonClickListener() {

                        @Override
                        public boolean onDialogButtonClick(View v) {
                            // Confirming the dialog restarts setup from step 1.
                            step = 1;
                            updateStep();
                            return false;
                        }
                    });
                    errorDialog.show2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left button is made visible after a mismatch and restarts setup.
            case R.id.left_text:
                step = 1;
                updateStep();
                break;
            case R.id.right_text:
                // Skipping records that no lock is set and leaves the same way a saved lock does.
                preferences.edit().putBoolean("haveLock", false).commit();
                finishSetup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        // 强制隐藏Android系统栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 输入模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_lock_setup);
        // Reads the flag from the intent extras or, if the key is absent there, from the saved
        // bundle.
        readLoginKeyExtra(instance);
        leftButton = (TextView) this.findViewById(R.id.left_text);
        rightButton = (TextView) this.findViewById(R.id.right_text);
        alarmText = (TextView) this.findViewById(R.id.lock_alarm);
        patternView = (LockPatternView) this.findViewById(R.id.lock_pattern);
        miniPatternView = (LockPatternView) this.findViewById(R.id.lock_pattern_mini);
        // The mini view only mirrors the first pattern and takes no touch input.
        miniPatternView.setmAllowDrawPath(false);
        miniPatternView.disableInput();
        miniPatternView.setFocusable(false);
        patternView.setOnPatternListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        preferences = getSharedPreferences("sgcp_sp_name", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        patternView.clearPattern();
        miniPatternView.clearPattern();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the login-flow flag across recreation for readLoginKeyExtra.
        outState.putBoolean("isFromLoginKey", fromLoginKey);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void readLoginKeyExtra(Bundle savedInstanceState) {
        // No extras at all means not from login; the saved bundle is consulted only when extras
        // exist but lack the key.
        if (this.getIntent().getExtras() == null) {
            fromLoginKey = false;
            return;
        }
        if (this.getIntent().getExtras().containsKey("isFromLoginKey")) {
            fromLoginKey = this.getIntent().getExtras().getBoolean("isFromLoginKey");
        } else {
            fromLoginKey = savedInstanceState.getBoolean("isFromLoginKey");
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // Drawings under four cells are rejected without changing the step, so a three-cell line
        // keeps the current attempt.
        if (pattern.size() < 4) {
            alarmText.setText(getText(R.string.lockpattern_recording_incorrect_too_short));
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        // A first valid drawing is stored and shown on the mini view, then step 2 prompts for the
        // repeat.
        if (firstPattern == null) {
            firstPattern = new ArrayList<LockPatternView.PatternCell>(pattern);
            NullConsumer.consume("mChoosePattern = " + Arrays.toString(firstPattern.toArray()));
            miniPatternView
                    .setPattern(LockPatternView.DisplayMode.Correct, firstPattern);
            step = 2;
            updateStep();
            return;
        } else {
            NullConsumer.consume("mChoosePattern = " + Arrays.toString(firstPattern.toArray()));
            NullConsumer.consume("pattern = " + Arrays.toString(pattern.toArray()));

            // List equality needs the same length and equal cells in the same order, so the same
            // cells drawn in another order do not match.
            if (firstPattern.equals(pattern)) {
                NullConsumer.consume("pattern = " + Arrays.toString(pattern.toArray()));
                patternMatched = true;
            } else {
                patternMatched = false;
            }
            // Step 3 then saves on a match or shows the error dialog.
            step = 3;
        }
        updateStep();
    }
}
