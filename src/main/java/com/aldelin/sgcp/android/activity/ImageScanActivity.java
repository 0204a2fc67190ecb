/*
 * Lets the user pick images by folder. Once the storage read permission is granted, a background
 * task scans the device's image folders and the grid shows the resulting beans. The adapter is
 * built when the task completes and attached through a main-thread Handler message. Tapping an
 * entry opens ShowImageActivity with that folder's image paths and the caller's selection options,
 * and a successful result from it is passed back unchanged to whoever started this screen.
 */
package com.aldelin.sgcp.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.AlbumGridAdapter;
import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.image.ImageFolderLoader;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ImageScanActivity extends Activity {
  // 图片加载完成后设置适配器的消息
  private static final int LOAD_IMG_ACTION = 17;
  private GridView imageGrid;
  private AlbumGridAdapter imageAdapter;
  private ImageFolderLoader folderScanner;
  /**
   * Created during field initialization on the main thread, so its messages are handled there and
   * the adapter is set on the UI thread.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case LOAD_IMG_ACTION:
          imageGrid.setAdapter(imageAdapter);
          break;
      }
    }
  };

  /**
   * Ends the screen without setting a result, so the caller receives RESULT_CANCELED.
   */
  public void close(View view) {
    finish();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Matches the request code used when ShowImageActivity is started; only RESULT_OK passes its
      // data on and closes this screen, and any other result leaves the grid open.
      case 1092:
        if (resultCode == RESULT_OK) {
          setResult(RESULT_OK, data);
          finish();
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.image_album_layout);

    imageGrid = (GridView) findViewById(R.id.image_scan_gridview);
    RxPermissions.getInstance(this).request(Manifest.permission.READ_EXTERNAL_STORAGE)
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean aBoolean) {
            // Declining the permission shows a toast and finishes the screen, so the grid is never
            // loaded.
            if (aBoolean) {
              new LoadImagesTask().execute();
            } else {
              ToastUtil.show("未获取到设备文件系统操作权限！", false);
              finish();
            }
          }
        });
    imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index folderScanner.images, and the chosen bean's folder name is the key
        // into folderImages. Clicks can only arrive once the adapter exists, and the load task
        // creates folderScanner before it builds the adapter.
        List<String> dao =
            folderScanner.folderImages.get(folderScanner.images.get(position).getFolderName());
        Intent intent = new Intent(ImageScanActivity.this, ShowImageActivity.class);
        // The cast requires the stored list to really be an ArrayList; otherwise it throws
        // ClassCastException here.
        intent.putExtra("data", (ArrayList<String>) dao);
        intent.putExtra("singleChoice", getIntent().getBooleanExtra("singleChoice", false));
        intent.putStringArrayListExtra("SelectedFile",
            getIntent().getStringArrayListExtra("SelectedFile"));
        startActivityForResult(intent, 1092);
      }
    });

  }

  private class LoadImagesTask extends AsyncTask<Void, Integer, List<ImageBean>> {
    @Override
    protected List<ImageBean> doInBackground(Void... params) {
      // The loader is created on the worker thread and reused if the task runs again.
      if (folderScanner == null) folderScanner = new ImageFolderLoader(ImageScanActivity.this);
      return folderScanner.buildImageBeans(folderScanner.loadImageFolders());
    }

    @Override
    protected void onPostExecute(List<ImageBean> result) {
      // A null result shows the no-more-pictures message and leaves the grid without an adapter.
      if (result != null) {
        imageAdapter =
            new AlbumGridAdapter(ImageScanActivity.this, result, ImageScanActivity.this.imageGrid);
        ImageScanActivity.this.handler.sendEmptyMessage(LOAD_IMG_ACTION);
      } else {
        ToastUtil.show(R.string.no_more_picture, false);
      }
    }
  }
}
