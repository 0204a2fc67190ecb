/*
 * Shows one image full screen, and a tap on it closes the activity. A local file from
 * "view_image_data" with no URL is shown centred. With a URL and "cachePath", the cached preview
 * is shown cropped while ImageDownloadTask streams the URL into imagePath on a background thread
 * and drives the progress bar. When the download finishes, the image is reloaded from imagePath
 * centred. BitmapLoader decodes at imageSize, which starts from the screen size and is replaced
 * once the ScaleView reports its measured size.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.AttachmentHelper;
import com.aldelin.sgcp.util.image.BitmapLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;
import com.aldelin.sgcp.widget.attachments.image.ScaleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewImageActivity extends Activity {

    private ScaleView imageView;
    private ProgressBar progressBar;

    /**
     * Starts as full screen width by half of (height - 50); a 1080x1920 screen gives (1080, 935).
     * onMeasured overwrites it.
     */
    private Point imageSize = new Point(ToastUtil.getScreenSize()[0], (ToastUtil.getScreenSize()[1] - 50) / 2);
    private String imagePath = "";
    private String imageUrl = "";
    private String cachePath = "";

    private ImageDownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_image);

        imageView = (ScaleView) findViewById(R.id.imageview);
        progressBar = (ProgressBar) findViewById(R.id.image_progressBar);

        imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
            @Override
            public void onMeasured(int width, int height) {
                // Later loads decode to the view's actual measured size.
                imageSize.set(width, height);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read on every resume, so each resume reloads the image and, with a URL,
        // starts another download.
        imagePath = getIntent().getStringExtra("view_image_data");
        imageUrl = getIntent().getStringExtra("view_image_url");
        cachePath = getIntent().getStringExtra("cachePath");

        if (imagePath != null && imageUrl == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            loadImage(imagePath);
        }

        // show the cached preview while the full image downloads
        if (cachePath != null && imageUrl != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(cachePath);
            downloadTask = new ImageDownloadTask(progressBar);
            downloadTask.execute(imageUrl);
        }


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * BitmapLoader's return value is shown at once when it is non-null, and the callback also sets
     * the image when it delivers a non-null bitmap.
     */
    private void loadImage(String imgPath) {
        Bitmap bmp = BitmapLoader.getInstance().loadBitmap(imgPath, imageSize, new BitmapLoader.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        }
    }

    private class ImageDownloadTask extends AsyncTask<String, Integer, File> {

        ProgressBar progressBar;
        /**
         * Total size in KB, read right after the stream is opened;
         * AttachmentHelper.getLastContentLength reports the length of that last opened attachment.
         */
        double totalSizeKb;

        public ImageDownloadTask(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected File doInBackground(String... params) {
            String imgUrl = params[0];
            FileOutputStream fileOutputStream = null;
            InputStream ins = AttachmentHelper.openAttachmentStream(imgUrl, null);
            // With no stream the task returns null, but onPostExecute still runs and reloads
            // imagePath.
            if (ins == null) {
                ToastUtil.showToast("图片加载失败", false);
                return null;
            }
            // The download overwrites the file at imagePath, which is the same path onPostExecute
            // loads.
            final File imgFile = new File(imagePath);

            try {
                byte[] buf = new byte[1024];
                int ch;
                int byteCounter = 0;
                totalSizeKb = AttachmentHelper.getLastContentLength() / 1024.0;

                fileOutputStream = new FileOutputStream(imgFile);
                while ((ch = ins.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, ch);
                    // Counts reads, each at most 1024 bytes, so the counter roughly tracks KB and
                    // is compared against totalSizeKb.
                    publishProgress(byteCounter++);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                //尝试重连下载
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadTask = new ImageDownloadTask(progressBar);
                        downloadTask.execute(params);
                    }
                });
            } finally {
                // Both streams are closed whether the copy finished or failed.
                try {
                    if (ins != null) ins.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return imgFile;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            // Turns the read count into a percentage: 100 reads of a 200 KB file gives 50. A zero
            // length makes the quotient Infinity, which the int cast turns into Integer.MAX_VALUE.
            progressBar.setProgress((int) (progresses[0] / totalSizeKb * 100));
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the UI thread even when the task returned null, and always reloads from
            // imagePath centred.
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            loadImage(imagePath);
        }
    }
}
