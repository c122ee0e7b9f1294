/*
 * Collects static helpers for debug logging, a shared Gson, image display through Universal Image
 * Loader, rounding and badging bitmaps, JPEG compression, weekday names, network state and asset
 * reading. The rounded image helpers share roundOptions. The count overload of setImageRound
 * chains the loader's completion callback into toRoundCorner and then addCount. Apart from the
 * single Gson instance, the methods keep no state.
 */
package cn.britenor.weixue.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.utils.Global;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Tools {

	/**
	 * One Gson is reused for every caller instead of building a new one each time.
	 */
	private static final Gson gson = new Gson();

	public static void print(Object msg) {
		// Logs only while Global.debug is true, under the tag "weixue". String.valueOf turns a
		// null message into "null" instead of throwing.
		if (Global.debug) {
			Log.d("weixue", String.valueOf(msg));
		}
	}

	public static Gson getGson() {
		return gson;
	}

	public static String getRefresh() {
		// Formats the current moment as a two-digit month and day followed by a 24-hour hour and
		// minute.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	public static void setImage(String url, ImageView imageView) {
		// Uses the loader's default options; ImageLoader must be initialised before the first
		// call.
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void setImageRound(String url, ImageView imageView) {
		// Shows the student_icon drawable when the URL is empty or loading fails, and rounds the
		// image through roundOptions.
		ImageLoader.getInstance().displayImage(url, imageView, roundOptions(R.drawable.student_icon));
	}

	public static void setTeacherImageRound(String url, ImageView imageView) {
		// Same as setImageRound, except the fallback drawable is teacher_icon.
		ImageLoader.getInstance().displayImage(url, imageView, roundOptions(R.drawable.teacher_icon));
	}

	public static void setImageRound(String url, final ImageView imageView, final int count) {
		ImageLoader.getInstance().displayImage(url, imageView, roundOptions(R.drawable.student_icon),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// With a count of 0 or less, the rounded image the loader already
						// displayed is left untouched.
						if (count > 0) {
							// If the loader delivers no bitmap, the student placeholder is decoded
							// so a badge can still be drawn.
							Bitmap b = loadedImage != null ? loadedImage
									: BitmapFactory.decodeResource(imageView.getResources(), R.drawable.student_icon);
							// A corner radius of half the width turns a square image into a
							// circle; for example, a 120-pixel-wide image gets a radius of 60.
							imageView.setImageBitmap(addCount(toRoundCorner(b, b.getWidth() / 2f), count));
						}
					}
				});
	}

	/**
	 * Builds options that cache in memory and on disk and use defaultImage for empty or failed
	 * URIs. A corner radius of 1000 pixels exceeds half of most image sizes, so the corners round
	 * fully.
	 */
	private static DisplayImageOptions roundOptions(int defaultImage) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	public static Bitmap addCount(Bitmap bitmap, int count) {
		if (count <= 0) {
			return bitmap;
		}
		// Copying into a mutable ARGB_8888 bitmap leaves the caller's bitmap unchanged and gives
		// the Canvas a surface it can draw on.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// The badge radius is a fifth of the shorter side. For a 100 by 100 image: r is 20, the
		// red circle is centred at (80, 20), the text size is 24 and the text baseline sits at y
		// 28.
		float r = Math.min(result.getWidth(), result.getHeight()) / 5f;
		float cx = result.getWidth() - r;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, r, r, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(r * 1.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Counts above 99 are shown as "99+" so the text fits in the badge.
		canvas.drawText(count > 99 ? "99+" : String.valueOf(count), cx, r * 1.4f, paint);
		return result;
	}

	/**
	 * Returns a new bitmap the size of the input with its corners cut at radius pixels; the input
	 * itself is not changed.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle acts as a mask; nothing outside it is painted.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source bitmap's pixels only where the mask was drawn, so everything
		// outside the rounded shape stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compression starts at full JPEG quality and only lowers it while the output is too
		// large.
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 until the JPEG is at most 100 KiB or quality reaches 10. For
		// example, a 300 KiB output at quality 100 is retried at 90, 80 and so on, stopping at the
		// first quality that fits or after writing at 10.
		while (out.size() > 100 * 1024 && quality > 10) {
			// reset clears the previous attempt, so each size check measures only the latest
			// encoding.
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Decoding brings back the same pixel dimensions, so the result has the same width and
		// height as the input and only carries the lower quality and the lost alpha of JPEG.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}

	public static Bitmap compressImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Returns null when the file is missing or cannot be decoded as an image.
		return bitmap == null ? null : compressImage(bitmap);
	}

	public static void bitmapToFile(Context context, String path, Bitmap bitmap) {
		File file = new File(path);
		// Creates any missing parent directories before the stream opens the file.
		file.getParentFile().mkdirs();
		// Writes full-quality JPEG and closes the stream through try-with-resources. Failures are
		// only printed, so the caller gets no signal that the write failed.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getWeekDayString(String dateTime, String format) {
		try {
			Calendar calendar = Calendar.getInstance();
			// The format must match the input; a string that does not parse falls through to the
			// empty-string return.
			calendar.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(dateTime));
			String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes this
			// Sunday-first array.
			return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A device with no active network yields null info, which is reported as false.
		return info != null && info.isConnected();
	}

	public static boolean isNetWorkConnected(Context context) {
		// Gives the same answer as isNetworkAvailable under a second name.
		return isNetworkAvailable(context);
	}

	public static String getFileContext(String fileName, Context context) {
		// Opens the file from the app's assets folder, and try-with-resources closes it on every
		// path.
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KiB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Decodes the whole asset as UTF-8; on any IOException the method returns null
			// instead.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
