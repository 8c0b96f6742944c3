/*
 * Shows a remote image inside a RelativeLayout, sized and given a default image from XML
 * attributes. setImageUrl first asks ImageSvc for a cached or saved bitmap. On a miss it starts an
 * AsynImageTask that downloads the URL into an app-private file named by
 * ImageSvc.getImageNameByUrl, and onPostExecute then loads that file through ImageSvc. The static
 * context is shared with ImageSvc, which opens its files through it, so a view must be constructed
 * before ImageSvc is used. An empty URL or a cache miss cancels the view's earlier task.
 */
package com.kf.main.utils.component.asynimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kf.main.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsynImageView extends RelativeLayout {
	public static final String TAG = "AsynImageLayout";
	/**
	 * 图片的连接
	 */
	private String imageUrl;
	/*
	 * 图片
	 */
	private ImageView imageView;
	/**
	 * The view's latest download, kept so that a later setImageUrl can cancel it.
	 */
	private AsynImageTask asynImageTask;
	private int defaultImageResId;
	/**
	 * Every constructor overwrites this and ImageSvc reads it statically, so all views share the
	 * most recent one.
	 */
	public static Context context;

	public AsynImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// A missing attribute gives 0.
		TypedArray ta = this.context.obtainStyledAttributes(attrs,
				R.styleable.AsynImagelatyout);
		// 宽
		int width = (int) ta.getDimension(R.styleable.AsynImagelatyout_width, 0);
		// 高
		int height = (int) ta.getDimension(R.styleable.AsynImagelatyout_height, 0);
		// 默认图片
		defaultImageResId = ta.getResourceId(R.styleable.AsynImagelatyout_defaultImageResId, 0);
		this.imageView = new ImageView(context);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width,
				height);
		this.imageView.setLayoutParams(rl);
		this.imageView.setImageResource(defaultImageResId);
		this.addView(imageView);
		this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.imageView.setVisibility(View.VISIBLE);

	}

	public void setImageUrl(final String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) { // 图片url为空时，加载默认图片
			// A cancelled AsyncTask skips onPostExecute, so a pending download cannot replace the
			// default image; imageUrl keeps its old value here.
			if (asynImageTask != null) {
				asynImageTask.cancel(true);
			}
			if (defaultImageResId > 0) {
				imageView.setImageResource(defaultImageResId);
			}
			this.imageView.setVisibility(View.VISIBLE);
			return;
		}

		this.imageUrl = imageUrl;

		Bitmap iBitmap = ImageSvc.getLocalImage(imageUrl);

		// A hit leaves any earlier task running; when that task finishes, onPostExecute reloads
		// the current imageUrl and so shows this same image.
		if (iBitmap != null) {
			imageView.setImageBitmap(iBitmap);
			imageView.setVisibility(View.VISIBLE);
		} else {
			if (asynImageTask != null) {
				asynImageTask.cancel(true);
			}
			try {
				asynImageTask = new AsynImageTask();
				asynImageTask.execute(imageUrl);
			} catch (Exception e) {
				// If execute throws, the new task is cancelled and the view keeps whatever it
				// showed.
				if (asynImageTask != null) {
					asynImageTask.cancel(true);
				}
			}
		}
	}

	class AsynImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * 异步下载
		 * 
		 * @param params
		 */
		@Override
		protected String doInBackground(String... params) {
			// An earlier task for this URL wrote the file: rewriting it would truncate it under that
			// task's onPostExecute.
			if (ImageSvc.getLocalImage(params[0]) != null) {
				return "success";
			}

			HttpURLConnection conn = null;
			String result = "success";
			// The task's own URL names the file, even after the view is given another URL.
			String fileName = ImageSvc.getImageNameByUrl(params[0]);
			FileOutputStream fos = null;
			InputStream in = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setConnectTimeout(6000);
				// 设置本次http连接所传输的内容类型
				conn.setRequestProperty("Content-Type",
						"text/xml; charset=\"utf-8\"");
				// 开始连接
				conn.connect();

				// Any other status leaves result "success" with no file written, so onPostExecute
				// finds nothing and leaves the image unchanged.
				if (conn.getResponseCode() == 200) {
					byte[] buffer = new byte[1024];
					int len = 0;
					in = conn.getInputStream();
					// MODE_PRIVATE replaces any existing file of that name.
					fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					while ((len = in.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
					

				}
			} catch (Exception e) {
				// A null result makes onPostExecute skip reloading; a file cut short is not kept.
				result = null;
				if (fos != null) {
					context.deleteFile(fileName);
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		/**
		 * cancel(true) leads here instead of onPostExecute, so a cancelled task never sets an
		 * image.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			imageView.setVisibility(View.VISIBLE);
			if ("success".equals(result)) {
				// Reads the view's current imageUrl, not the task's URL, so after a URL change it
				// shows the newer image only if that one is already saved.
				Bitmap iBitmap = ImageSvc.getLocalImage(imageUrl);
				if (iBitmap != null) {
					imageView.setImageBitmap(iBitmap);
				}
			}
		}
	}

}
