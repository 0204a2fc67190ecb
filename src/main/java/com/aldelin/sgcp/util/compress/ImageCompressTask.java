/*
 * Compresses a list of image files on a background thread while a progress dialog is shown, then
 * hands the resulting paths to the subclass's onCompressed. onPreExecute creates the dialog that
 * onProgressUpdate and onPostExecute later use, so the task has to be started through execute.
 * doInBackground runs compressImage on each path, which writes a PNG or JPEG temp file into the
 * image cache directory, and falls back to the source path whenever that yields null.
 */
package com.aldelin.sgcp.util.compress;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.bitmap.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageCompressTask extends
		AsyncTask<Void, String, List<String>> {
	Context context;
	int maxSizeKb;
	/**
	 * Only "high" selects PNG; any other value, the default included, writes JPEG at quality 80.
	 */
	String quality = "medium";
	List<String> sourcePaths;
	ProgressDialog progressDialog;

	public ImageCompressTask(Context context,
			List<String> sourcePaths) {
		super();
		this.context = context;
		this.sourcePaths = sourcePaths;
	}

	/**
	 * Integer division truncates, so 1,500 bytes gives 1; a missing file gives -1, which passes
	 * the size check in compressImage, so its path comes back unchanged.
	 */
	private int sizeInKb(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return (int) (file.length() / 1024);
		} else {
			return -1;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		progressDialog.setMessage(context.getString(R.string.so_time_out)+values[0]);
	}

	@Override
	protected void onPostExecute(List<String> result) {
		progressDialog.dismiss();
		onCompressed(result);
	}

	protected  abstract void onCompressed(List<String > result);

	@Override
	protected void onPreExecute() {
		progressDialog =new ProgressDialog(context);
		progressDialog.setMessage("正在压缩图片");
		progressDialog.show();
	}


	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> result =new ArrayList<String>();

		if(sourcePaths==null)return result;
		// Each source path yields exactly one entry at the same position, so the result list
		// matches sourcePaths in length and order.
		for(String path:sourcePaths){
		 String compressedFile= compressImage(path);
			if(compressedFile!=null){
				result.add(compressedFile);
			}else{
				result.add(path);
			}
		}
		return result;
	}


	private String fileName(String path){
		return	new File(path).getName();
	}


	public String compressImage(String path)

	{

		// 已设置大小上限且文件不超过上限时，不压缩
		if (maxSizeKb > 0 && sizeInKb(path) <= maxSizeKb)

			return path;
		// With maxSizeKb at 0, the check above is skipped and every file is recompressed; with
		// 200, a 150 KB file is returned as is and a 300 KB file is recompressed.
		publishProgress(fileName(path));

		boolean isSuccess = false;
		String result = null;
		File tempFile = null;
		Bitmap bit =FileUtils.loadBitmap(path);

		try {

			tempFile = File.createTempFile("C_IMG",
					quality.equals("high") ? ".png" : ".jpg",

					FileUtils.createDirs(StoragePaths.IMAGE_CACHE_DIR));

			FileOutputStream fileOut = new FileOutputStream(tempFile);
			try {

			isSuccess = bit.compress(

					quality.equals("high") ? Bitmap.CompressFormat.PNG
							: Bitmap.CompressFormat.JPEG, 80, fileOut);

			} finally {
				fileOut.close();
			}

		} catch (Exception e) {

			NullConsumer.consume(e);

		}

		// Any exception from creating, writing or closing the file leaves isSuccess false, so the
		// partial temp file is removed and null is returned.
		if (!isSuccess && tempFile != null) {

			tempFile.delete();

			tempFile = null;

		}

		return tempFile != null ? tempFile.getAbsolutePath() : result;

	}

}
