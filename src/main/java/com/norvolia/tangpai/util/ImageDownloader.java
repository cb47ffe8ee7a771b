package com.norvolia.tangpai.util;

import android.widget.ImageView;

public class ImageDownloader {
	/** 
	 * Downloads the specified image asynchronously and binds it to the provided ImageView.
	 * 
	 * @param url The URL of the image to download.
	 * @param imageView The ImageView to bind the downloaded image to.
	 */
	public void download(String url, ImageView imageView) { 
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView); 
		task.execute(url); 
	}
}
