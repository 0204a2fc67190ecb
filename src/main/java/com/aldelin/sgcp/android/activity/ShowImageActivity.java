/*
 * Shows a full-screen grid of the image paths from the "data" extra, where the user checks images
 * and confirms. AttachmentGridAdapter holds the checked positions, can be preselected from the
 * "SelectedFile" list and limited to one pick by "singleChoice". The adapter reports count changes
 * back through onSelectionCountChanged, which relabels the confirm button. Confirming returns the
 * checked paths under "return_image_path".
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.AttachmentGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity implements AttachmentGridAdapter.SelectionListener {

    private GridView gridView;
    private Button confirmButton;

    private List<String> imagePaths;
    private ArrayList<String> selectedPaths;

    private AttachmentGridAdapter imageAdapter;

    /**
     * Maps each checked position back to a path in imagePaths, so adapter positions must index
     * that same list. Results keep the order of getCheckedPositions.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> returnList = new ArrayList<>();
            for (Integer pos : imageAdapter.getCheckedPositions()) {
                returnList.add(imagePaths.get(pos));
            }

            Intent intent = new Intent();
            intent.putExtra("return_image_path", returnList);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Ends without setResult, so the caller receives RESULT_CANCELED.
     */
    public void close(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_album_layout);

        selectedPaths = getIntent().getStringArrayListExtra("SelectedFile");

        gridView = (GridView) findViewById(R.id.image_scan_gridview);
        confirmButton = (Button) findViewById(R.id.image_scan_confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);

        imagePaths = getIntent().getStringArrayListExtra("data");
        imageAdapter = new AttachmentGridAdapter(this, imagePaths, gridView);

        // Preselection happens only when the caller passed a "SelectedFile" list.
        if (selectedPaths != null) {
            imageAdapter.selectPaths(selectedPaths);
        }

        boolean single = getIntent().getBooleanExtra("singleChoice", false);
        imageAdapter.setSingleSelect(single);
        gridView.setAdapter(imageAdapter);

        confirmButton.setOnClickListener(confirmClickListener);

        // Registers this activity to receive onSelectionCountChanged from the adapter.
        imageAdapter.setOnButtonNotifyListener(this);
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        // A count of 0 shows the plain label; 3 shows "完成(3)".
        if (selectedCount == 0) {
            confirmButton.setText("完成");
        } else {
            confirmButton.setText("完成(" + selectedCount + ")");
        }
    }
}
