package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Loads pictures by url through the file cache of FileTool.
 */
public class ImageLoader {
	public String type;
	public String from;
	public boolean isLoadSuccess;

	/**
	 * A cached picture comes back at once. Else it is fetched in the background, cached, and set
	 * on the view if the view still waits for that url; null is returned.
	 */
	public Bitmap loadImg(final String url, final ImageView imageView) {
		final Context context = imageView.getContext();
		// The tag marks the url the view waits for now, so a view since given another url does not
		// take this picture.
		imageView.setTag(url);
		Bitmap cached = (Bitmap) FileTool.getUpdatedFileCache(url, 30, 1, context, 1, 1);
		if (cached != null) {
			isLoadSuccess = true;
			return cached;
		}
		// Made on the calling thread, so the post below runs there. That thread needs a Looper, as
		// the UI thread has.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				File f = FileTool.getCacheFile(url, context);
				try {
					FileOutputStream out = new FileOutputStream(f);
					FileTool.copy(new URL(url).openStream(), out);
					out.close();
				} catch (IOException e) {
					// A partly written file is removed so it is never taken as cached.
					f.delete();
					return;
				}
				// Decoded on this background thread. A file that is not a picture gives null, and
				// nothing is set.
				final Bitmap bitmap = (Bitmap) FileTool.getUpdatedFileCache(url, 30, 1, context, 1, 1);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							isLoadSuccess = true;
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}.start();
		return null;
	}
}
