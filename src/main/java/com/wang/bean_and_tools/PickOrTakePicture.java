/*
 * Turns a picked image's Uri into a file path: a file Uri gives its path directly, and a content
 * Uri is looked up through the MediaStore DATA column.
 */
package com.wang.bean_and_tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选择图片后，把返回的uri换成文件路径
 */
public class PickOrTakePicture {

	/**
	 * file:的uri直接取路径，content:的uri查询MediaStore的DATA列；查不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			// query may return null; then, as with a missing column or an empty cursor, the method
			// returns null. The finally block closes the cursor on every path.
			if (cursor != null) {
				try {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0 && cursor.moveToFirst()) {
						return cursor.getString(index);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
