/*
 * Shows a single picture fetched from the url extra. Once the views are bound, an AsyncTask
 * downloads the picture off the main thread into a Drawable while a progress message is shown. It
 * then puts the picture in iv_pic, wraps that view in a PhotoViewAttacher and dismisses the
 * progress.
 */
package cn.britenor.weixue.teacher.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.utils.photoview.PhotoViewAttacher;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import java.io.IOException;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.photo_view)
public class PhotoViewActivity extends BaseActivity {

	@ViewById
	ImageView iv_pic;

	@Extra
	String url;

	private PhotoViewAttacher photoViewAttacher = null;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@AfterViews
	void init() {
		new DownloadImageTask().execute(url);
	}

	// 加载图片
	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		try {
			// An invalid URL or a read error surfaces as an IOException (MalformedURLException is
			// one) and is only printed, so the method returns null instead of throwing.
			drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
		} catch (IOException e) {
			Tools.print(e.getMessage());
		}

		if (drawable == null) {
			Tools.print("加载图片失败");
		} else {
			Tools.print("没有图片");
		}
		return drawable;
	}

	// 异步加载图片
	private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("正在加载图片");
		}

		@Override
		protected Drawable doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Runs on the main thread; a null result from a failed download just leaves the view
			// without a drawable.
			iv_pic.setImageDrawable(result);

			photoViewAttacher = new PhotoViewAttacher(iv_pic);
			dismissProgress();
		}

	}

}
