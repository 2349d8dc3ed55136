/*
 * Scales an image file down until both sides fit within 1024 pixels and writes it as a JPEG temp
 * file for upload.
 */
package com.wang.fabu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class CompressBitmapTool {
	// 压缩后图片的最长边（像素）
	private static final int MAX_SIDE = 1024;
	// JPEG质量
	private static final int QUALITY = 80;

	/**
	 * 把uri路径上的图片缩小到最长边不超过MAX_SIDE，写成临时目录里的一个JPEG文件并返回它
	 */
	public static File scal(Uri fileUri) throws IOException {
		String path = fileUri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and loads no
		// pixels.
		BitmapFactory.decodeFile(path, options);
		// inSampleSize is taken in powers of two, halving until both sides fit.
		int inSampleSize = 1;
		// Example: 4000x3000 is 2000x1500 at 2, still too large, and 1000x750 at 4, which fits, so
		// inSampleSize ends at 4.
		while (options.outWidth / inSampleSize > MAX_SIDE || options.outHeight / inSampleSize > MAX_SIDE) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		// The temp file is left on disk for the caller to delete.
		File outFile = File.createTempFile("fabu", ".jpg");
		FileOutputStream fos = new FileOutputStream(outFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
			fos.flush();
		} finally {
			fos.close();
			bitmap.recycle();
		}
		return outFile;
	}
}
