/*
 * Reads an image's size with a bounds-only decode, picks a sampling factor from it, then decodes
 * again at reduced size. compressImage writes that bitmap as a timestamped JPEG and can delete the
 * source file, and getThumbnail returns it. bitmapToFile writes an existing bitmap the same way,
 * and getRoundedCornerBitmap masks a bitmap drawable to rounded corners.
 */
package com.melvivan.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
	private static final int IMAGE_MAX_SIZE = 1024;

	public static File compressImage(String srcPath, String path, int maxNum,
			boolean needDelete) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds the decode only fills outWidth and outHeight.
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(srcPath, opts);
		if (bm != null) {
			bm.recycle();
		}

		int w = opts.outWidth;
		int h = opts.outHeight;
		int hh = 0;
		int ww = 0;

		double be = 0;
		if (w > h) {
			// Integer division happens before widening: w=3000, maxNum=1000 gives be=3.0, and
			// w=2500 gives be=2.0.
			be = w / maxNum;
			ww = maxNum;
			hh = (int) (h / be);
		} else {
			be = h / maxNum;
			hh = maxNum;
			ww = (int) (w / be);
		}
		int scale = 0;
		// Rounds the size ratio to a power of two: a longest side of 3000 gives
		// log(1024/3000)/log(0.5) ≈ 1.55, which rounds to 2, so scale=4.
		if (opts.outHeight > IMAGE_MAX_SIZE || opts.outWidth > IMAGE_MAX_SIZE) {
			scale = (int) Math.pow(
					2,
					(int) Math.round(Math.log(IMAGE_MAX_SIZE
							/ (double) Math.max(opts.outHeight, opts.outWidth))
							/ Math.log(0.5)));
		}

		// 设置采样率
		opts.inSampleSize = (int) Math.max(be, scale) + 1;
		// For a 3000x2000 image and maxNum 1000, be=3 and scale=4, so inSampleSize is 5; an image
		// no larger than maxNum or 1024 on both sides gets 0 and 0, so inSampleSize 1 (full size).
		opts.inJustDecodeBounds = false;
		opts.outHeight = hh;
		opts.outWidth = ww;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap != null) {
			// Output goes in directory path as "<current millis>_compress.jpg".
			File file = new File(path, System.currentTimeMillis() + "_compress.jpg");
			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
					return null;
				}
				// closed before the source goes, so a failed close keeps the source
				outStream.close();
				// The source is deleted only after the JPEG was written and its stream closed.
				if (needDelete) {
					File srcFile = new File(srcPath);
					srcFile.delete();
				}
				return file;
			} catch (IOException e) {
				return null;
			} finally {
				// The bitmap is recycled here on every path that opened the stream.
				if (outStream != null) {
					try {
						outStream.close();
						bitmap.recycle();
					} catch (IOException e) {
						return null;
					}
				}
			}
		}
		// Reached when the second decode returns null.
		return null;
	}

	public static Bitmap getThumbnail(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(srcPath, opts);
		if (bm != null) {
			bm.recycle();
		}

		int w = opts.outWidth;
		int h = opts.outHeight;
		// Targets a longest side of 50: a 400x300 image gives be=8 and inSampleSize 9.
		int thumbnailSize = 50;
		int hh = 0;
		int ww = 0;

		double be = 0;
		if (w > h) {
			be = w / thumbnailSize;
			ww = thumbnailSize;
			hh = (int) (h / be);
		} else {
			be = h / thumbnailSize;
			hh = thumbnailSize;
			ww = (int) (w / be);
		}
		// 设置采样率
		opts.inSampleSize = (int) be + 1;
		opts.inJustDecodeBounds = false;
		opts.outHeight = hh;
		opts.outWidth = ww;
		return BitmapFactory.decodeFile(srcPath, opts);
	}

	public static File bitmapToFile(Bitmap bm, String path) {
		File file = new File(path, System.currentTimeMillis() + ".jpg");
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			// Quality 100; a false result from compress returns null, and finally still closes the
			// stream.
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
				return null;
			}
			return file;
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
	}

	public static Drawable getRoundedCornerBitmap(Drawable icon, float roundPx) {
		Bitmap output = null;
		Bitmap bitmap = null;
		// Any drawable that is not a BitmapDrawable throws ClassCastException here.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
		bitmap = bitmapDrawable.getBitmap();
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle acts only as a mask; its gray color does not show in the result.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN the bitmap is drawn only where the mask is opaque, trimming it to the
		// rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return new BitmapDrawable(output);
	}
}
