/*
 * Shows a titled list of the strings passed in the "datas" and "title" extras and returns the one
 * tapped. A tap sets RESULT_OK with the string under "result" and closes. The back control closes
 * without setting a result.
 */
package com.aldelin.voip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;

public class OptionsPickActivity extends Activity {

    private ListView listView;
    private TextView titleView;
    private String[] options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_optionpick);

	options = this.getIntent().getStringArrayExtra("datas");
	String title = this.getIntent().getStringExtra("title");

	listView = (ListView) findViewById(R.id.content_listview);
	titleView = (TextView) findViewById(R.id.pickoption_title);

	titleView.setText(title);

	listView.setAdapter(new ArrayAdapter(this, R.layout.picklist_text,
		options));
	findViewById(R.id.option_back).setOnClickListener(
		new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// No result is set, so the caller gets a cancel with null data.
			finish();
		    }
		});

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> paren, final View view,
		    int position, long id) {
		// position indexes the same array the adapter shows.
		final String resultText = options[position];

		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", resultText);
		OptionsPickActivity.this.setResult(RESULT_OK, resultIntent);
		finish();

	    }
	});
    }

}
