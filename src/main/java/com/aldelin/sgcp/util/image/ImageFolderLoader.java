/*
 * Queries MediaStore for JPEG and PNG images sorted by DATE_MODIFIED, groups their paths by parent
 * folder name, then builds one ImageBean per group. loadImageFolders fills the public folderImages
 * map and buildImageBeans appends to the public images list; both collections live on the
 * instance, so repeated calls append to what is already there.
 */
package com.aldelin.sgcp.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.aldelin.sgcp.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ImageFolderLoader {

	private Context context;

	public HashMap<String, List<String>> folderImages = new HashMap<String, List<String>>();
	public List<ImageBean> images = new ArrayList<ImageBean>();

	public ImageFolderLoader(Context context) {
		this.context = context;
	}

	public Map<String, List<String>> loadImageFolders() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] {"image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);

		while (cursor.moveToNext()) {
			String imagePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			if (!TextUtils.isEmpty(imagePath)) {
				// Grouping uses the folder name only, so /a/Camera and /b/Camera share one list.
				String parentName = new File(imagePath).getParentFile()
						.getName();

				if (!folderImages.containsKey(parentName)) {
					List<String> list = new ArrayList<String>();
					list.add(imagePath);
					folderImages.put(parentName, list);
				} else {
					folderImages.get(parentName).add(imagePath);
				}
			}
		}
		cursor.close();


		return folderImages;
	}

	public List<ImageBean> buildImageBeans(Map<String, List<String>> dirs) {
		// An empty map gives null rather than an empty list.
		if(dirs.size() == 0){
			return null;
		}
		Set<Entry<String, List<String>>> entrySet = dirs.entrySet();
		// The map passed in from loadImageFolders is a HashMap, so bean order follows its
		// iteration order, not folder name or date.
		for (Entry<String, List<String>> entry : entrySet) {
			ImageBean imageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			imageBean.setFolderName(key);
			// The first path becomes the folder's cover; rows arrive in ascending DATE_MODIFIED
			// order, so it is the oldest image in that folder.
			imageBean.setTopImagePath(value.get(0));
			images.add(imageBean);
		}
		return images;
	}
}
