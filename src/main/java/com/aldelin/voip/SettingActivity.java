/*
 * A settings screen for video resolution and an H5 flag. The resolution row opens
 * OptionsPickActivity with the resolution list under request code 12. onActivityResult stores that
 * pick in SettingsStore under "RESOLUTION" and shows it. The H5 checkbox writes straight to the
 * VoIP config on change. initViews runs before bindListeners because the listeners use the
 * checkbox and back button fields it assigns.
 */
package com.aldelin.voip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.voip.prefs.SettingsStore;
import com.aldelin.voip.prefs.VideoResolutions;

public class SettingActivity extends Activity {



    private TextView resolutionText;
    private TextView fpsText;
    private CheckBox h5CheckBox;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initViews();
        bindListeners();
    }

    private void bindListeners() {

        // Request code 12 ties this picker's result to the resolution branch in onActivityResult.
        findViewById(R.id.setting_resolution).setOnClickListener(
                new OptionPickListener(R.string.settings_text_resolution,
                        VideoResolutions.RESOLUTIONS, 12));

        findViewById(R.id.setting_h5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row flips the checkbox, which fires the change listener below.
                h5CheckBox.setChecked(!h5CheckBox.isChecked());
            }
        });

        h5CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                VoipManagerCompat.getInstance().getVoipConfig().setUseH5(isChecked);
            }
        });
	backButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();

	    }
	});
    }

    private class OptionPickListener implements View.OnClickListener {

        String title;
        String[] options;
        int requestCode;

        public OptionPickListener(int titleResId, String[] options,
                                  int requestCode) {
            // The title is resolved once, when the listener is built, from this activity's
            // resources.
            this.title = getResources().getString(titleResId);
            this.options = options;
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingActivity.this,
                    OptionsPickActivity.class);
            intent.putExtra("datas", options);
            intent.putExtra("title", title);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A back press in the picker returns no data, and an empty result is also ignored, so the
	// stored value stays.
	if (data == null) {
	    return;
	}
	String result = data.getStringExtra("result");
	if (TextUtils.isEmpty(result)) {
	    return;
	}
	switch (requestCode) {

	    case 12:
		resolutionText.setText(result);
		SettingsStore.getInstance(this).saveString("RESOLUTION", result);
		break;
	    case 13:
		SettingsStore.getInstance(this).saveString("FPS", result);
		fpsText.setText(result);
		break;
	}
    }

    private void initViews() {
        
	resolutionText = (TextView) findViewById(R.id.setting_resolution_txt);
	String resolution = SettingsStore.getInstance(this).getString(
		"RESOLUTION");
	// With nothing stored, the second entry of VideoResolutions.RESOLUTIONS becomes the default
	// and is saved, so later reads find it.
	if (TextUtils.isEmpty(resolution)) {
	    resolution = VideoResolutions.RESOLUTIONS[1];
	    SettingsStore.getInstance(this).saveString("RESOLUTION", resolution);
	}
	resolutionText.setText(resolution);

        h5CheckBox = (CheckBox) findViewById(R.id.setting_h5_cb);
        // The checkbox is set before its change listener is attached, so loading the value does
        // not write it back to the config.
        h5CheckBox.setChecked(VoipManagerCompat.getInstance().getVoipConfig().isUseH5());
        backButton = (LinearLayout) findViewById(R.id.settings_back);
    }
}
