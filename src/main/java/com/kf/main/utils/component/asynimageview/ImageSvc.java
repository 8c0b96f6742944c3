/*
 * Keeps downloaded images as files in the app's private storage, named by flattening their URL,
 * and holds decoded bitmaps in a static map keyed by that name. getLocalImage checks the map,
 * falls back to decoding the file and caches the result; AsynImageView calls it before and after
 * each download. File access goes through AsynImageView.context, so a view must exist first. The
 * map is created lazily by the first getLocalImage call.
 */
package com.kf.main.utils.component.asynimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageSvc {

	private static Map<String, Bitmap> bitmapMap;
	public static final String TAG = "ImageSvc";
	private static final int MAX_CACHED_IMAGES = 200; 

	/**
	 * 根据地址获取本地缓存图片
	 * 
	 * @param imageSrc
	 * @return
	 */
	public static synchronized Bitmap getLocalImage(String imageSrc) {
		// An empty name, from an empty URL or one without '/', names no file, so nothing is looked
		// up.
		String imageName = getImageNameByUrl(imageSrc);
		if (imageName == null || "".equals(imageName)) {
			return null;
		}

		Bitmap iBitmap = null;
		if (bitmapMap == null) {
			bitmapMap = new  HashMap<String,Bitmap>();

		} else {
			iBitmap = bitmapMap.get(imageName);
		}
		if (iBitmap == null) {
			FileInputStream fileInputStream = null;
			try {
				// A missing file throws FileNotFoundException, which is caught below, and null is
				// returned.
				fileInputStream = AsynImageView.context.openFileInput(imageName);
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Undecodable data gives null, which is returned but never cached.
				iBitmap = BitmapFactory.decodeStream(fileInputStream,
						null, op);
				
				// Over 200 entries one is evicted before adding, so the map settles at 201.
				// HashMap order makes the evicted key arbitrary; its bitmap is not recycled, since a
				// view may still show it.
				if((bitmapMap.size()>MAX_CACHED_IMAGES)&&ImageSvc.isNotEmpty(iBitmap)){
					Object key =  bitmapMap.keySet().toArray()[0];
					bitmapMap.remove(key);
					bitmapMap.put(imageName, iBitmap);
				}else if(ImageSvc.isNotEmpty(iBitmap)){
					bitmapMap.put(imageName, iBitmap);
				}
			} catch (Exception e) {
				// 出错时返回已解码的图片（可能为空）
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return iBitmap;

	}

	/**
	 * 根据URL创建图片的名称
	 * 
	 * @param iamgeUrl
	 * @return
	 */
	public static String getImageNameByUrl(String iamgeUrl) {
		if (isStrEmpty(iamgeUrl)) {
			return "";
		}
		int index = iamgeUrl.lastIndexOf('/');
		if (index < 0 || index + 1 > iamgeUrl.length()) {
			return "";
		}
		String tmpstr = iamgeUrl.replaceAll("[/]", "");
		return tmpstr.replaceAll("[.]", "");
	}

	
	/**
	 * 是否存在图片文件
	 * 
	 * @param imageFile
	 * @return
	 */
	public static boolean isHasImage(String imageFile) {
		imageFile = getImageNameByUrl(imageFile);
		if (isStrEmpty(imageFile)) {
			return false;
		}
		// Checks memory first, then only whether the file exists, without decoding it.
		if (bitmapMap != null) {
			Bitmap iBitmap = bitmapMap.get(imageFile);
			if (iBitmap != null) {
				return true;
			}
		}
		return isExists(imageFile);
	}

	/**
	 * 字符串是否为空
	 * 
	 * @param content
	 * @return
	 */
	private static boolean isStrEmpty(String content) {
		return content == null || "".equals(content);
	}

	/**
	 * 对象是否为空
	 * 
	 * @param object
	 * @return
	 */
	private static boolean isNotEmpty(Object object) {
		return object != null;
	}

	/**
	 * 判断本地图片文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isExists(String path) {
		if (isStrEmpty(path)) {
			return false;
		}
		FileInputStream inf = null;
		try {

			// Opening the file is the existence test; only FileNotFoundException counts as
			// missing.
			inf = AsynImageView.context.openFileInput(path);// 文件输入流

		} catch (FileNotFoundException e) {
			return false;
		} finally {
			if (inf != null) {
				try {
					inf.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * 更新下载完成的图片
	 */
	public static void updateImage(String imageName, Bitmap myBitmap) {
		// bitmapMap is created by getLocalImage, so this relies on an earlier getLocalImage call.
		bitmapMap.put(imageName, myBitmap);
	}

}
